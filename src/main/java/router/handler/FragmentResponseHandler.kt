/*
 * Starts the target of a matched route, either an Activity class directly or a Fragment class
 * hosted inside GeneralActivity, and returns an HTTP status code. buildIntent picks the intent by
 * target type and returns null for any other class, which handle turns into 404. When a request
 * code is set, handle starts the intent for result through the request's fragment or its Activity.
 * It also applies the request's transition animation.
 */
package router.handler

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import app.nav.IntentBuilder
import app.nav.Logger
import app.nav.MatchedRoute
import app.nav.RouteResult
import app.router.ResponseHandler
import app.router.util.ClassChecks
import com.sysato.comic.container.GeneralActivity
import java.net.HttpURLConnection

/**
 * 路由跳转Fragment匹配处理器
 *
 * 当匹配到路由规则，同时路由目标是Fragment或者Activity，处理相关跳转
 * 依赖于GeneralActivity
 */
class FragmentResponseHandler : ResponseHandler {

    /**
     * Shared stateless instance, exposed to Java as a static field.
     */
    companion object {
        @JvmField
        val INSTANCE = FragmentResponseHandler()
    }

    /** 构建Intent */
    private fun buildIntent(response: MatchedRoute): Intent? {
        val request = response.request
        val targetClasss = response.targetClass
        // Activity targets get an explicit intent carrying the request URI as data, the request
        // flags and the extras resolved for the route.
        if (ClassChecks.isActivityClass(targetClasss)) {
            val uri = request.uri
            return IntentBuilder()
                .setTargetClass(targetClasss!!)
                .setData(uri)
                .setFlags(request.flags)
                .setExtras(response.extras)
                .build(request.context)
        } else if (ClassChecks.isFragmentClass(targetClasss)) {
            // Fragment targets are wrapped by GeneralActivity. The request URI string is added to
            // the request extras under ROUTER_URL before they are passed along.
            return GeneralActivity.createIntent(
                request.context,
                targetClasss as Class<out Fragment>,
                request.extras.apply {
                    putString("ROUTER_URL", request.uri.toString())
                })
        } else {
            return null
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
                val fragment = request.fragment
                if (context !is Activity) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                if (request.hasRequestCode()) {
                    // When a fragment made the request, starting from that fragment delivers the
                    // result to the fragment rather than to its host activity.
                    if (fragment != null) {
                        fragment.startActivityForResult(intent, request.requestCode)
                    } else {
                        if (context is Activity) {
                            /*转场动画*/
                            if (request.hasAnim()) {
                                context.overridePendingTransition(request.enterAnim, request.exitAnim)
                            }
                            ActivityCompat.startActivityForResult(context, intent, request.requestCode, resultExtras)
                        }
                    }
                } else {
                    /*转场动画*/
                    if (context is Activity && request.hasAnim()) {
                        context.overridePendingTransition(request.enterAnim, request.exitAnim)
                    }
                    try {
                        // Exceptions from this start are caught and logged at debug level. They
                        // therefore never reach the 404 or 403 handlers below, and the result
                        // stays 200.
                        ContextCompat.startActivity(context, intent, resultExtras)
                    } catch (e: Exception) {
                        Logger.logDebugThrowable(e)
                    }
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
