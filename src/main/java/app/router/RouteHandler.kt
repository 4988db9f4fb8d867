package app.router

/**
 * Fills a route table from every initializer bound under [clazz] in the service loader.
 */
interface RouteHandler {
    fun registerClass(router: Any, clazz: Class<*>)
}
