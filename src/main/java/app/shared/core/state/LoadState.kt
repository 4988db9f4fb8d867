package app.shared.core.state

import app.shared.core.comment.data.CommentItem

/**
 * Where the comment list stands. The view model's first-page and next-page states are kinds of
 * the list's: a skeleton page is loading, a placeholder page failed, an empty first page is
 * empty, an empty next page is the end.
 */
sealed class LoadState {
    object Idle : LoadState()
    open class Loading : LoadState()
    class SkeletonFirstPage : Loading()
    class SkeletonNextPage : Loading()
    object Refreshing : LoadState()
    class Success(val items: List<CommentItem>, val hasMore: Boolean) : LoadState()
    open class Empty : LoadState()
    class FirstPage : Empty()
    open class Finished : LoadState()
    class NextPage : Finished()
    open class Failure : LoadState()
    class PlaceholderFirstPage : Failure()
    class PlaceholderNextPage : Failure()
}
