package menutype

/**
 * The kinds of entry a menu sheet shows: an action cell, a title row, a divider, and a placeholder
 * that its loader replaces with entries.
 */
enum class MenuType {
    MENU_NORMAL,
    MENU_TITLE,
    MENU_DIVIDER,
    MENU_PLACEHOLDER
}
