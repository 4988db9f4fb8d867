/*
 * Reads two settings, each through ConfigCache under its own key, with the bundled resource value
 * as the fallback lambda.
 */
package app.common.core.config

import app.shared.core.config.ConfigCache
import media.ake.showfun.ShowFunApplication
import media.ake.showfun.main.R

/**
 * ShowFun's switches and links, from its settings (res/values of src/showfun).
 */
object AppConfig {
    /**
     * This is a getter, so the resources are fetched from the application on each use rather than
     * once when the object is created.
     */
    private val resources get() = ShowFunApplication.instance.resources

    fun isLoginGuideEnabled(): Boolean =
        ConfigCache.get("login_guide") { resources.getBoolean(R.bool.showfun_login_guide_enabled) }

    fun shareUrl(): String? = ConfigCache.get("share_url") { resources.getString(R.string.showfun_share_url) }
}
