package app.list.status

import typeregistry.MultiTypeAdapter

class ListStatusAdapter(
    private val errorClick: (() -> Unit)? = null,
    private val errorMoreClick: (() -> Unit)? = null,
) : MultiTypeAdapter() {

    val items: ArrayList<Any> = ArrayList()

    init {
        list = items
        // With both callbacks the error-more types are registered too; with neither, nothing is
        // registered.
        if (errorClick != null && errorMoreClick != null) {
            showErrorStateWithMore(errorClick, errorMoreClick)
        } else if (errorClick != null) {
            showErrorState(errorClick)
        }
    }
}
