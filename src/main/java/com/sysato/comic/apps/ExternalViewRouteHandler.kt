/*
 * Opens the URI carried inside a routed request in any app that can view it, starting that app in
 * a new task. If no viewer exists, nothing happens, and null is always returned.
 */
package com.sysato.comic.apps

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import app.nav.UriRequest
import app.router2.Callback

class ExternalViewRouteHandler : Callback() {

    override fun handle(request: UriRequest): Any? {
        val context = request.context
        // Keeps everything after the first three characters of the whole URI string, so
        // "abcfoo:bar" becomes "foo:bar".
        val real = request.uri.toString().substring(3)
        val targetUri = Uri.parse(real)
        val innerIntent = Intent(Intent.ACTION_VIEW, targetUri)
        innerIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            context.startActivity(innerIntent)
        } catch (e: ActivityNotFoundException) {
            // No installed app can view this URI.
        }
        return null
    }
}
