/*
 * A router callback that reports an analytics event for the incoming URI and returns null without
 * opening any page.
 */
package com.sysato.comic.apps

import api.ApiUrls
import app.billing.AnalyticsReporter
import app.router2.Callback
import app.nav.UriRequest

class OpenPageHandler : Callback() {

    override fun handle(request: UriRequest): Any? {
        val context = request.context
        val uri = request.uri.toString()
        // The in-app purchase URI is reported as the recharge URL. Any other URI is reported from
        // its 33rd character on.
        val eventSource = if("truecolor.manga://inAppPurchase" == uri) {
            ApiUrls.getRechargeRiceUrl()
        }else{
            uri.substring(32)
        }
        AnalyticsReporter.sendEvent(context, eventSource, -1, -1, "source_action", request.extras.getString("from_spmid"))
        return null
    }

}
