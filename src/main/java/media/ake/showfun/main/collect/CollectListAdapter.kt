/*
 * Gives the player a VideoDataProvider view of the collect list. The observer fills it with each
 * loaded page through addItems, and refreshList empties it with clearItems. Paging requests from
 * the player go to fragment.loadMore, the current video comes from fragment.currentVideo, and
 * scrollToVideo makes the fragment's list follow playback.
 */
package media.ake.showfun.main.collect

import androidx.recyclerview.widget.RecyclerView
import lib.log.core.Logger
import media.ake.showfun.main.R
import media.ake.showfun.main.collect.model.CollectItem
import media.ake.showfun.main.collect.model.NewCollectItem
import media.ake.showfun.model.VideoInfo
import media.ake.showfun.playlist.VideoDataProvider

class CollectListAdapter(private val fragment: CollectFragment) : VideoDataProvider() {
    /**
     * Holds only rows that had a VideoInfo, so positions here can differ from positions in
     * fragment.items.
     */
    private val items = mutableListOf<VideoInfo>()

    /**
     * Positions outside 0 until itemCount give null instead of throwing.
     */
    override fun getVideoInfo(videoPosition: Int): VideoInfo? {
        return if (videoPosition >= 0 && videoPosition < itemCount) {
            items[videoPosition]
        } else null
    }

    override val itemCount: Int
        get() = items.size

    override fun onRefresh() {
        Logger.tag("CollectFragment").log("getNextPage")
        fragment.loadMore()
    }

    /**
     * Throws if read before ItemClickListener has set fragment.currentVideo.
     */
    override val currentVideoInfo: VideoInfo
        get() = fragment.currentVideo!!

    override val isAutoPlayEnabled: Boolean
        get() = fragment.adapter.isAutoPlayEnabled

    fun hasMore(): Boolean {
        val hasMore = fragment.adapter.hasMore()
        Logger.tag("CollectFragment").log("mAdapter.isHasMore: $hasMore")
        return hasMore
    }

    /**
     * index counts every entry of fragment.items, including non-video rows, so it matches adapter
     * positions. It stops at the first row whose VideoInfo equals the given one; with no match
     * nothing scrolls.
     */
    override fun scrollToVideo(videoInfo: VideoInfo) {
        var index = 0
        fragment.items.forEach {
            if (it is NewCollectItem) {
                val collectItem = it.collectItem
                if (collectItem.videoInfo != null && collectItem.videoInfo == videoInfo) {
                    val recyclerView = fragment.requireView().findViewById<RecyclerView>(R.id.recycler)
                    fragment.scrollToItem(recyclerView, index)
                    return
                }
            }
            index++
        }
    }

    fun clearItems() {
        items.clear()
    }

    /**
     * The number of inserted rows is measured after skipping null videoInfo. For example, adding
     * 10 items where 2 have no videoInfo to a list of 20 reports 8 inserted from position 20.
     */
    fun addItems(data: ArrayList<CollectItem>) {
        val positionStart = this.itemCount
        data.forEach { item ->
            item.videoInfo?.let { items.add(it) }
        }
        val itemCount = this.itemCount - positionStart
        notifyRangeInserted(positionStart, itemCount)
    }

}
