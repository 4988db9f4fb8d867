/*
 * Binds the detail header of a video: its cover, a blurred copy of the cover, text fields, and a
 * horizontal, paged list of episodes. Paging asks the host through episodeLoadMoreCall, and
 * results come back as LoadState payloads on a partial bind, which update the holder's episode
 * adapter. The holder appends loaded episodes to the header's own VideoInfo episode list, and the
 * next page start is derived from the last episode in that list. On recycle the episode scroll
 * position is written into the header item so the next bind can restore it.
 */
package media.ake.showfun.main.detail.binder

import android.graphics.Rect
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.shared.core.text.CountFormatter
import com.drakeet.multitype.ItemViewBinder
import common.lib.core.util.DisplayUtil
import media.ake.showfun.list.ItemAdapter
import media.ake.showfun.list.LoadMoreBinder
import media.ake.showfun.list.LoadMoreItem
import media.ake.showfun.list.LoadingBinder
import media.ake.showfun.list.LoadingItem
import media.ake.showfun.list.hideLoadingState
import media.ake.showfun.list.resetLoadState
import media.ake.showfun.list.showLoadingState
import media.ake.showfun.main.detail.entity.VideoDetailItem
import media.ake.showfun.model.VideoInfo
import media.ake.showfun.recycler.LoadState
import media.ake.showfun.recycler.RecyclerScrollListener
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.postprocessors.IterativeBoxBlurPostProcessor
import com.facebook.imagepipeline.request.ImageRequestBuilder
import media.ake.showfun.main.R
import media.ake.showfun.main.detail.entity.VideoEpisodeResult
import media.ake.showfun.model.VideoEpisode

/**
 * episodeLoadMoreCall receives the first episode number, the last episode number (inclusive) and
 * the header's adapter position.
 */
class VideoDetailInfoBinder(
    private val episodeLoadMoreCall: (Int, Int, Int) -> Unit,
    private val episodeClick: (VideoInfo, VideoEpisode) -> Unit
) : ItemViewBinder<VideoDetailItem.Header, VideoDetailInfoBinder.VideoDetailInfoViewHolder>() {

    /**
     * Full bind: the row fills the parent's height when the header is full-span and wraps its
     * content otherwise.
     */
    override fun onBindViewHolder(holder: VideoDetailInfoViewHolder, item: VideoDetailItem.Header) {
        val layoutParams = RecyclerView.LayoutParams(
            RecyclerView.LayoutParams.MATCH_PARENT,
            if (item.isFullSpan()) RecyclerView.LayoutParams.MATCH_PARENT else RecyclerView.LayoutParams.WRAP_CONTENT
        )
        holder.itemView.layoutParams = layoutParams
        holder.bind(item)
    }

    /**
     * Only the first LoadState payload is handled, and the method then returns, so later payloads
     * are skipped. An Int payload of 1 refreshes the episode list. Empty payloads fall back to the
     * full bind.
     */
    override fun onBindViewHolder(holder: VideoDetailInfoViewHolder, item: VideoDetailItem.Header, payloads: List<Any>) {
        if (payloads.isNotEmpty()) {
            for (newState in payloads) {
                if (newState is LoadState<*>) {
                    when (newState) {
                        is LoadState.Loading<*> -> holder.showLoading()
                        is LoadState.Error<*> -> holder.hideLoading()
                        is LoadState.Success<*> -> {
                            (newState.data as? VideoEpisodeResult)?.let {
                                holder.appendEpisodes(it.episodes)
                            }
                        }
                        else -> {}
                    }
                    return
                } else if (newState is Int && newState == 1) {
                    holder.notifyEpisodesChanged()
                }
            }
        } else {
            super.onBindViewHolder(holder, item, payloads)
        }
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): VideoDetailInfoViewHolder {
        return VideoDetailInfoViewHolder(inflater.inflate(R.layout.binder_video_detail_info_layout, parent, false))
    }
    /**
     * Stores the episode scroll position in the bound header before the holder is reused.
     */
    override fun onViewRecycled(holder: VideoDetailInfoViewHolder) {
        super.onViewRecycled(holder)
        holder.saveScrollPosition()
    }
    inner class VideoDetailInfoViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        private val cover: SimpleDraweeView = view.findViewById(R.id.detail_cover)
        private val blurCover: SimpleDraweeView = view.findViewById(R.id.detail_blur_cover)
        private val title: TextView = view.findViewById(R.id.detail_title)
        private val author: TextView = view.findViewById(R.id.detail_author)
        private val updateDesc: TextView = view.findViewById(R.id.detail_update_desc)
        private val hot: TextView = view.findViewById(R.id.detail_hot)
        private val like: TextView = view.findViewById(R.id.detail_like)
        private val intro: TextView = view.findViewById(R.id.detail_intro)
        private val episodeStatus: TextView = view.findViewById(R.id.detail_episode_status)
        private val episodeRecycler: RecyclerView = view.findViewById(R.id.detail_episode_recycler)
        private val itemSpacing = DisplayUtil.dpToPx(5f)
        /**
         * One adapter per holder. Its binders are registered again on every bind, so their
         * callbacks capture the current header.
         */
        private val episodeAdapter = ItemAdapter()
        /**
         * The most recently bound header. Scroll saving and episode appends write into it.
         */
        private var videoDetailInfo: VideoDetailItem.Header? = null

        fun bind(videoDetailInfo: VideoDetailItem.Header) {
            this.videoDetailInfo = videoDetailInfo
            cover.setImageURI(videoDetailInfo.getVideoInfo()?.getCover())
            // The blurred copy is requested only when there is a cover URI.
            if (!videoDetailInfo.getVideoInfo()?.getCover().isNullOrEmpty()) {
                val request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(videoDetailInfo.getVideoInfo()?.getCover()))
                    .setPostprocessor(IterativeBoxBlurPostProcessor(10)).build()
                blurCover.setImageRequest(request)
            }
            title.text = videoDetailInfo.getVideoInfo()?.getTitle()
            author.text = videoDetailInfo.getVideoInfo()?.getAuthor()
            updateDesc.text = videoDetailInfo.getVideoInfo()?.getUpdateDesc()
            // A missing count is formatted as 0.
            hot.text = CountFormatter.format(videoDetailInfo.getVideoInfo()?.getHot() ?: 0L)
            like.text = CountFormatter.format(videoDetailInfo.getVideoInfo()?.getLike() ?: 0L)
            intro.text = videoDetailInfo.getVideoInfo()?.getIntro()
            episodeStatus.text = videoDetailInfo.getVideoInfo()?.getEpisodeStatus()
            episodeAdapter.register(
                VideoEpisode::class, VideoEpisodeBinder {
                    // Clicks are dropped when the header has no VideoInfo.
                    videoDetailInfo.getVideoInfo()?.let { videoInfo -> episodeClick.invoke(videoInfo, it) }
                }
            )
            episodeAdapter.register(LoadingItem::class, LoadingBinder())
            // Retry from the load-more row always asks for 20 episodes. Example: last episode 39
            // requests 40..59, with no cap at the episode count.
            episodeAdapter.register(LoadMoreItem::class, LoadMoreBinder {
                episodeAdapter.hideLoadingState()
                val episodeNum = getNextEpisodeIndex()
                episodeLoadMoreCall.invoke(episodeNum, episodeNum + 20 - 1, adapterPosition)
            })
            episodeRecycler.layoutManager = LinearLayoutManager(itemView.context, RecyclerView.HORIZONTAL, false)
            episodeRecycler.adapter = episodeAdapter
            // The RecyclerView keeps decorations across binds, so spacing is added only once.
            if (episodeRecycler.itemDecorationCount == 0) {
                episodeRecycler.addItemDecoration(object : RecyclerView.ItemDecoration() {
                    override fun getItemOffsets(
                        outRect: Rect,
                        view: View,
                        parent: RecyclerView,
                        state: RecyclerView.State
                    ) {
                        outRect.top = 0
                        outRect.bottom = 0
                        // Only episode items get horizontal spacing. Loading and load-more rows
                        // sit flush.
                        if (episodeAdapter.items[parent.getChildLayoutPosition(view)] is VideoEpisode) {
                            outRect.left = itemSpacing
                            outRect.right = itemSpacing
                        } else {
                            outRect.left = 0
                            outRect.right = 0
                        }
                    }
                })
            }
            // Drops listeners from earlier binds so a reused holder does not issue duplicate
            // requests.
            episodeRecycler.clearOnScrollListeners()
            episodeRecycler.addOnScrollListener(object : RecyclerScrollListener() {

                override fun onLoadMore() {
                    // The range is capped at the episode count. Example: last episode 39 and count
                    // 50 give start 40, end min(60, 50) = 50, and a request for 40..49.
                    if (episodeAdapter.canLoadMore && !episodeAdapter.isLoading) {
                        episodeAdapter.setLoading(true)
                        val startIndex = getNextEpisodeIndex()
                        var endIndex = startIndex + 20
                        val totalCount = videoDetailInfo.getVideoInfo()?.getEpisodeCount() ?: 0
                        if (endIndex > totalCount) {
                            endIndex = totalCount
                        }
                        episodeLoadMoreCall.invoke(startIndex, endIndex - 1, adapterPosition)
                    }
                }
            })
            // Resets the loading flag, then rebuilds the adapter from the header's stored
            // episodes, which already include any pages loaded earlier.
            episodeAdapter.setLoading(false)
            videoDetailInfo.getVideoInfo()?.getEpisodes()?.let {
                appendEpisodes(it, true)
            }
            (episodeRecycler.layoutManager as? LinearLayoutManager)?.scrollToPositionWithOffset(
                videoDetailInfo.getEpisodeIndex(),
                videoDetailInfo.getScrollOffset()
            )
        }

        /**
         * Treats each episode as 95dp wide to turn the total horizontal offset into an offset
         * within the first visible item. Example at 1px per dp: index 3 and offset 300 give 300 -
         * 285 = 15, stored as -15, so item 3 starts 15px left of the edge.
         */
        fun saveScrollPosition() {
            val lm = episodeRecycler.layoutManager
            var index = 0
            if (lm is LinearLayoutManager) {
                index = lm.findFirstVisibleItemPosition()
            }
            val offset = episodeRecycler.computeHorizontalScrollOffset()
            val realOffset = offset - DisplayUtil.dpToPx(95) * index
            videoDetailInfo?.apply {
                setEpisodeIndex(index)
                val offset =  -(realOffset)
                setScrollOffset(offset)
            }
        }

        fun showLoading() {
            episodeAdapter.setLoading(true)
            episodeAdapter.showLoadingState()
        }

        fun hideLoading() {
            episodeAdapter.hideLoadingState()
        }

        /**
         * With refresh, the adapter items are replaced by the given list, which is already the
         * header's own list. Otherwise the new episodes are also appended to the header's list so
         * getNextEpisodeIndex sees them, and the load-more state is reset.
         */
        fun appendEpisodes(episodes: List<VideoEpisode>?, refresh: Boolean = false) {
            episodeAdapter.setLoading(false)
            if (refresh) {
                episodeAdapter.items = emptyList()
            } else {
                if (!episodes.isNullOrEmpty()) {
                    videoDetailInfo?.getVideoInfo()?.getEpisodes()?.addAll(episodes)
                }
                episodeAdapter.resetLoadState()
            }
            if (!episodes.isNullOrEmpty()) {
                episodeAdapter.items += episodes
            }
            // Episode numbers are treated as zero-based. Example: with count 50, last number 49
            // ends paging, while 39 keeps it on.
            val lastEpisodeNum = videoDetailInfo?.getVideoInfo()?.getEpisodes()?.lastOrNull()?.episodeNum ?: 0
            val count = videoDetailInfo?.getVideoInfo()?.getEpisodeCount() ?: 0
            if (lastEpisodeNum < count - 1) {
                episodeAdapter.setHasMore(true)
            } else {
                episodeAdapter.setHasMore(false)
            }
            episodeAdapter.notifyDataSetChanged()
        }

        /**
         * Returns one past the last stored episode number, or 0 when there are no episodes.
         */
        private fun getNextEpisodeIndex(): Int {
            var episodeNum = 0
            val lastEpisode = videoDetailInfo?.getVideoInfo()?.getEpisodes()?.lastOrNull()
            if (lastEpisode != null) {
                episodeNum = lastEpisode.episodeNum + 1
            }
            return episodeNum
        }

        /**
         * Handles the Int payload 1, for when the episode items changed outside this holder.
         */
        fun notifyEpisodesChanged() {
            episodeAdapter.notifyDataSetChanged()
        }
    }
}
