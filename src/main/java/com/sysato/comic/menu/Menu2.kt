package com.sysato.comic.menu

import menutype.MenuType

/**
 * The entries of a menu sheet, in the order they were added; each entry's type tells
 * MenuSheetDialog how to show it.
 */
class Menu2 {

    val items: ArrayList<MenuItem2> = ArrayList()

    open class MenuItem2(val type: MenuType)

    class TitleItem(val title: String) : MenuItem2(MenuType.MENU_TITLE)

    class DividerItem : MenuItem2(MenuType.MENU_DIVIDER)

    class ActionItem(val title: String, val icon: Int, val action: (() -> Unit)?) :
        MenuItem2(MenuType.MENU_NORMAL)

    /**
     * A placeholder whose content loads the entries that take its place.
     */
    class CustomItem(val content: MenuListener?) : MenuItem2(MenuType.MENU_PLACEHOLDER)

    class MenuBuilder {
        private val menu = Menu2()

        fun addTitle(title: String): MenuBuilder = apply { menu.items.add(TitleItem(title)) }

        fun addDivider(): MenuBuilder = apply { menu.items.add(DividerItem()) }

        fun addItem(title: String, icon: Int, action: (() -> Unit)?): MenuBuilder =
            apply { menu.items.add(ActionItem(title, icon, action)) }

        fun addCustom(content: MenuListener?): MenuBuilder = apply { menu.items.add(CustomItem(content)) }

        fun build(): Menu2 = menu
    }
}
