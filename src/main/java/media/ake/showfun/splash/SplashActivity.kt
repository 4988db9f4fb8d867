package media.ake.showfun.splash

import android.content.Intent
import android.os.Bundle
import base.common.route.Navigator
import com.bravovio.router.annotation.Router
import com.bravovio.router.annotation.Routers
import media.ake.showfun.base.BaseActivity

/**
 * The app's entry (launcher, and showfun://app/splash to start it afresh, e.g. in a new language):
 * opens the home as the only screen of a new task, then the link it was started with (a push
 * message's).
 */
@Routers(routers = [Router(scheme = "showfun", host = "app", path = "/splash")], desc = "ShowFun 启动页")
class SplashActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val home = Navigator.resolve(android.net.Uri.parse("showfun://app/main"))
        startActivity(Intent(this, home).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
        intent.data?.takeIf { it.scheme != null && it.path != "/splash" }?.let { Navigator.open(this, it.toString()) }
        finish()
    }
}
