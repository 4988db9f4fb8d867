package app.common.core.config

import media.ake.showfun.ShowFunApplication
import media.ake.showfun.main.R

/**
 * ShowFun's switches, from its settings (res/values of src/showfun).
 */
object AppConfig {
    fun isLoginGuideEnabled(): Boolean =
        ShowFunApplication.instance.resources.getBoolean(R.bool.showfun_login_guide_enabled)
}
