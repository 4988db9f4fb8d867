package media.ake.showfun.base

import android.os.Bundle
import com.gyf.immersionbar.ImmersionBar

/**
 * A ShowFun screen drawn under a transparent status bar with dark icons.
 */
open class ImmersiveBaseActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ImmersionBar.with(this).transparentStatusBar().statusBarDarkFont(true).init()
    }
}
