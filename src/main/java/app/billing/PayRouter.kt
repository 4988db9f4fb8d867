package app.billing

import android.content.Context
import app.nav.UriRequest
import app.router.RouterFacade

object PayRouter {
    fun openPayPage(
        context: Context,
        userToken: String?,
        webViewUrl: String?,
        type: Int,
        source: String?,
        fromSpmid: String?,
        ifShowIconTip: Int
    ) {
        // Every extra is sent as a string, so type is converted to text and null values pass
        // through as given.
        val request = UriRequest(context, "manga://app/pay")
        request.withString("user_token", userToken)
        request.withString("web_view_url", webViewUrl)
        request.withString("type", type.toString())
        request.withString("source", source)
        request.withString("from_spmid", fromSpmid)
        // ifShowIconTip travels as the request code, not as an extra.
        request.requestCode = ifShowIconTip
        RouterFacade.route(request)
    }
}
