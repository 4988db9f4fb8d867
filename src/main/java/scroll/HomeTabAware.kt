package scroll

/**
 * A page that is one of the home tab's category pages.
 */
interface HomeTabAware {
    fun isHomeTab(): Boolean
}
