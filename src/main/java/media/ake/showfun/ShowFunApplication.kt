package media.ake.showfun

import android.app.Application
import com.bravovio.context.AppContext
import com.facebook.drawee.backends.pipeline.Fresco
import core.network.request.ApiProvider
import media.ake.showfun.manager.AccountManager

/**
 * The second app's process start: its server, its images and its account.
 */
class ShowFunApplication : Application() {
    companion object {
        lateinit var instance: ShowFunApplication
    }

    override fun onCreate() {
        super.onCreate()
        instance = this
        AppContext.attachApplication(this)
        // The sign-in router and its vendors, shared with the comic app, read the application there.
        app.context.AppContext.attachApplication(this)
        ApiProvider.baseUrl = getString(R.string.showfun_api_base_url)
        Fresco.initialize(this)
        AccountManager.init(this)
    }
}
