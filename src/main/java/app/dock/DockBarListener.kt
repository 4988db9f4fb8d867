package app.dock

/**
 * Told by the dock bar when one of its items is tapped: a new item, or the one already selected.
 */
interface DockBarListener {
    fun onItemSelected(item: DockBarItem)

    fun onItemReselected(item: DockBarItem)
}
