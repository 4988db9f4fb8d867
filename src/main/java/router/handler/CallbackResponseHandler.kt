/*
 * Runs the callback of a CallbackResponse with the originating request and returns 200; any other
 * result type yields 404.
 */
package router.handler

import app.nav.RouteResult
import app.router.ResponseHandler
import app.router2.CallbackResponse
import java.net.HttpURLConnection

/**
 * 路由调用处理器
 *
 * 当响应为回调类型时，执行其回调并传入请求
 */
class CallbackResponseHandler : ResponseHandler {

    companion object {
        @JvmField
        val INSTANCE = CallbackResponseHandler()
    }

    /** 处理路由跳转结果 */
    override fun handle(response: RouteResult): Int {
        return if (response is CallbackResponse) {
            // A null callback is skipped, yet the result is still 200.
            response.callback?.handle(response.request)
            HttpURLConnection.HTTP_OK
        } else {
            HttpURLConnection.HTTP_NOT_FOUND //404
        }
    }
}
