package page

import app.page.StatusBarThemed

/**
 * A dock tab that decides whether the status bar over it takes dark text (the two names are
 * the same setting).
 */
interface Toggleable : StatusBarThemed {
    fun isImmersiveEnabled(): Boolean = false

    override fun isDarkStatusBar(): Boolean = isImmersiveEnabled()
}
