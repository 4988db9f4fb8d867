/*
 * Shows one video's episodes as swipeable pages in a ViewPager2, with an episode-list dialog and
 * on-demand loading of earlier and later episodes. createInstance caches the VideoInfo in
 * VideoInfoRepository and sets the callbacks. onCreate then finds that VideoInfo again by its hash
 * and, when no episode index was given, merges in the stored watch history. onViewCreated builds
 * the paging adapter, feeds view-model LiveData into it and picks the starting page. Page-change
 * callbacks call fetchBefore/fetchNext and report swipes to Analytics. The dialog is found by one
 * fixed tag, closed in onPause and reopened in onResume.
 */
package media.ake.showfun.video.videoinfo

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager2.widget.ViewPager2
import app.common.core.account.AccountListener
import media.ake.showfun.base.BaseFragment
import app.shared.base.store.VideoInfoRepository
import media.ake.showfun.model.VideoInfo
import app.shared.core.video.action.EpisodeDialogAction
import media.ake.showfun.video.loading.PageWithLoadingAdapterBuilder as AdapterBuilder
import app.shared.core.video.episode.EpisodeListAdapter
import app.shared.core.video.episode.list.EpisodeListContract
import app.shared.core.video.episode.list.EpisodeSelectListener
import extensions.findFragmentManager as safeChildFragmentManager
import app.shared.core.video.pager.PageTransformer
import media.ake.showfun.video.utils.PagerHelper
import app.shared.core.video.player.PlaybackController
import media.ake.showfun.common.state.LoadState
import media.ake.showfun.analytics.Analytics
import kotlinx.coroutines.runBlocking
import lib.log.core.Logger
import media.ake.showfun.db.AppDatabase
import media.ake.showfun.manager.AccountManager
import media.ake.showfun.model.VideoEpisode
import media.ake.showfun.video.R
import media.ake.showfun.video.loading.PageWithLoadingAdapter
import media.ake.showfun.video.videoinfo.dialog.EpisodesListDialogFragment

class VideoInfoFragment : BaseFragment() {
    private var videoInfo: VideoInfo? = null
    private var episodeId: String = ""
    /**
     * Built from videoInfo!!, so the first access must come after onCreate has set videoInfo; if
     * it is still null, that access throws.
     */
    private val viewModel: VideoInfoViewModel by lazy {
        val factory = VideoInfoViewModel.FACTORY
        ViewModelProvider(viewModelStore, factory(videoInfo!!)).get(VideoInfoViewModel::class.java)
    }

    /**
     * Gives the list index of the episode whose episodeNum equals the "episode_index" argument.
     * For example, episodes numbered 3, 4, 5 and an argument of 4 give 1. It is -1 when nothing
     * matches or there are no arguments or episodes.
     */
    private val startEpisodePosition: Int by lazy {
        arguments?.run {
            videoInfo?.episodes?.indexOfFirst { p ->
                p.episodeNum == getInt("episode_index")
            }
        } ?: -1
    }
    /**
     * Gives the index of the history episode whose id onCreate stored in episodeId, or -1. Because
     * it is lazy, it must first be read after onCreate.
     */
    private val recordEpisodePosition: Int by lazy {
        videoInfo?.episodes?.indexOfFirst { p ->
            p.id == episodeId
        } ?: -1
    }
    /**
     * These callbacks are held in fields, not in arguments, and only createInstance sets them. A
     * fragment rebuilt through the default constructor has them null.
     */
    private var loadingCallback: ((Boolean) -> Unit)? = null
    private var pageChangedCallback: ((VideoInfo?) -> Unit)? = null
    private var collectChangedCallback: ((VideoInfo) -> Unit)? = null
    private var extraCallback: ((VideoInfo) -> Unit)? = null
    /**
     * Holds the last PlaybackController received from the adapter's onDialogData; it is handed to
     * each newly created dialog.
     */
    private var dialogData: PlaybackController? = null
    /**
     * Written in onPause and read in onResume to decide whether the dialog is reopened.
     */
    private var dialogWasShowing: Boolean = false


    /**
     * This object is also passed to the adapter. It remembers the last episode shown so that
     * restore can reopen the dialog on it.
     */
    private val episodeDialogAction = object : EpisodeDialogAction {

        private var episode: VideoEpisode? = null

        override fun isShowing(): Boolean {
            val fragment =
                safeChildFragmentManager()?.findFragmentByTag("EPISODE_LIST_DIALOG_TAG")
            // True only when the tagged fragment implements EpisodeListContract and this fragment
            // is still added.
            return fragment is EpisodeListContract && isAdded
        }

        fun restore() {
            // Does nothing until show has been called with a non-null episode.
            episode?.let { show(it) }
        }

        fun show(episode: VideoEpisode?) {
            this.episode = episode
            // Turns the loading state on before the dialog is built; the first lambda passed below
            // turns it off again.
            loadingCallback?.invoke(true)
            val dialog = EpisodesListDialogFragment.newInstance(
                videoInfo,
                episode,
                viewModel,
                dialogData,
                { loadingCallback?.invoke(false) },
                { episode ->
                    videoInfo?.episodes?.let { episodes ->
                        val position = episodes.indexOfFirst { it.id == episode.id }
                        // Jumps the pager to the chosen episode's index in the loaded list,
                        // without animation.
                        requireView().findViewById<ViewPager2>(R.id.episode_list_pager)
                            .setCurrentItem(position, false)
                    }
                },
                { type ->
                    when (type) {
                        // Type 0 asks for earlier episodes and 1 for later ones; any other value
                        // is ignored.
                        0 -> fetchBefore()
                        1 -> fetchNext()
                        else -> {
                        }
                    }
                }
            )
            // Uses the same tag that isShowing, dismiss and the adapter listeners look up.
            dialog.show(
                childFragmentManager,
                "EPISODE_LIST_DIALOG_TAG"
            )
        }

        override fun dismiss() {
            val dialog = safeChildFragmentManager()
                ?.findFragmentByTag("EPISODE_LIST_DIALOG_TAG") as? DialogFragment
            // dismissAllowingStateLoss does not throw when the fragment manager has already saved
            // its state, so this can run from onPause.
            dialog?.dismissAllowingStateLoss()
        }
    }
    private val accountListener = object : AccountListener {
        override fun onLoginStatusChanged(isLoggedIn: Boolean) {
            if (!isLoggedIn) {
                // On logout the held VideoInfo's collectStatus is reset to 0; a login leaves it
                // unchanged.
                videoInfo?.collectStatus = 0
            }
        }
    }

    companion object {

        /**
         * The arguments carry only the id, the hash and the index, and onCreate recovers the
         * VideoInfo from the repository by that hash. An index below 0 makes onCreate use the
         * watch history.
         */
        fun createInstance(
            videoInfo: VideoInfo,
            index: Int,
            loadingCallback: ((Boolean) -> Unit)?,
            pageChangedCallback: ((VideoInfo?) -> Unit),
            collectChangedCallback: ((VideoInfo) -> Unit),
            extraCallback: ((VideoInfo) -> Unit)?
        ): Fragment {
            VideoInfoRepository.cacheVideoInfo(videoInfo)
            val fragment = VideoInfoFragment()
            fragment.arguments = bundleOf(
                "video_id" to videoInfo.id,
                "video_hash" to videoInfo.hashCode(),
                "episode_index" to index
            )
            fragment.loadingCallback = loadingCallback
            fragment.pageChangedCallback = pageChangedCallback
            fragment.collectChangedCallback = collectChangedCallback
            fragment.extraCallback = extraCallback
            return fragment
        }

    }

    private lateinit var adapter: PageWithLoadingAdapter<EpisodeListAdapter>
    /**
     * Runs only if action returns true and hasPrevious holds. It asks for the episode number just
     * below the first loaded one: first loaded 5 asks for 4, and an empty list asks for -1.
     */
    private fun fetchBefore(action: () -> Boolean = { true }) {
        if (action()) {
            val data = videoInfo ?: return
            if (data.hasPrevious()) {
                viewModel.getVideoEpisodesBefore(
                    data,
                    (data.episodes?.firstOrNull()?.episodeNum ?: 0) - 1
                )
            }
        }
    }

    /**
     * The mirror of fetchBefore. Last loaded 7 asks for 8, and an empty list asks for 1.
     */
    private fun fetchNext(action: () -> Boolean = { true }) {
        if (action()) {
            val data = videoInfo ?: return
            if (data.hasNext()) {
                viewModel.getVideoEpisodesNext(data, (data.episodes?.lastOrNull()?.episodeNum ?: 0) + 1)
            }
        }
    }

    private fun createVideoArguments() = bundleOf(
        "video_id" to (videoInfo?.id)
    )

    /**
     * The first matching state wins: loading in either direction shows the end loading item, and a
     * finished state ends it.
     */
    private fun handleAction(action: LoadState) {
        when {
            action.isLoadingNext() -> adapter.loadingMore(true)
            action.isLoadingPrevious() -> adapter.loadingMore(true)
            action.isFinished() -> adapter.loadingFinish(true)
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Added here and removed in onDestroy, so the listener lasts from activity creation to
        // destruction.
        AccountManager.addListener(accountListener)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Returns null when nothing was cached for this hash; videoInfo then stays null.
        val data =
            VideoInfoRepository.findByHash(arguments?.getInt("video_hash"))
        data?.let {
            // History is used only when the index is negative. A missing key reads as 0 through
            // getInt and so skips this step; missing arguments read as -1.
            if ((arguments?.getInt("episode_index") ?: -1) < 0) {//DB
                // runBlocking waits on the calling thread for the query, so videoInfo is complete
                // when onCreate returns.
                val history =  runBlocking { AppDatabase.getDatabase(requireContext()).getVideoHistoryDao().getHistory(it.id) }
                if (history != null) {
                    episodeId = history.id ?: ""
                    // The history episode is looked up by id; null when it is not in the loaded
                    // list.
                    val info = data.episodes?.firstOrNull { e -> e.id == history.id }
                    if (info != null) {
                        // Copies the saved playback position into the loaded episode, using 0 when
                        // the history has none.
                        info?.playerInfo?.currentPos = history.playerInfo?.currentPos ?: 0L
                    } else {
                        // if episodes not contains history episode, replace episodes with history
                        if (data.episodes == null) {
                            data.episodes = arrayListOf()
                        }
                        // The list is cut down to the history episode alone, so the pager starts
                        // with one page and neighbours are fetched from there.
                        data.episodes?.clear()
                        data.episodes?.add(history)
                    }
                }
            }
        }
        // Assigned even when null; later code guards with ?. except for the !! uses.
        videoInfo = data
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(
            R.layout.layout_fragment_video_info,
            container,
            false
        )
    }

    override fun onDestroy() {
        super.onDestroy()
        AccountManager.removeListener(accountListener)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Finds the child fragment of the current page by "f" plus its item id and passes the
        // hidden state on to it.
        val fragment = childFragmentManager.findFragmentByTag(
            "f${adapter.getOriginalAdapter().getItemId(
                requireView().findViewById<ViewPager2>(R.id.episode_list_pager).currentItem
            )}"
        )
        fragment?.onHiddenChanged(hidden)
        Logger.tag("video_episode").log("onHiddenChanged $hidden | $fragment")
    }

    override fun onPause() {
        super.onPause()
        // Records the state before dismissing, because dismissing makes isShowing false.
        dialogWasShowing = episodeDialogAction.isShowing()
        if (dialogWasShowing) {
            episodeDialogAction.dismiss()
        }
    }

    override fun onResume() {
        super.onResume()
        // Reports this page's VideoInfo to the host each time the fragment resumes.
        pageChangedCallback?.invoke(videoInfo)
        if (dialogWasShowing) {
            episodeDialogAction.restore()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Refresh states from the view model are wrapped in a LoadState so they go through the
        // same handleAction.
        viewModel.loadState.observe(viewLifecycleOwner, { action ->
            handleAction(LoadState(refreshState = action))
        })
        // A refresh replaces the adapter's episodes and an append adds to them; either way the
        // state then updates the loading item.
        viewModel.episodes.observe(viewLifecycleOwner, { (state, list) ->
            if (state.isRefresh()) {
                adapter.getOriginalAdapter().setEpisodes(list)
            }
            if (state.isAppend()) {
                adapter.getOriginalAdapter().appendEpisodes(list)
            }
            handleAction(state)
        })

        val viewPagerId = R.id.episode_list_pager
        requireView().findViewById<ViewPager2>(viewPagerId).setPageTransformer(PageTransformer())
        // The builder wraps EpisodeListAdapter in a PageWithLoadingAdapter that can show a loading
        // layout at the end.
        val builder = AdapterBuilder<EpisodeListAdapter>()
        builder.setAdapter(
            EpisodeListAdapter(videoInfo!!,
                childFragmentManager,
                lifecycle,
                loadMore = {
                    val pager = requireView().findViewById<ViewPager2>(viewPagerId)
                    val position = pager.currentItem
                    if (position != adapter.itemCount - 1
                        && adapter.getOriginalAdapter().isLoadMoreItem(
                            adapter.getItemViewType(
                                position + 1
                            )
                        )
                    ) {
                        // Moves on only when a next item exists and is a load-more item. For
                        // example, at position 3 of 5 items it moves to 4 if item 4 is that type.
                        pager.setCurrentItem(position + 1, true)
                    }
                },
                onEpisodeSelected = {
                    episodeDialogAction.show(it)
                },
                episodeSelectListener = object : EpisodeSelectListener {
                    // Passes the play state to the open dialog, if there is one.
                    override fun onEpisodeSelected(episode: VideoEpisode?, isLocalData: Boolean) {
                        (
                                safeChildFragmentManager()?.findFragmentByTag("EPISODE_LIST_DIALOG_TAG")
                                        as? EpisodeListContract
                                )?.updatePlayState(episode, isLocalData)
                    }

                },
                onDialogData = {
                    dialogData = it
                    (
                        safeChildFragmentManager()?.findFragmentByTag("EPISODE_LIST_DIALOG_TAG")
                                    as? EpisodeListContract
                            )?.setPlayOperation(dialogData)
                },
                collectChangedCallback=collectChangedCallback,
                extraCallback = extraCallback,
                episodeDialogAction=episodeDialogAction
            )
        )
        builder.setEndEnabled(true)
        builder.setLoadingLayout(R.layout.layout_item_episode_list_loading)
        // adapter is lateinit, so handleAction and onHiddenChanged must not run before this
        // assignment.
        adapter = builder.build()
        requireView().findViewById<ViewPager2>(viewPagerId)?.let { pager -> PagerHelper.setup(pager) }
        requireView().findViewById<ViewPager2>(viewPagerId)?.apply {
            adapter = this@VideoInfoFragment.adapter
        }

        requireView().findViewById<ViewPager2>(viewPagerId)?.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback(){
            var dragged = false
            var lastPosition = 0
            override fun onPageScrollStateChanged(state: Int)
            {
                super.onPageScrollStateChanged(state)
                // Only a user drag reaches SCROLL_STATE_DRAGGING; setCurrentItem calls do not, so
                // dragged tells a swipe apart from a programmatic page change.
                if (state == ViewPager2.SCROLL_STATE_DRAGGING) {
                    dragged = true
                }
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels)
                // While scrolling, later episodes are requested whenever the following item has
                // view type 1.
                if (adapter.getItemViewType(position+1) == 1) {
                    fetchNext()
                }

            }

            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                videoInfo?.let {
                    // Earlier episodes are fetched only on the first page. Later ones are fetched
                    // on the first page or the second-to-last item, which is page 4 when itemCount
                    // is 6.
                    fetchBefore {
                        position == 0
                    }
                    fetchNext {
                        position == adapter.itemCount - 2
                                || position == 0
                    }
                    // Only positions inside the loaded episode list update the dialog's current
                    // episode.
                    if (position <= (it.episodes?.size?.minus(1) ?: 0)) {
                        (
                                safeChildFragmentManager()?.findFragmentByTag("EPISODE_LIST_DIALOG_TAG")
                                        as? EpisodeListContract
                                )?.setCurrentEpisode(
                                it.episodes?.get(position)
                        )
                    }
                    // A page whose item id is 1000 closes the dialog.
                    if (adapter.getItemId(position) == 1000L) {
                        episodeDialogAction.dismiss()
                    }
                }
                // Only page changes after a user drag are reported. lastPosition follows every
                // page change, so a report starts from the page actually shown.
                if (dragged){
                    if (lastPosition!=position){
                        if (lastPosition<position){
                            // A forward move is reported as next_episode and a backward one as
                            // previous_episode, both with the id of the episode being left. Any
                            // exception from the lookup leaves the id out.
                            Analytics.report("video_episode.next_episode.0",createVideoArguments().apply {
                                videoInfo?.let {
                                    try {
                                        putString("episode_id", it.episodes?.get(lastPosition)?.id)
                                    } catch (e: Exception) {
                                    }
                                }
                            })
                        }else{
                            Analytics.report("video_episode.previous_episode.0",createVideoArguments().apply {
                                videoInfo?.let {
                                    try {
                                        putString("episode_id", it.episodes?.get(lastPosition)?.id)
                                    } catch (e: Exception) {
                                    }
                                }
                            })
                        }
                        lastPosition=position
                        // Clearing the flag means a later programmatic page change is not
                        // reported.
                        dragged=false
                    }
                }
                lastPosition=position
            }
        })
        adapter.getOriginalAdapter().let { episodeAdapter ->
            episodeAdapter.initEpisodes(videoInfo?.episodes)
            // Starts on the requested episode, otherwise the history episode, otherwise page 0. A
            // result of index 0 is handled the same as no match.
            requireView().findViewById<ViewPager2>(viewPagerId)?.setCurrentItem(
                if (startEpisodePosition > 0) {
                    startEpisodePosition
                } else if (recordEpisodePosition > 0) {
                    recordEpisodePosition
                } else {
                    0
                }, false
            )
        }

        videoInfo?.let {
            // For example, episodeCount 10 with episode 6 as the last loaded gives 6 < 9, so the
            // end loading item is shown straight away.
            if ((it.episodes?.lastOrNull()?.episodeNum
                    ?: 0) < (it.episodeCount - 1)
            ) {
                adapter.loadingMore(true)
            }
        }
    }
}
