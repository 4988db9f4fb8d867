package app.router

import routerinit.UriInitializer
import routing.ServiceLoader

/**
 * The route handler both route tables use: each initializer bound under the given class (the
 * generated UriAnnotationInit and ActionAnnotationInit classes) registers its routes on the table.
 */
object RouterConfig : RouteHandler {
    @JvmField
    val defaultHandler: RouteHandler = this

    @Suppress("UNCHECKED_CAST")
    override fun registerClass(router: Any, clazz: Class<*>) {
        ServiceLoader.forClass(clazz as Class<Any>).getAll<Any>().forEach {
            (it as UriInitializer<Any>).init(router)
        }
    }
}
