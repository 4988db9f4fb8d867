package page

/**
 * A page that owns its toolbar: the web page shows, hides and titles it from page script.
 */
interface ToolbarHost {
    fun showToolbar()

    fun hideToolbar()

    fun onToolbarVisibilityChanged(visibility: Int)

    fun setTitle(title: String)
}
