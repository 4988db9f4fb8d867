package media.ake.showfun.recycler

/**
 * Where a paged load stands: the first page loading (or a refresh), a next page loading, a page
 * loaded ([Success.hasMore]: a full page, more may follow), nothing at all, no more, or failed
 * (first page or a refresh, or a later page).
 */
sealed class LoadState<out T> {
    open class Loading<T> : LoadState<T>()
    /** The first page loading, a load as any other. */
    class InitialLoading<T> : Loading<T>()
    class RefreshLoading<T> : Loading<T>()
    open class LoadingMore<T> : LoadState<T>()
    class LoadMoreLoading<T> : LoadingMore<T>()
    class Success<T>(val data: T, val hasMore: Boolean = false) : LoadState<T>() {
        val isLastPage: Boolean
            get() = !hasMore
        val isHasMore: Boolean
            get() = hasMore
        val items: T
            get() = data
    }
    class Empty<T> : LoadState<T>()
    class NoMore<T> : LoadState<T>()
    open class Error<T> : LoadState<T>()
    class FirstPageError<T> : Error<T>()
    class RefreshError<T> : Error<T>()
    open class LoadMoreError<T> : LoadState<T>()
}
