package app.router2

import app.nav.RouteResult
import router.interceptor.RouterInterceptor
import task.FallbackTask

/**
 * Looks the URI up in the action table (ActionAnnotationInit) before the URI tables; a match
 * answers with the registered handler. An empty path matches any path.
 */
class RouterCompatInterceptor : RouterInterceptor() {
    private val registerTask = object : FallbackTask("RouterCompatInterceptor") {
        override fun execute() {
            Router.registerClass(Router.instance, ActionRouteMarker::class.java)
        }
    }

    override fun intercept(chain: Chain): RouteResult {
        registerTask.schedule()
        val request = chain.request
        val routes = Router.instance.match(request.uri)
        val target = routes?.get(request.uri.path ?: "") ?: routes?.get("")
        return if (target != null) {
            CallbackResponse(request, target.target)
        } else {
            chain.proceed(request)
        }
    }

    override fun toString(): String {
        return "RouterCompatInterceptor"
    }
}
