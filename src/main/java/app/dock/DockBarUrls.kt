package app.dock

/**
 * The route of the fragment each dock tab shows; FragmentRouter builds the tab from it.
 */
object DockBarUrls {
    private val urls = mapOf(
        DockBarItem.DOCK_BAR_ITEM_HOME to "manga://app/home",
        DockBarItem.DOCK_BAR_ITEM_CHANNEL to "manga://app/channel",
        DockBarItem.DOCK_BAR_ITEM_BOOK_CASE to "manga://app/bookcase",
        DockBarItem.DOCK_BAR_ITEM_COMMUNITY to "manga://app/community",
        DockBarItem.DOCK_BAR_ITEM_MINE to "manga://app/mine"
    )

    @JvmStatic
    fun getUrls(): Map<DockBarItem, String> = urls
}
