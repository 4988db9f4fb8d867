/*
 * A MultiTypeAdapter backed by its own ArrayList, which the status extensions need in order to
 * edit rows in place.
 */
package app.list.status

import com.drakeet.multitype.MultiTypeAdapter

class ListStatusAdapter(
    private val errorClick: (() -> Unit)? = null,
    private val errorMoreClick: (() -> Unit)? = null,
) : MultiTypeAdapter() {

    val list: ArrayList<Any> = ArrayList()

    init {
        items = list
        // Passing errorMoreClick without errorClick registers no status binders.
        if (errorClick != null && errorMoreClick != null) {
            showErrorStateWithMore(errorClick, errorMoreClick)
        } else if (errorClick != null) {
            showErrorState(errorClick)
        }
    }
}
