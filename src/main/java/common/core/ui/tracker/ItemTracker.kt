package common.core.ui.tracker

/**
 * A list row's view that is told, through its [Listener], when the list shows it.
 */
interface ItemTracker {
    interface Listener

    fun setListener(listener: Listener?)
}
