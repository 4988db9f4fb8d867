/*
 * Routes to the payment screen through RouterFacade with the session token and payment parameters
 * as strings, or opens any given uri.
 */
package app.payment

import android.content.Context
import app.account2.UserSession
import app.nav.UriRequest
import app.router.RouterFacade

object PaymentNavigator {

    @JvmStatic
    fun openPayment(
        context: Context?,
        webViewUrl: String?,
        authToken: Int,
        payChannel: Int,
        scene: String?,
        customerServiceType: String?
    ) {
        // Without an access token the call returns silently and no screen opens.
        if (UserSession.hasAccessToken()) {
            val navRequest = UriRequest(context, "manga://app/pay")
            navRequest.withString("user_token", UserSession.getInstance().accessToken)
            navRequest.withString("web_view_url", webViewUrl)
            // The channel goes out as its decimal string, so 3 becomes "3".
            navRequest.withString("type", payChannel.toString())
            navRequest.withString("source", scene)
            navRequest.withString("from_spmid", customerServiceType)
            // The request is tagged with request code 1000.
            navRequest.setRequestCode(1000)
            RouterFacade.route(navRequest)
        }
    }

    @JvmStatic
    fun openUri(context: Context, uri: String) {
        RouterFacade.route(context, uri)
    }
}
