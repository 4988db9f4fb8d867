package media.ake.showfun.recycler

/**
 * Where a paged load stands: the first page loading, a next page loading, a page loaded
 * ([Success.hasMore]: a full page, more may follow), nothing at all, no more, or failed (first
 * page or a later one).
 */
sealed class LoadState<out T> {
    open class Loading<T> : LoadState<T>()
    /** The first page loading, a load as any other. */
    class InitialLoading<T> : Loading<T>()
    class Success<T>(val data: T, val hasMore: Boolean = false) : LoadState<T>() {
        val isLastPage: Boolean
            get() = !hasMore
    }
    class Empty<T> : LoadState<T>()
    class NoMore<T> : LoadState<T>()
    class FirstPageError<T> : LoadState<T>()
    class Error<T> : LoadState<T>()
}
