/*
 * Handles runhttp and runhttps route requests by finding where an http(s) URL redirects and
 * opening that target in the app. A background task checks a process-wide cache, otherwise makes
 * one request without following redirects and reads the Location header. It then returns to the
 * main thread to navigate or to report the failure to Crashlytics. A loading dialog is shown only
 * while a lookup goes to the network from an activity context.
 */
package com.sysato.comic.apps

import action.ActionHandler
import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.sysato.comic.ui.utils.DialogUtils
import com.bravovio.router.annotation.Action
import com.bravovio.router.annotation.Actions
import com.bravovio.task.TaskUtils
import com.bravovio.web.HttpConnectUtils
import com.bravovio.web.HttpRequest
import java.util.concurrent.ConcurrentHashMap
import navigation.UrlNavigator
import route.RouteRequest
import task.TaskRunnable
import thread.MainThread

@Actions(actions = [
    (Action(scheme = ["runhttp", "runhttps"]))])
class RunHttpAction : ActionHandler() {

    companion object {
        /**
         * Keyed by the stripped URL and shared by every task, so a URL whose Location was found is
         * not fetched again; tasks may write it concurrently.
         */
        private val redirectUrlCache = ConcurrentHashMap<String, String>()
    }

    override fun handle(request: RouteRequest) {
        val context = request.context
        val uriStr = request.uri.toString()
        // drop the leading "run" so that runhttp(s)://... becomes http(s)://...
        val url = uriStr.substring(3)
        val spmId = request.extras.getString("from_spmid")
        TaskUtils.execute(GetRedirectUrlAction(context, url, spmId))
    }

    class GetRedirectUrlAction(context: Context, private val url: String, private val spmid: String?) : TaskRunnable(context) {
        override fun work() {
            var redirectUrl = redirectUrlCache[url]
            // Assigned inside a main-thread post and invoked in the later post, so it stays null
            // on a cache hit.
            var dismissLoadingDialog: (() -> Unit)? = null
            if (redirectUrl == null) {
                if (context is AppCompatActivity) {
                    MainThread.post {
                        dismissLoadingDialog =
                            DialogUtils.showLoading((context as AppCompatActivity).supportFragmentManager)
                    }
                }
                val request = HttpRequest.get(url)
                // With redirects off, the redirect response itself comes back, so its Location
                // header can be read.
                val response = HttpConnectUtils.connect(request.setRedirect(false))
                response?.headers?.let {
                    // headers are listed as name, value; the redirect target follows "Location"
                    var locationFound = false
                    for (value in it) {
                        if (locationFound) {
                            redirectUrl = value
                            redirectUrlCache[url] = value
                            break
                        }
                        if ("Location".equals(value, ignoreCase = true)) {
                            locationFound = true
                        }
                    }
                }
            }

            var analysisSpmId = spmid ?: ""
            MainThread.post {
                dismissLoadingDialog?.invoke()
                dismissLoadingDialog = null
                // Copied into a local val so the captured var can be smart-cast to String after
                // the check.
                val redirect = redirectUrl
                if (!redirect.isNullOrEmpty()) {
                    UrlNavigator.open(context, redirect, analysisSpmId)
                } else {
                    // With no Location found, nothing is opened; the URL is logged and an
                    // exception recorded instead.
                    FirebaseCrashlytics.getInstance().log("GetRedirectUrlAction url: $url")
                    FirebaseCrashlytics.getInstance().recordException(RuntimeException("redirectUrl empty error"))
                }
            }
        }

        override fun onError(t: Throwable?) {
            FirebaseCrashlytics.getInstance().log("GetRedirectUrlAction url: $url")
            FirebaseCrashlytics.getInstance().recordException(t!!)
        }
    }

}
