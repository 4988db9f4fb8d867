package app.common.core.ui

/**
 * A tab page that scrolls back to its top when its tab is tapped again.
 */
interface ScrollableFragment {
    fun scrollToTop()
}
