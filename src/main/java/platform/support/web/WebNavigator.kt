package platform.support.web

import android.content.Context
import base.common.route.Navigator

object WebNavigator {
    /**
     * Opens a web page: a ShowFun link through its router, any other in the browser.
     */
    fun openUrl(context: Context, url: String) {
        Navigator.open(context, url)
    }
}
