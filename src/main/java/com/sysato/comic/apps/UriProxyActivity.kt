/*
 * An entry activity that normalizes the incoming intent and hands it to RouterFacade. It turns an
 * action into the data URI when data is missing, and it finishes at once for links that point back
 * into this proxy. For push messages it reports the open, logs an spm click and tags the intent
 * with a push spm id before routing.
 */
package com.sysato.comic.apps

import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import androidx.appcompat.app.AppCompatActivity
import app.dormenix.PushReporter
import app.router.RouterFacade
import app.comic.util2.SpmReporter

class UriProxyActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // An action with no usable data is treated as the link itself and parsed into the data
        // field.
        if (!TextUtils.isEmpty(intent.action) && (intent.data == null || TextUtils.isEmpty(intent.data.toString()))) {
            intent.data = Uri.parse(intent.action)
        }
        // A link back into this proxy would loop, so it is dropped
        val uri = intent?.data?.toString()
        if (uri != null && uri.startsWith("manga://app/uriproxy")) {
            finish()
            return
        }

        (intent.extras)?.run {
            val pushMessageId = getString("push_message_id")
            val pushMessageType = getString("push_message_type")
            val pushMessageUrl = getString("push_message_url")
            // Only intents that carry a push URL are reported and tagged.
            if (!TextUtils.isEmpty(pushMessageUrl)) {
                PushReporter.sendReport(
                    this@UriProxyActivity,
                    if(TextUtils.isEmpty(pushMessageType)){
                        "general"
                    }else{
                        pushMessageType
                    }, pushMessageId, pushMessageUrl
                )

                SpmReporter.reportClick("push.0.0",Bundle().apply {
                    putString("message_id", pushMessageId)
                    putString("url", pushMessageUrl)
                })
                // Routing below receives this tag as the intent's "from_spmid" extra.
                intent.putExtra("from_spmid", SpmReporter.buildMainSpm("push.0.0"))
            }
        }
        RouterFacade.routeActivity(this@UriProxyActivity)
    }


}
