package media.ake.showfun.provider

import media.ake.showfun.model.VideoInfo

/**
 * The videos the player's list pages through: what it holds, which one plays, and more to load.
 */
abstract class VideoProvider {
    private var providerListener: ProviderListener? = null

    fun setListener(listener: ProviderListener?) {
        providerListener = listener
    }

    abstract fun getCount(): Int

    abstract fun getVideoAt(position: Int): VideoInfo?

    /** The video the list opens on (null: its first). */
    open fun getCurrentVideo(): VideoInfo? = null

    open fun hasMore(): Boolean = false

    open fun loadMore() {
    }

    open fun canRefresh(): Boolean = false

    open fun refresh() {
    }

    open fun onVideoVisible(video: VideoInfo) {
    }

    open fun onVideoHidden(video: VideoInfo) {
    }

    open fun onVideoReleased(video: VideoInfo) {
    }

    protected fun notifyItemRangeInserted(positionStart: Int, itemCount: Int) {
        providerListener?.onItemRangeChanged(positionStart, itemCount)
    }

    protected fun notifyDataSetChanged() {
        providerListener?.onDataChanged()
    }

    protected fun notifyLoadState(state: Int) {
        providerListener?.onStateChanged(state)
    }

    open fun destroy() {
        providerListener = null
    }
}

/** What the list hears from its provider (states: 1 loading, 0 loaded, -1 failed). */
interface ProviderListener {
    fun onItemRangeChanged(positionStart: Int, itemCount: Int)

    fun onDataChanged()

    fun onStateChanged(state: Int)
}
