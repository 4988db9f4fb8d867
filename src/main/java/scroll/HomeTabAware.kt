package scroll

/**
 * A page of the home tab: it can reload the sub-page that is showing.
 */
interface HomeTabAware {
    fun isHomeTab(): Boolean

    fun refreshCurrentPage()
}
