/*
 * Lists the five dock bar entries as enum constants, whose ordinals follow the declaration order.
 */
package app.dock

enum class DockBarItem {

    /**
     * 首页
     */
    DOCK_BAR_ITEM_HOME,

    /**
     * 频道
     */
    DOCK_BAR_ITEM_CHANNEL,

    /**
     * 书架
     */
    DOCK_BAR_ITEM_BOOK_CASE,

    /**
     * 社区
     */
    DOCK_BAR_ITEM_COMMUNITY,

    /**
     * 我的
     */
    DOCK_BAR_ITEM_MINE
}
