/*
 * Collects menu entries in order: Builder appends title and normal items to one lazily created
 * list, and build hands back that same MenuInfo, so later Builder calls still change it.
 */
package media.ake.showfun.menu

class MenuInfo {
    val menu by lazy { ArrayList<MenuItem2>() }

    /**
     * Each subclass fixes its own type tag; CustomItem keeps the default.
     */
    open class MenuItem2(
            val type: MENU = MENU.MENU_UNDEFINED
    )
    class TitleItem(
            val title: String
    ) : MenuItem2(MENU.MENU_TITLE)

    class NormalItem(
            val desc: String,
            val position: Int,
            val action: (() -> Unit)?
    ) : MenuItem2(MENU.MENU_NORMAL)

    class CustomItem : MenuItem2() {
        var view: ui.menu.custom.view.CustomMenuView? = null
    }

    class Builder {
        val menuInfo by lazy { MenuInfo() }

        fun addTitle(title: String): Builder {
            menuInfo.menu.add(TitleItem(title))
            return this
        }

        @JvmOverloads
        fun addItem(title: String, position: Int, action: (() -> Unit)? = null): Builder {
            menuInfo.menu.add(NormalItem(title, position, action))
            return this
        }

        fun build() = menuInfo
    }

}
