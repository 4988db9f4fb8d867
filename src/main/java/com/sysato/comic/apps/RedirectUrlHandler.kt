/*
 * Resolves a link to its redirect target on a task queue and opens that target through AppRouter.
 * handle passes the URI without its first three characters, along with the "from_spmid" extra, to
 * a GetRedirectUrlAction. The task checks a shared cache first. On a miss it shows a progress
 * dialog when the context is an activity, then requests the URL without following redirects and
 * caches the Location value. Back on the main thread it hides the dialog and opens the target, or
 * it logs a Crashlytics error when no target was found.
 */
package com.sysato.comic.apps

import android.content.Context
import android.text.TextUtils
import androidx.appcompat.app.AppCompatActivity
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.bravovio.web.HttpConnectUtils
import com.bravovio.web.HttpRequest
import app.dialog3.ProgressDialogs
import app.router2.Callback
import app.navigation.AppRouter
import app.nav.UriRequest
import task.ManagedTask
import task.TaskQueues
import app.context.runActionOnMainThread
import java.util.concurrent.ConcurrentHashMap

class RedirectUrlHandler : Callback() {

    companion object {
        /**
         * Shared by every handler instance and task thread and keyed by the trimmed URI. Nothing
         * in this class removes entries.
         */
        private val redirectCache = ConcurrentHashMap<String, String>()
    }

    override fun handle(request: UriRequest): Any? {
        val uri = request.uri.toString().substring(3)

        val fromSpmid = request.extras.getString("from_spmid")
        TaskQueues.execute2(GetRedirectUrlAction(request.context, uri, fromSpmid))
        return null
    }

    private class GetRedirectUrlAction(context: Context, val url: String, val fromSpmid: String?) :
        ManagedTask(context) {
        /**
         * Errors from the task are logged to Crashlytics with the URL. A null error is ignored.
         */
        override fun onError2(error: Throwable?) {
            error?.run {
                FirebaseCrashlytics.getInstance().log("GetRedirectUrlAction url: $url")
                FirebaseCrashlytics.getInstance().recordException(error)
            }
        }

        override fun runTask() {
            var redirectUrl = redirectCache[url]
            var hideProgress: (() -> Unit)? = null
            // A cache hit skips both the dialog and the network request.
            if (redirectUrl == null) {
                if (context is AppCompatActivity) {
                    // The dialog must be shown on the main thread. The hide function it returns is
                    // kept for the final main-thread step.
                    runActionOnMainThread {
                        hideProgress = ProgressDialogs.showProgressDialog((context as AppCompatActivity).supportFragmentManager)
                    }
                }

                val request = HttpRequest.create(url)
                // Redirects are left unfollowed so that the redirect reply's own headers can be
                // read.
                val response = HttpConnectUtils.connect(request.apply { followRedirects = false })
                if (response != null) {
                    val headers = response.headers
                    if (headers != null) {
                        // Headers alternate name and value; the value follows "Location"
                        var isLocation = false
                        for (header in headers) {
                            if (isLocation) {
                                redirectUrl = header
                                // The first value after a Location name is taken and cached. For
                                // example, ["Content-Type", "text/html", "Location", "target"]
                                // yields "target".
                                redirectCache[url] = redirectUrl!!
                                break
                            }
                            if (header.equals("Location", ignoreCase = true)) {
                                isLocation = true
                            }
                        }
                    }
                }
            }
            runActionOnMainThread {
                hideProgress?.invoke()
                hideProgress = null
                val spmid = fromSpmid ?: ""
                // A null or empty target goes to the error log instead of the router. A missing
                // spmid is sent as an empty string.
                if (!TextUtils.isEmpty(redirectUrl)) {
                    AppRouter.openUrlWithSpmId(context, redirectUrl!!, spmid)
                } else {
                    FirebaseCrashlytics.getInstance().log("GetRedirectUrlAction url: $url")
                    FirebaseCrashlytics.getInstance()
                        .recordException(RuntimeException("redirectUrl empty error"))
                }
            }
        }
    }
}
