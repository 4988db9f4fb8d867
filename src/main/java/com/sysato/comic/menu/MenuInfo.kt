/*
 * Keeps an ordered list of menu entries, each tagged with a MENU value that a consumer can switch
 * on. Builder appends title, divider, normal and placeholder entries in call order through chained
 * calls, and build hands back the one MenuInfo it has been filling.
 */
package com.sysato.comic.menu

import loader.ItemLoader

class MenuInfo {

    /**
     * Entries stay in the order they were added, and the list can still be changed after build.
     */
    val menu: ArrayList<MenuItem2> by lazy {
        ArrayList<MenuItem2>()
    }


    open class MenuItem2(val type: MENU) {

        constructor() : this(MENU.MENU_UNDEFINED) {

        }
    }

    class TitleItem(val title: String) : MenuItem2(MENU.MENU_TITLE)

    class DividerItem() : MenuItem2(MENU.MENU_DIVIDER)

    class NormalItem(
        val desc: String,
        val iconRes: Int,
        val onClick: (() -> Unit)?
    ) : MenuItem2(MENU.MENU_NORMAL)

    class PlaceholderItem(val placeholder: ItemLoader?) :
        MenuItem2(MENU.MENU_PLACEHOLDER)


    class Builder {

        private val menuInfo: MenuInfo by lazy {
            MenuInfo()
        }

        fun addTitle(title: String): Builder {
            menuInfo.menu.add(TitleItem(title))
            return this
        }

        fun addDivider(): Builder {
            menuInfo.menu.add(DividerItem())
            return this
        }

        @JvmOverloads
        fun addNormalItem(
            title: String,
            iconRes: Int,
            onClick: (() -> Unit)? = null
        ): Builder {
            menuInfo.menu.add(NormalItem(title, iconRes, onClick))
            return this
        }

        @JvmOverloads
        fun addPlaceholder(placeholder: ItemLoader? = null): Builder {
            menuInfo.menu.add(PlaceholderItem(placeholder))
            return this
        }

        /**
         * Returns the same instance on every call, so adds made after build still change it.
         */
        fun build(): MenuInfo {
            return menuInfo
        }

    }
}
