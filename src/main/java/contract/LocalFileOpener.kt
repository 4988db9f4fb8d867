package contract

import android.content.Context
import app.router.RouterFacade

/**
 * Opens an imported book in the local reader (route manga://local/reader/{md5}).
 */
object LocalFileOpener {
    @JvmStatic
    fun doFileWebView(context: Context, md5: String) {
        RouterFacade.route(context, "manga://local/reader/$md5")
    }
}
