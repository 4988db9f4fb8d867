package state

/**
 * What a paged screen shows: loading (first page or more), its data, an empty list, the end of the
 * list, or an error of the first or a later page.
 */
sealed class UiState<out T> {
    class Loading<out T> : UiState<T>()

    class LoadingMore<out T> : UiState<T>()

    data class Success<out T>(val data: T) : UiState<T>()

    class Empty<out T> : UiState<T>()

    class EndOfList<out T> : UiState<T>()

    class Error<out T>(val exception: Exception? = null) : UiState<T>()

    class LoadMoreError<out T> : UiState<T>()
}
