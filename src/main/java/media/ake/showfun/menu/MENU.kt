package media.ake.showfun.menu

/**
 * The kinds of a menu sheet's rows: a title, an entry, a divider, a placeholder for a custom view.
 */
enum class MENU {
    MENU_UNDEFINED, MENU_TITLE, MENU_NORMAL, MENU_DIVIDER, MENU_PLACEHOLDER
}
