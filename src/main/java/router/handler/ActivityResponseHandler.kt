/*
 * Opens the web address carried in a matched route's info with an ACTION_VIEW intent and reports
 * the outcome as an HTTP status code. handle accepts only MatchedRoute, gets the intent from
 * buildIntent, starts it from the route's context and then applies any transition animation.
 */
package router.handler

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import app.nav.Logger
import app.nav.MatchedRoute
import app.nav.RouteResult
import app.router.ResponseHandler
import java.net.HttpURLConnection

/**
 * 路由跳转Activity匹配处理器
 *
 * 以 ACTION_VIEW 打开路由信息中携带的网页地址，处理相关跳转
 */
class ActivityResponseHandler : ResponseHandler {

    companion object {
        @JvmField
        val INSTANCE = ActivityResponseHandler()
    }

    /** 构建Intent */
    private fun buildIntent(response: MatchedRoute): Intent {
        val intent = Intent(Intent.ACTION_VIEW)
        // The address is read under ROUTER_WEB_URL, the same key WebResponseHandler uses when it
        // stores the request URI.
        val url = response.routeInfo?.extras?.getString("ROUTER_WEB_URL", "")
        intent.data = Uri.parse(url)
        return intent
    }

    /** 处理路由跳转结果 */
    override fun handle(response: RouteResult): Int {
        return if (response is MatchedRoute) {
            val intent = buildIntent(response)
            val context = response.context
            val request = response.request
            try {
                val resultExtras = request.resultExtras
                if (context !is Activity) {
                    // Android needs a new task to start an activity from a context that is not an
                    // Activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                if (request.hasRequestCode() && context is Activity) {
                    ActivityCompat.startActivityForResult(context, intent, request.requestCode, resultExtras)
                } else {
                    ContextCompat.startActivity(context, intent, resultExtras)
                }

                /*转场动画*/
                if (context is Activity && request.hasAnim()) {
                    context.overridePendingTransition(request.enterAnim, request.exitAnim)
                }

                // Returns 200 once the activity is started. The catches below return 404 when no
                // activity matches the intent and 403 when a permission blocks it.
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
