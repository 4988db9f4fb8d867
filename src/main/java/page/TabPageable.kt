package page

import app.page.StatusBarThemed

/**
 * A dock tab that decides whether the status bar over it takes dark text.
 */
interface TabPageable : StatusBarThemed {
    fun useImmersiveBar(): Boolean

    override fun isDarkStatusBar(): Boolean = useImmersiveBar()
}
