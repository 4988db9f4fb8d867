package app.listener2

/**
 * Told by a bookcase tab whether it has anything to edit (viewId is the tab's type).
 */
interface ChangeListener {
    fun onStateChanged(viewId: Int, state: Boolean)
}
