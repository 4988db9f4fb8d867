/*
 * A router callback that reads the request URI's path without its first character as a URI of its
 * own and opens it with a view intent in a new task.
 */
package com.sysato.comic.apps

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import app.router2.Callback
import app.nav.UriRequest

class OpenUriHandler : Callback() {
    override fun handle(request: UriRequest): Any? {
        val context = request.context
        val uri = request.uri.run {
            // For a path of "/x" the link is "x". An empty remainder becomes null, so the handler
            // returns before it builds an intent.
            path?.drop(1)?.ifEmpty { null }
        } ?: return null
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(uri)).apply {
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
        }
        return null
    }

}
