package media.ake.showfun.common.state

/**
 * A video's episode pages: [refreshState] 1 earlier episodes came, 0 later ones came (then
 * [nextState] 2 more follow, 3 the last is in); a loading state alone (0 earlier failed, 1 later
 * failed, 2 later loading) comes with no [nextState].
 */
class LoadState(val refreshState: Int, val nextState: Int = -1) {
    val loadingBefore: Boolean
        get() = refreshState == 1 && nextState == 0
    val loadingNext: Boolean
        get() = refreshState == 0 && nextState >= 2

    fun isRefresh() = loadingBefore

    fun isAppend() = loadingNext

    fun isLoadingNext() = nextState == 2 || (nextState < 0 && refreshState == 2)

    fun isLoadingPrevious() = loadingBefore

    fun isFinished() = nextState == 3

    fun isSuccess() = nextState >= 0

    fun isEnd() = nextState == 3

    fun isError() = nextState < 0

    fun isLoading() = nextState == 2
}
