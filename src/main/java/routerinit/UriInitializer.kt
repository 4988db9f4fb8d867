package routerinit

/**
 * A generated route table: registers its routes on [store].
 */
interface UriInitializer<T> {
    fun init(store: T)
}
