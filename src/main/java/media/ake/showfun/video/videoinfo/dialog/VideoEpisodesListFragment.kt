/*
 * Shows a video's episodes in a horizontal list, highlights the focused episode and asks the host
 * for more episodes when the list reaches or is pushed past either end. onCreate finds the
 * VideoInfo in VideoInfoRepository by the hash in the arguments, and onViewCreated builds the
 * adapter and list from it. After that, setCurrentEpisode and updatePlayState turn episode ids
 * into positions through findEpisodeIndex and send change payloads to the adapter. Callbacks and
 * the view model are set straight on the instance by newInstance. Pages loaded by the view model
 * come back through its episodes data and are prepended or appended according to their flags.
 */
package media.ake.showfun.video.videoinfo.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import media.ake.showfun.analytics.Analytics
import app.shared.base.store.VideoInfoRepository
import media.ake.showfun.model.VideoInfo
import media.ake.showfun.base.BaseFragment
import app.core.common.video.info.episodes.EpisodeItemDecoration
import app.core.common.video.info.episodes.EpisodesAdapter
import app.core.common.video.info.episodes.ScrollStateListener
import lib.report.source.ReportSource
import media.ake.showfun.model.VideoEpisode
import media.ake.showfun.video.R
import media.ake.showfun.video.videoinfo.VideoInfoViewModel

class VideoEpisodesListFragment : BaseFragment(), ReportSource {
    private var videoInfo: VideoInfo? = null
    private var currentEpisode: VideoEpisode? = null
    private var viewModel: VideoInfoViewModel? = null
    private lateinit var episodesAdapter: EpisodesAdapter
    private var onEpisodeClick: ((VideoEpisode) -> Unit)? = null
    /**
     * Both defaults are replaced by newInstance, which may set them to null, so callers invoke
     * them with ?.invoke.
     */
    private var isEpisodePlaying: ((VideoEpisode?) -> Boolean)? = { false }
    private var onFetch: ((Int) -> Unit)? = { }
    private val scrollListener = ScrollListener()

    fun setCurrentEpisode(episode: VideoEpisode?) {
        // Nothing happens unless the reference and the id both differ, so a different object with
        // the same id counts as the same episode.
        if (episode !== currentEpisode && episode?.id != currentEpisode?.id) {
            // The old position gets payload 0 to 0 and the new one 0 to 1, and updatePlayState
            // sends pairs whose first element is 1.
            findEpisodeIndex(currentEpisode?.id) { episodesAdapter.notifyItemChanged(it, 0 to 0) }
            findEpisodeIndex(episode?.id) {
                episodesAdapter.notifyItemChanged(it, 0 to 1)
                // Must run only after onViewCreated, because episodesAdapter is lateinit and
                // requireView throws before the view exists.
                requireView().findViewById<RecyclerView>(R.id.recycler).scrollToPosition(it)
            }
            this.currentEpisode = episode
            episodesAdapter.updateCurrentEpisode(episode)
        }
    }

    fun updatePlayState(episode: VideoEpisode?, playing: Boolean) {
        // Only the current episode is updated, matched by equals and by id, and other episodes are
        // ignored.
        if (episode == currentEpisode && episode?.id == currentEpisode?.id) {
            findEpisodeIndex(currentEpisode?.id) { episodesAdapter.notifyItemChanged(it, 1 to if (playing) 1 else 0) }
        }
    }

    /**
     * run is skipped only when videoInfo or its episodes are null, and it gets -1 when no episode
     * has the id. The search covers videoInfo.episodes, not the adapter's list.
     */
    fun findEpisodeIndex(episodeId: String?, run: (Int) -> Unit) {
        videoInfo?.episodes?.let { episodes ->
            val index = episodes.indexOfFirst { it.id == episodeId }
            run(index)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val videoId = arguments?.getString("video_id")
        // The hash is the key that newInstance stored, and it is the only way the VideoInfo
        // reaches this fragment.
        val cacheHash = arguments?.getInt("video_hash")
        videoInfo = VideoInfoRepository.findByHash(cacheHash)
        // A focus episode is chosen only if the cached video's id matches the one in the
        // arguments. Otherwise currentEpisode stays null.
        if (videoInfo != null && videoId == videoInfo?.videoId) {
            val episodeId = arguments?.getString("episode_id")
            currentEpisode = videoInfo?.episodes?.find { it.id == episodeId }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.layout_fragment_video_episodes_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        episodesAdapter = EpisodesAdapter(
            initialFocus = currentEpisode,
            source = videoInfo?.episodes,
            onItemClick = {
                Analytics.report(
                    "video_episode_list.item.0",
                    bundleOf(
                        "video_id" to videoInfo?.videoId,
                        "episode_id" to it.id,
                        "episode_index" to it.episodeNum,
                    )
                )
                onEpisodeClick?.invoke(it)
            },
            isEpisodePlaying = isEpisodePlaying,
        )
        view.findViewById<RecyclerView>(R.id.recycler).apply {
            layoutManager = object : LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false) {
                // Scrolling past either end requests more episodes in that direction.
                override fun scrollHorizontallyBy(dx: Int, recycler: RecyclerView.Recycler?, state: RecyclerView.State?): Int {
                    val scrolled = super.scrollHorizontallyBy(dx, recycler, state)
                    // Example: dx = 30 with only 10 pixels left to scroll gives 20, which fetches
                    // later episodes (1). dx = -30 with 10 scrolled back gives -20, which fetches
                    // earlier ones (0).
                    val unscrolledX = dx - scrolled
                    if (unscrolledX > 0) {
                        onFetch?.invoke(1)
                    } else if (unscrolledX < 0) {
                        onFetch?.invoke(0)
                    }
                    return scrolled
                }
            }
            addItemDecoration(EpisodeItemDecoration())
            adapter = episodesAdapter
            addOnScrollListener(scrollListener)
            findEpisodeIndex(currentEpisode?.id) {
                scrollToPosition(it)
                // Passes 0, which equals RecyclerView.SCROLL_STATE_IDLE, right after the first
                // jump, so the end checks can run before the user touches the list.
                this@VideoEpisodesListFragment.scrollListener.onScrollStateChanged(this@apply, 0)
            }
        }
        // With no view model, no further pages arrive. If both flags are set, the same list is
        // prepended and appended.
        viewModel?.episodes?.observe(viewLifecycleOwner) {
            if (it.first.loadingBefore) {
                episodesAdapter.prependEpisodes(it.second)
            }
            if (it.first.loadingNext) {
                episodesAdapter.appendEpisodes(it.second)
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Names this screen for analytics reporting, and getReportBundle adds the video id.
     */
    override fun getSpmId(): String = Analytics.SpmIdFormatter.format("video_episode_list.0.0")

    override fun getReportBundle(): Bundle = bundleOf("video_id" to videoInfo?.videoId)

    companion object {
        fun newInstance(
            videoInfo: VideoInfo?,
            focusEpisode: VideoEpisode?,
            viewModel: VideoInfoViewModel?,
            onEpisodeClick: ((VideoEpisode) -> Unit)?,
            isEpisodePlaying: ((VideoEpisode?) -> Boolean)?,
            onFetch: ((Int) -> Unit)?,
        ): Fragment {
            return VideoEpisodesListFragment().apply {
                arguments = bundleOf(
                    "video_id" to videoInfo?.videoId,
                    "video_hash" to videoInfo?.hashCode(),
                    "episode_id" to focusEpisode?.id,
                )
                this.viewModel = viewModel
                this.onEpisodeClick = onEpisodeClick
                this.isEpisodePlaying = isEpisodePlaying
                this.onFetch = onFetch
            }
        }
    }

    /**
     * Looks up the list through the fragment's current view, so it does nothing once that view is
     * gone.
     */
    private inner class ScrollListener : ScrollStateListener() {
        override fun onScrollStateChanged(state: Int) {
            when (state) {
                // The fetch direction comes from the list position: at the start earlier episodes
                // (0) are fetched, at the end later ones (1).
                RecyclerView.SCROLL_STATE_DRAGGING,
                RecyclerView.SCROLL_STATE_IDLE -> this@VideoEpisodesListFragment.view
                    ?.findViewById<RecyclerView>(R.id.recycler)?.let { recycler ->
                        if (!recycler.canScrollHorizontally(-1)) onFetch?.invoke(0)
                        // The two checks are independent, so a list too short to scroll either way
                        // requests both directions at once.
                        if (!recycler.canScrollHorizontally(1)) onFetch?.invoke(1)
                    }
            }
        }
    }
}
