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

/**
 * A video's episodes as pages (its loaded episodes, which its view model extends both ways): an
 * episode that ends moves on ([loadMore]), its playlist button opens the episode sheet.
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

    override fun getItemCount(): Int = episodes.size

    override fun getItemId(position: Int): Long = episodes[position].episodeNum.toLong()

    override fun containsItem(itemId: Long): Boolean = episodes.any { it.episodeNum.toLong() == itemId }

    override fun createFragment(position: Int): Fragment = VideoEpisodeFragment.create(
        videoInfo, episodes[position], loadMore, onEpisodeSelected, playStateListener, onDialogData,
        collectChangedCallback, { info -> info?.let { extraCallback?.invoke(it) } }, episodeDialogAction
    )

    /** Whether the pager's row of [viewType] is its loading row. */
    fun isLoadMoreItem(viewType: Int): Boolean = viewType == 1

    fun initEpisodes(list: List<VideoEpisode>?) = notifyDataSetChanged()

    /** Earlier episodes came (at the front): the page on screen stays. */
    fun setEpisodes(list: List<VideoEpisode>?) = notifyItemRangeInserted(0, list?.size ?: 0)

    /** Later episodes came (at the end). */
    fun appendEpisodes(list: List<VideoEpisode>?) {
        val added = list?.size ?: 0
        notifyItemRangeInserted(itemCount - added, added)
    }
}
