package media.ake.showfun.video.state

/** The player's list state after its provider reports (1 refreshed, 2 loading more, 3 finished). */
class LoadState(val type: Int) {
    val isRefresh: Boolean
        get() = type == 1
    val isLoadingMore: Boolean
        get() = type == 2
    val isFinished: Boolean
        get() = type == 3
}
