/*
 * Routes the given URL through RouterFacade with a from_spmid extra, and does nothing when context
 * is null.
 */
package app.billing

import android.content.Context
import app.nav.UriRequest
import app.router.RouterFacade

object PayLauncher {
    @JvmStatic
    fun openPayPageWithSpmid(context: Context?, url: String?, fromSpmId: String) {
        if (context != null) {
            val request = UriRequest(context, url)
            request.withString("from_spmid", fromSpmId)
            RouterFacade.route(request)
        }
    }
}
