package app.router2

import android.net.Uri
import app.nav.Logger
import app.router.RouteHandler
import app.router.RouterConfig

class Router {

    private val routes = hashMapOf<Pair<String, String>, MutableMap<String, RouteTarget>>()

    /**
     * Returns null when no scheme matches. If an empty-host entry and an exact-host entry both
     * match, the exact-host entry is returned.
     */
    fun match(uri: Uri): Map<String, RouteTarget>? {
        // A route registered with an empty host matches any authority
        return routes.filterKeys { it.first == uri.scheme && (it.second.isEmpty() || it.second == uri.authority) }.maxByOrNull { it.key.second.length }?.value
    }
    fun register(scheme: String, host: String, path: String, target: Any) {
        Logger.logError("register router host = $host path = $path" + "target = $target")
        // Pair equality allows at most one exact (scheme, host) key, so this either reuses that
        // map or starts a new one.
        var _routes = routes.filterKeys { it.first == scheme && it.second == host }
            .values.lastOrNull() ?: mutableMapOf()
        val _host = routes.filterKeys { it.first == scheme && it.second == host }.keys.lastOrNull()
            ?: Pair(scheme, host)
        // A path that is already registered keeps its first target
        _routes[path] = _routes[path] ?: RouteTarget(scheme, host, path, target as Callback)
        routes[_host] = _routes
    }

    companion object {


        private val defaultHandler: RouteHandler = RouterConfig
        @JvmStatic
        fun registerClass(router : Router , clazz: Class<*>) = defaultHandler.registerClass(router, clazz)
        @JvmField
        val instance = Router()
    }
}
