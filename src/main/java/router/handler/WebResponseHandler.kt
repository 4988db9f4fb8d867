/*
 * Routes a matched request whose target is a Fragment class into GeneralActivity, passing the
 * request URI along as a web address, and returns an HTTP status code. Non-Fragment targets and
 * non-MatchedRoute results give 404. Starting follows the same path as ActivityResponseHandler: a
 * new-task flag for non-Activity contexts, and a result request when a request code and an
 * Activity are present. The transition animation comes last, and start failures map to 404 or 403.
 */
package router.handler

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import app.nav.Logger
import app.nav.MatchedRoute
import app.nav.RouteResult
import app.router.ResponseHandler
import app.router.util.ClassChecks
import com.sysato.comic.container.GeneralActivity
import java.net.HttpURLConnection

/**
 * WebHandler：当匹配到路由且响应目标为 Fragment 时，携带网页地址通过 GeneralActivity 处理跳转
 */
class WebResponseHandler : ResponseHandler {

    /**
     * Shared stateless instance, exposed to Java as a static field.
     */
    companion object {
        @JvmField
        val INSTANCE = WebResponseHandler()
    }

    /** 构建Intent */
    private fun buildIntent(response: MatchedRoute): Intent? {
        val request = response.request
        val targetClasss = response.targetClass
        return if (ClassChecks.isFragmentClass(targetClasss)) {
            GeneralActivity.createIntent(
                request.context,
                targetClasss as Class<out Fragment>,
                request.extras.apply {
                    // The URI string is stored under ROUTER_WEB_URL, the key
                    // ActivityResponseHandler reads from route info extras.
                    putString("ROUTER_WEB_URL", request.uri.toString())
                })
        } else {
            null
        }
    }

    /** 处理路由跳转结果 */
    override fun handle(response: RouteResult): Int {
        return if (response is MatchedRoute) {
            val intent = buildIntent(response) ?: return HttpURLConnection.HTTP_NOT_FOUND

            val context = response.context
            val request = response.request
            try {
                val resultExtras = request.resultExtras
                if (context !is Activity) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                if (request.hasRequestCode() && context is Activity) {
                    ActivityCompat.startActivityForResult(context, intent, request.requestCode, resultExtras)
                } else {
                    ContextCompat.startActivity(context, intent, resultExtras)
                }

                /*转场动画*/
                if (context is Activity && request.hasAnim()) {
                    // This is called after the start, since the platform applies the pending
                    // transition to the activity switch just requested.
                    context.overridePendingTransition(request.enterAnim, request.exitAnim)
                }

                HttpURLConnection.HTTP_OK
            } catch (e: ActivityNotFoundException) {
                Logger.logErrorThrowable(e)
                HttpURLConnection.HTTP_NOT_FOUND //404
            } catch (e: SecurityException) {
                Logger.logErrorThrowable(e)
                HttpURLConnection.HTTP_FORBIDDEN //403
            }
        } else {
            HttpURLConnection.HTTP_NOT_FOUND //404
        }
    }
}
