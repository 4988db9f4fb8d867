package media.ake.showfun.playlist

import media.ake.showfun.model.VideoInfo

/**
 * The list of videos a screen hands to the player it opens: the videos, the one to start with, and
 * what the screen loads later ([notifyRangeInserted], [updateLoadState]: 1 loading, 0 more may
 * follow, -1 failed), which the player's [listener] hears.
 */
abstract class VideoDataProvider {
    interface Listener {
        fun onRangeInserted(positionStart: Int, itemCount: Int)

        fun onLoadStateChanged(state: Int)
    }

    var listener: Listener? = null

    abstract fun getVideoInfo(videoPosition: Int): VideoInfo?

    abstract val itemCount: Int

    abstract val currentVideoInfo: VideoInfo

    abstract val isAutoPlayEnabled: Boolean

    /** The player asks for more videos. */
    open fun onRefresh() {
    }

    /** The player moved on to [videoInfo]: the screen shows it. */
    abstract fun scrollToVideo(videoInfo: VideoInfo)

    fun notifyRangeInserted(positionStart: Int, itemCount: Int) {
        listener?.onRangeInserted(positionStart, itemCount)
    }

    fun updateLoadState(state: Int) {
        listener?.onLoadStateChanged(state)
    }
}
