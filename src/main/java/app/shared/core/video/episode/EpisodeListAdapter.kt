package app.shared.core.video.episode

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter
import app.common.core.video.unlock.listener.PlayStateListener
import app.shared.core.video.action.EpisodeDialogAction
import app.shared.core.video.episode.list.EpisodeSelectListener
import app.shared.core.video.player.PlaybackController
import media.ake.showfun.model.VideoEpisode
import media.ake.showfun.model.VideoInfo
import media.ake.showfun.video.episode.VideoEpisodeFragment
import media.ake.showfun.video.recommendPage.VideoRecommendPageFragment

/**
 * A video's episodes as pages (its loaded episodes, which its view model extends both ways): an
 * episode that ends moves on ([loadMore]), its playlist button opens the episode sheet. After the last
 * episode comes the page after the video ends (VideoRecommendPageFragment), under the id [END_PAGE_ID].
 */
class EpisodeListAdapter(
    private val videoInfo: VideoInfo,
    fragmentManager: FragmentManager,
    lifecycle: Lifecycle,
    private val loadMore: () -> Unit,
    private val onEpisodeSelected: (VideoEpisode?) -> Unit,
    private val episodeSelectListener: EpisodeSelectListener,
    private val onDialogData: (PlaybackController) -> Unit,
    private val collectChangedCallback: ((VideoInfo) -> Unit)?,
    private val extraCallback: ((VideoInfo) -> Unit)?,
    private val episodeDialogAction: EpisodeDialogAction
) : FragmentStateAdapter(fragmentManager, lifecycle) {
    private val episodes: List<VideoEpisode>
        get() = videoInfo.episodes

    private val playStateListener = object : PlayStateListener {
        override fun onPlayStateChanged(episode: VideoEpisode?, isPlaying: Boolean) {
            episodeSelectListener.onEpisodeSelected(episode, isPlaying)
        }
    }

    /** The last episode is loaded: the end page follows it. */
    private val hasEndPage: Boolean
        get() = episodes.isNotEmpty() && !videoInfo.hasNext()

    override fun getItemCount(): Int = episodes.size + if (hasEndPage) 1 else 0

    override fun getItemId(position: Int): Long =
        if (position == episodes.size) END_PAGE_ID else episodes[position].episodeNum.toLong()

    override fun containsItem(itemId: Long): Boolean =
        (itemId == END_PAGE_ID && hasEndPage) || episodes.any { it.episodeNum.toLong() == itemId }

    override fun createFragment(position: Int): Fragment = if (position == episodes.size) {
        VideoRecommendPageFragment.newInstance(videoInfo) { info -> info?.let { collectChangedCallback?.invoke(it) } }
    } else VideoEpisodeFragment.create(
        videoInfo, episodes[position], loadMore, onEpisodeSelected, playStateListener, onDialogData,
        collectChangedCallback, { info -> info?.let { extraCallback?.invoke(it) } }, episodeDialogAction
    )

    /** Whether the pager's row of [viewType] is its loading row. */
    fun isLoadMoreItem(viewType: Int): Boolean = viewType == 1

    fun initEpisodes(list: List<VideoEpisode>?) = notifyDataSetChanged()

    /** Earlier episodes came (at the front): the page on screen stays. */
    fun setEpisodes(list: List<VideoEpisode>?) = notifyItemRangeInserted(0, list?.size ?: 0)

    /** Later episodes came (at the end), and with the last of them the end page. */
    fun appendEpisodes(list: List<VideoEpisode>?) {
        val start = episodes.size - (list?.size ?: 0)
        notifyItemRangeInserted(start, itemCount - start)
    }

    companion object {
        /** The end page's item id (VideoInfoFragment closes the episode sheet on it). */
        const val END_PAGE_ID = 1000L
    }
}
