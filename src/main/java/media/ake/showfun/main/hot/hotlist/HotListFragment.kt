/*
 * Shows a paged, pull-to-refresh grid of hot-list cards for the list id passed in the arguments,
 * and exposes the cards that carry a video to the player through a VideoDataProvider. Pages arrive
 * from HotListViewModel as LoadState values. listObserver appends each successful page to items,
 * which is also the adapter's list, and copies the page's videos into videoListProvider, so both
 * lists grow in the same order. refreshList resets page, items and the provider before it requests
 * page 0, while loadPage requests the current page, and page only advances on Success. Card clicks
 * open either a link or the player. Collect results and EventBus events change collectStatus on
 * the VideoInfo objects held by the cards and then notify the affected rows.
 */
package media.ake.showfun.main.hot.hotlist

import android.content.Context
import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.drakeet.multitype.MultiTypeAdapter
import base.common.route.Navigator
import lib.log.core.Logger
import lib.report.source.ReportSource
import com.bravovio.router.annotation.Router
import com.bravovio.router.annotation.Routers
import java.util.ArrayList
import media.ake.showfun.analytics.Analytics
import media.ake.showfun.event.VideoInfoChangedEvent
import media.ake.showfun.main.R
import media.ake.showfun.main.hot.hotlist.binder.BannerCardBinder
import media.ake.showfun.main.hot.hotlist.binder.LeftImageRightDescriptionCardBinder
import media.ake.showfun.main.hot.hotlist.binder.OneColumnCardBinder
import media.ake.showfun.main.hot.hotlist.binder.ThreeColumnCardBinder
import media.ake.showfun.main.hot.hotlist.binder.TitleCardBinder
import media.ake.showfun.main.hot.hotlist.binder.TwoColumnCardBinder
import media.ake.showfun.main.hot.hotlist.model.HotCard
import media.ake.showfun.main.navigation.TabFragmentFactory
import media.ake.showfun.manager.AccountManager
import common.lib.core.util.DisplayUtil
import media.ake.showfun.list.ItemAdapter
import media.ake.showfun.list.showEmpty
import media.ake.showfun.list.showError
import media.ake.showfun.list.showLoaded
import media.ake.showfun.list.showLoading
import media.ake.showfun.list.showLoadingMore
import media.ake.showfun.list.showNoMore
import media.ake.showfun.list.showRetry
import media.ake.showfun.model.VideoInfo
import media.ake.showfun.playlist.VideoDataProvider
import media.ake.showfun.recycler.GridSpanSizeLookup
import media.ake.showfun.recycler.LoadState
import media.ake.showfun.recycler.RecyclerScrollListener
import media.ake.showfun.util.exhaustive
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Declares the scheme, host and path under which the router library can open this fragment.
 */
@Routers(
        desc = "ShowFun 热门列表页",
        routers = [
            Router(scheme = "showfun", host = "app", path = "/main/hot/list")
        ]
)
/**
 * As a ReportSource the page exposes an id/title bundle and an spm id; the same bundle is the
 * starting point of every click report below.
 */
class HotListFragment : Fragment(), ReportSource {
    /**
     * Read from the "id" argument on first access and then cached; a missing bundle or key yields
     * an empty string. This value is sent both to getHotList and to every report.
     */
    private val fragmentId: String by lazy {
        arguments?.getString("id", "") ?: ""
    }
    /**
     * Read lazily like fragmentId; it is only used in the report bundle.
     */
    private val fragmentTitle: String by lazy {
        arguments?.getString("title", "") ?: ""
    }

    /**
     * Assigned at the start of initViewModel. Collect clicks, refreshList and onDestroy all read
     * it, so they rely on onViewCreated having run first.
     */
    private lateinit var viewModel: HotListViewModel
    /**
     * items is the list handed to the adapter as its items and is changed in place. The
     * adapter must be notified after every change.
     */
    private val items = ArrayList<Any>()
    /**
     * Shared by the RecyclerView, the scroll listener and videoListProvider. Its retry callback
     * restarts the whole list through refreshList. Its load-more callback goes through loadPage,
     * whose canLoadNext check still decides whether a request is sent.
     */
    private val adapter = ItemAdapter(
            onRetry = { refreshList() },
            onLoadMore = { loadPage() }
    )

    /**
     * sideSpacing is the outer left or right margin of every card; gapSpacing is the total
     * horizontal gap between cells that share a grid row.
     */
    private val sideSpacing = DisplayUtil.dp(16f)
    private val gapSpacing = DisplayUtil.dp(8f)
    /**
     * The three vertical gaps are picked from the item before a card: middleSpacing after a title,
     * mediumSpacing between cards of the same kind (and between banners), bigSpacing otherwise.
     */
    private val middleSpacing = DisplayUtil.dp(12f)
    private val bigSpacing = DisplayUtil.dp(32f)
    private val mediumSpacing = DisplayUtil.dp(20f)

    /**
     * 视频列表容器
     */
    private val videoListProvider = object : VideoDataProvider() {
        // Holds the videos of the loaded cards in list order, skipping titles, banners and cards
        // whose video is null. A position here therefore usually differs from the card's position
        // in items. For example, items [Title, Two, Two] give videos [v0, v1] at 0 and 1, while
        // those cards sit at 1 and 2.
        private val videos = ArrayList<VideoInfo>()
        // Returns the video of the last clicked card. currentVideo is only set by the card click
        // handlers, so a read before any click throws through the !!.
        override val currentVideoInfo: VideoInfo
            get() = currentVideo!!

        // Delegates to the adapter, so the player follows the same setting as the list.
        override val isAutoPlayEnabled: Boolean
            get() = adapter.isAutoPlayEnabled

        // Reflects the last setCanLoadMore value, which listObserver sets from Success.hasMore and
        // clears on NoMore and Empty.
        fun hasMore(): Boolean {
            return adapter.hasMore()
        }

        // A refresh request from the provider loads the next page through loadPage; it does not
        // restart from page 0. The new videos reach this provider through addVideos once Success
        // arrives.
        override fun onRefresh() {
            Logger.get("HotListFragment").debug("getNextPage")
            loadPage()
        }

        // Counts videos only, not cards, so it can be smaller than the number of items.
        override val itemCount: Int
            get() = videos.size

        // Any out-of-range position, negative ones included, returns null instead of throwing.
        override fun getVideoInfo(videoPosition: Int): VideoInfo? {
            if (videoPosition in videos.indices) {
                return videos[videoPosition]
            }
            return null
        }

        // Looks for the first card, among the four video card kinds, whose video equals videoInfo
        // by equals(), then scrolls the list to it. If nothing matches, the list stays where it
        // is.
        override fun scrollToVideo(videoInfo: VideoInfo) {
            Logger.get("HotListFragment").debug("videoInfo " + videoInfo.toString())
            // Returns without scrolling when the fragment currently has no view.
            val view = this@HotListFragment.view?.findViewById<RecyclerView>(R.id.recycler) ?: return
            // The index comes from items, the adapter's own list, so it is an adapter position
            // that scrollToPosition can use directly.
            for ((i, item) in items.withIndex()) {

                when (item) {
                    is HotCard.OneColumnCard -> {
                        // Returning on the first match means a later card holding the same video
                        // is never the target.
                        if (item.video == videoInfo) {
                            view.let {
                                scrollToPosition(it, i)
                            }
                            return
                        }
                    }
                    is HotCard.TwoColumnCard -> {
                        if (item.video == videoInfo) {
                            view.let {
                                scrollToPosition(it, i)
                            }
                            return
                        }
                    }
                    is HotCard.ThreeColumnCard -> {
                        if (item.video == videoInfo) {
                            view.let {
                                scrollToPosition(it, i)
                            }
                            return
                        }
                    }
                    is HotCard.LeftImageRightDescriptionCard -> {
                        if (item.video == videoInfo) {
                            view.let {
                                scrollToPosition(it, i)
                            }
                            return
                        }
                    }
                }
            }
        }

        /**
         * 清空列表
         */
        fun clearVideos() {
            // Only empties the local list and sends no range notification. refreshList pairs it
            // with clearing items and resetting page before it requests page 0 again.
            videos.clear()
        }

        /**
         * 更新视频列表
         */
        fun addVideos(data: ArrayList<HotCard>) {
            Logger.get("HotListFragment").debug("data  " + data.toString())
            // offset is the video count before this page. For example, with 10 videos and a page
            // of one Title plus 3 video cards, videos grows to 13 and notifyRangeInserted gets
            // (10, 3).
            val offset = itemCount
            data.forEach {
                // Only the four video card kinds contribute, and only when their video is
                // non-null.
                when (it) {
                    is HotCard.OneColumnCard -> {
                        it.video?.let { videoInfo ->
                            videos.add(videoInfo)
                        }
                    }
                    is HotCard.TwoColumnCard -> {
                        it.video?.let { videoInfo ->
                            videos.add(videoInfo)
                        }
                    }
                    is HotCard.ThreeColumnCard -> {
                        it.video?.let { videoInfo ->
                            videos.add(videoInfo)
                        }
                    }
                    is HotCard.LeftImageRightDescriptionCard -> {
                        it.video?.let { videoInfo ->
                            videos.add(videoInfo)
                        }
                    }
                    // Titles and banners carry no video.
                    else -> {}
                }
            }
            // Runs even when the page added no videos; the range length is then 0.
            notifyRangeInserted(offset, itemCount - offset)
        }
    }

    /**
     * Set when the target lies below the visible items. The scroll listener clears it at the next
     * scroll state change and calls scrollToPosition again with scrollTargetPosition.
     */
    private var pendingScroll = false      // 是否需要延迟滚动
    /**
     * Only meaningful while pendingScroll is true; each new scroll to a far-below target
     * overwrites it.
     */
    private var scrollTargetPosition = 0   // 目标滚动位置

    /**
     * Builds a fresh Bundle on every call, so each click handler can add video_id, action_url or
     * is_cancel without leaking into another report.
     */
    override fun getReportBundle(): Bundle {
        return Bundle().apply {
            putString("id", fragmentId)
            putString("title", fragmentTitle)
        }
    }

    /**
     * Passes the page key through Analytics.format; the login prompt below builds its own spm id
     * the same way.
     */
    override fun getSpmId(): String {
        return Analytics.format("hot_list.0.0")
    }

    /**
     * Brings the item at targetPosition to the top of the list, taking one of three paths
     * depending on where the item sits relative to the visible items.
     */
    private fun scrollToPosition(
            recyclerView: RecyclerView,
            targetPosition: Int
    ) {

        // The cast relies on initView having installed a GridLayoutManager; any other layout
        // manager throws here.
        val layoutManager = recyclerView.layoutManager as GridLayoutManager

        // With no visible items both positions are RecyclerView.NO_POSITION, which sends every
        // non-negative target to the last branch.
        val firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition()
        val lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition()

        when {
            // 如果目标项在当前可视范围的前面
            targetPosition <= firstVisibleItemPosition -> {
                // Jumps to the target without animation; this branch covers targets at or above
                // the first visible item.
                layoutManager.scrollToPosition(targetPosition)
            }

            // 如果目标项在当前可视范围内
            targetPosition <= lastVisibleItemPosition -> {
                // Child views are counted from the first visible item, so subtracting converts an
                // adapter position into a child index. For example, first visible 4 and target 6
                // read child 2.
                val targetView = recyclerView.getChildAt(
                        targetPosition - firstVisibleItemPosition
                )
                // The child's top edge, measured inside the RecyclerView, is how far the content
                // must move for the item to reach the top. A top of 350 scrolls down by 350, and a
                // partly hidden item with a negative top scrolls the list back up.
                val scrollY = targetView.top
                recyclerView.smoothScrollBy(0, scrollY)
            }

            // 如果目标项在当前可视范围的后面
            else -> {
                // When the target lies below the visible range, smoothScrollToPosition only brings
                // it into view at the bottom. The flag requests a second pass that aligns it to the
                // top.
                recyclerView.smoothScrollToPosition(targetPosition)
                // Stores the target so the scroll listener can run this method again with it. By
                // then the item is usually in view and takes the middle branch, which aligns it to
                // the top.
                scrollTargetPosition = targetPosition
                pendingScroll = true
            }
        }
    }

    /**
     * 当前视频
     */
    private var currentVideo: VideoInfo? = null
    /**
     * Registered with observeForever, so it can run while the fragment has no view; that is why
     * every view lookup here uses view?. The first when updates the adapter and the swipe layout,
     * and the second reports a load-state code to videoListProvider.
     */
    private val listObserver = Observer<LoadState<List<HotCard>>> {
        when (it) {
            is LoadState.Loading -> {
                // Shows the adapter's loading state; refresh and paging flags are left untouched.
                adapter.showLoading()
            }

            is LoadState.LoadingMore -> {
                // Only shows the loading-more row. The loading-more flag itself was already set by
                // loadPage before the request went out.
                adapter.showLoadingMore()
            }

            is LoadState.NoMore -> {
                // A later page came back empty: the list ends here.
                adapter.setCanLoadMore(false)
                // Clears the flag that loadPage set. The isLoadingMore guard would otherwise stay
                // up, although canLoadMore is now false anyway.
                adapter.setLoadingMore(false)
                adapter.showNoMore()
            }

            is LoadState.LoadMoreError -> {
                // canLoadMore and page are left unchanged, so the next loadPage requests the same
                // page again.
                adapter.setLoadingMore(false)
                adapter.showRetry()
            }

            is LoadState.Error -> {
                // A failed load ends a pull or full refresh: the spinner stops, refreshing is
                // released so refreshList can run again, and the swipe gesture is enabled again.
                // The loading-more flag is not cleared in this branch.
                view?.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh)?.isRefreshing =
                        false
                refreshing = false
                view?.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh)?.isEnabled = true
                // Shown in place of the list; items keep whatever was loaded before.
                adapter.showError()
            }

            is LoadState.Success -> {
                // Ends the refresh indicator whether this page came from a refresh or from paging.
                view?.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh)?.isRefreshing =
                        false

                // Releases the guard in refreshList so another refresh can start.
                refreshing = false

                view?.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh)?.isEnabled = true

                // hasMore from the response decides whether loadPage may request the next page.
                adapter.setCanLoadMore(it.hasMore)

                adapter.setLoadingMore(false)
                // page counts successful loads since the last refresh, so it always holds the
                // number of the next page to request. For example, refreshList requests page 0; on
                // success page becomes 1, and the next loadPage requests page 1.
                page++
                Logger.get("qx_ad").info(it.data)
                adapter.showLoaded()

                // 追加新数据到 items
                items.addAll(it.data)
                // Reassigns the same list object on every page, because items is cleared and
                // refilled in place rather than replaced.
                adapter.items = items
                // The last page also shows the end-of-list row, even though this Success carried
                // data.
                if (!it.hasMore) {
                    adapter.showNoMore()
                }
                // A full data-set change rather than a range insert, so the earlier rows are
                // rebound as well and their decorations are recomputed on the next layout.
                adapter.notifyDataSetChanged()
                // Runs after items already holds the page, so scrollToVideo can find the new cards
                // once the provider announces the new range. The copy into an ArrayList matches
                // the parameter type of addVideos.
                videoListProvider.addVideos(ArrayList(it.data))
            }

            is LoadState.Empty -> {
                // Ends the refresh in the same way as Error, and additionally switches paging off
                // before the empty state is shown.
                view?.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh)?.isRefreshing =
                        false
                refreshing = false
                view?.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh)?.isEnabled = true
                adapter.setCanLoadMore(false)
                adapter.setLoadingMore(false)
                adapter.showEmpty()
            }
        }.exhaustive

        // 更新 LoadState
        when (it) {
            is LoadState.LoadingMore -> videoListProvider.updateLoadState(1)
            is LoadState.LoadMoreError -> videoListProvider.updateLoadState(-1)
            is LoadState.Empty -> videoListProvider.updateLoadState(0)
            is LoadState.Success -> if (it.hasMore) {
                // Maps the state to the provider's numeric load state. LoadingMore and a Success
                // with more pages give 1; Empty and a final Success give 0; LoadMoreError gives
                // -1. Loading, NoMore and Error leave the provider's value unchanged.
                videoListProvider.updateLoadState(1)
            } else {
                videoListProvider.updateLoadState(0)
            }
            else -> {}
        }
    }

    /**
     * Hands TabFragmentFactory the video id together with videoListProvider itself. Callers set
     * currentVideo first, so currentVideoInfo is valid when the player reads it.
     */
    private fun openVideo(videoInfo: VideoInfo) {
        TabFragmentFactory.showVideo(requireContext(), videoInfo.id, videoListProvider)
    }

    /**
     * Registers one binder per HotCard kind. The four video card kinds share one click rule: a
     * non-empty actionUrl is reported with that url and opened by Navigator. Otherwise a card with
     * a video is reported with its id, stored as currentVideo and played. A card with neither does
     * nothing. Each kind reports under its own analytics key.
     */
    private fun initAdapter() {
        // The banner binder receives a bundle built once, at registration time.
        adapter.register(
                HotCard.BannerCard::class,
                BannerCardBinder(
                        reportBundle = getReportBundle()
                )
        )
        // Title cards are registered with no click callback.
        adapter.register(HotCard.TitleCard::class, TitleCardBinder())
        adapter.register(
                HotCard.OneColumnCard::class,
                OneColumnCardBinder(
                        onClickListener = { view ->
                            (view.tag as? HotCard.OneColumnCard)?.let { data ->
                                if (data.actionUrl.isNullOrEmpty()) {
                                    data.video?.let { videoInfo ->
                                        getReportBundle().apply {
                                            putString("video_id", videoInfo.id)
                                        }.let {
                                            Analytics.report(
                                                    "hot_list.single_banner_card.0",
                                                    it
                                            )
                                        }
                                        // Must be set before openVideo, because
                                        // videoListProvider.currentVideoInfo reads it with !!.
                                        currentVideo = videoInfo
                                        openVideo(videoInfo)
                                    }
                                } else {
                                    getReportBundle().apply {
                                        putString("action_url", data.actionUrl)
                                    }.let {
                                        Analytics.report("hot_list.single_banner_card.0", it)
                                    }
                                    // Links are opened with the clicked view's context; no video
                                    // is played and currentVideo keeps its old value.
                                    Navigator.open(view.context, data.actionUrl)
                                }
                            }
                        },
                )
        )
        adapter.register(
                HotCard.TwoColumnCard::class,
                TwoColumnCardBinder(
                        onClick = { view ->
                            (view.tag as? HotCard.TwoColumnCard)?.let { data ->
                                if (data.actionUrl.isNullOrEmpty()) {
                                    data.video?.let { videoInfo ->
                                        getReportBundle().apply {
                                            putString("video_id", videoInfo.id)
                                        }.let {
                                            Analytics.report(
                                                    "hot_list.middle_card.0",
                                                    it
                                            )
                                        }
                                        // Same order as the one-column card: currentVideo first,
                                        // then the player.
                                        currentVideo = videoInfo
                                        openVideo(videoInfo)
                                    }

                                } else {
                                    getReportBundle().apply {
                                        putString("action_url", data.actionUrl)
                                    }.let {
                                        Analytics.report("hot_list.middle_card.0", it)
                                    }
                                    Navigator.open(view.context, data.actionUrl)
                                }
                            }
                        }
                )
        )
        adapter.register(
                HotCard.ThreeColumnCard::class,
                ThreeColumnCardBinder(
                        onClick = { view ->
                            (view.tag as? HotCard.ThreeColumnCard)?.let { data ->
                                if (data.actionUrl.isNullOrEmpty()) {
                                    data.video?.let { videoInfo ->
                                        getReportBundle().apply {
                                            putString("video_id", videoInfo.id)
                                        }.let {
                                            Analytics.report(
                                                    "hot_list.small_card.0",
                                                    it
                                            )
                                        }
                                        // Same order as the one-column card: currentVideo first,
                                        // then the player.
                                        currentVideo = videoInfo
                                        openVideo(videoInfo)
                                    }

                                } else {
                                    getReportBundle().apply {
                                        putString("action_url", data.actionUrl)
                                    }.let {
                                        Analytics.report("hot_list.small_card.0", it)
                                    }
                                    Navigator.open(view.context, data.actionUrl)
                                }
                            }
                        }
                )
        )
        adapter.register(
                HotCard.LeftImageRightDescriptionCard::class,
                LeftImageRightDescriptionCardBinder(
                        onClick = { view ->
                            (view.tag as? HotCard.LeftImageRightDescriptionCard)?.let { data ->
                                if (data.actionUrl.isNullOrEmpty()) {
                                    data.video?.let { videoInfo ->
                                        getReportBundle().apply {
                                            putString("video_id", videoInfo.id)
                                        }.let {
                                            Analytics.report(
                                                    "hot_list.large_card.0",
                                                    it
                                            )
                                        }
                                        // Same order as the one-column card: currentVideo first,
                                        // then the player.
                                        currentVideo = videoInfo
                                        openVideo(videoInfo)
                                    }

                                } else {
                                    getReportBundle().apply {
                                        putString("action_url", data.actionUrl)
                                    }.let {
                                        Analytics.report("hot_list.large_card.0", it)
                                    }
                                    Navigator.open(view.context, data.actionUrl)
                                }
                            }
                        },
                        onCollect = { view ->
                            (view.tag as? HotCard.LeftImageRightDescriptionCard)?.let { data ->
                                if (AccountManager.isLoggedIn()) {
                                    // A logged-in tap toggles on the current isCollected value: a
                                    // collected video goes to cancelCollect with is_cancel true,
                                    // and any other video goes to collect with is_cancel false. A
                                    // null video or null id does nothing. The card changes only
                                    // once collectResult or cancelCollectResult is observed.
                                    if (data.video != null) {

                                        if (data.video!!.isCollected) {
                                            val videoId = data.video!!.id
                                            if (videoId != null) {
                                                getReportBundle().apply {
                                                    putString("video_id", videoId)
                                                    putBoolean("is_cancel", true)
                                                }.let {
                                                    Analytics.report(
                                                            "hot_list.large_card.collect_btn",
                                                            it
                                                    )
                                                }
                                                // The outcome is applied to the cards by the
                                                // cancelCollectResult observer in initViewModel.
                                                viewModel.cancelCollect(videoId, requireContext())
                                            }
                                        } else {
                                            val videoId = data.video!!.id
                                            if (videoId != null) {
                                                getReportBundle().apply {
                                                    putString("video_id", videoId)
                                                    putBoolean("is_cancel", false)
                                                }.let {
                                                    Analytics.report(
                                                            "hot_list.large_card.collect_btn",
                                                            it
                                                    )
                                                }
                                                // The outcome is applied to the cards by the
                                                // collectResult observer in initViewModel.
                                                viewModel.collect(videoId, requireContext())
                                            }
                                        }
                                    }
                                } else {
                                    // A logged-out tap is still reported, with is_cancel false and
                                    // the video id when a video exists. The login screen then
                                    // opens, and nothing is collected.
                                    getReportBundle().apply {
                                        if (data.video != null) {
                                            putString("video_id", data.video!!.id)
                                        }
                                        putBoolean("is_cancel", false)
                                    }.let {
                                        Analytics.report(
                                                "hot_list.large_card.collect_btn",
                                                it
                                        )
                                    }
                                    // Opens in childFragmentManager, with the collect button's spm
                                    // id so that the login is attributed to this button.
                                    TabFragmentFactory.showLogin(
                                            context = requireContext(),
                                            spmId = Analytics.format("hot_list.large_card.collect_btn"),
                                            fragmentManager = childFragmentManager
                                    )
                                }
                            }
                        }
                )
        )
    }

    /**
     * Sets up the swipe layout, the six-span grid, the item decoration, the adapter and the scroll
     * listener, in that order.
     */
    private fun initView() {
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh).apply {
            setProgressBackgroundColorSchemeColor(
                    resources.getColor(R.color.background_color_dark)
            )
            setColorSchemeColors(resources.getColor(R.color.white))
            // The refresh gesture turns the indicator on and starts a refresh. refreshList then
            // disables the gesture until Success, Error or Empty enables it again.
            setOnRefreshListener {
                requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh).isRefreshing =
                        true
                refreshList()
            }
        }
        // Six spans let one grid hold full-width cards (6 spans), two cards per row (3 spans each)
        // and three cards per row (2 spans each).
        val spanCount = 6
        // 创建 GridLayoutManager
        val layoutManager = GridLayoutManager(requireContext(), spanCount)
        // The span size is chosen by item type; any item not listed takes the full row.
        layoutManager.spanSizeLookup = object : GridSpanSizeLookup(spanCount, adapter) {
            override fun getSpanSize(item: Any): Int {
                return when (item) {
                    is HotCard.BannerCard -> {
                        6
                    }
                    is HotCard.TitleCard -> {
                        6
                    }
                    is HotCard.OneColumnCard -> {
                        6
                    }
                    is HotCard.TwoColumnCard -> {
                        3
                    }
                    is HotCard.ThreeColumnCard -> {
                        2
                    }
                    is HotCard.LeftImageRightDescriptionCard -> {
                        6
                    }
                    else -> {
                        6
                    }
                }
            }
        }
        requireView().findViewById<RecyclerView>(R.id.recycler).layoutManager = layoutManager

        // Adds margins to each card from its type, its column (taken from spanIndex) and the item
        // that precedes its row; items that are not a HotCard get no offsets.
        requireView().findViewById<RecyclerView>(R.id.recycler).addItemDecoration(object :
                        RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                    outRect: Rect,
                    view: View,
                    parent: RecyclerView,
                    state: RecyclerView.State
            ) {
                super.getItemOffsets(outRect, view, parent, state)
                // This position indexes the adapter's items, which is this fragment's items list
                // after the first Success.
                val itemPosition = parent.getChildAdapterPosition(view)
                val layoutParams = view.layoutParams as GridLayoutManager.LayoutParams
                val spanIndex = layoutParams.spanIndex
                val tpAdapter = parent.adapter as MultiTypeAdapter
                if (tpAdapter.items[itemPosition] is HotCard) {
                    when (tpAdapter.items[itemPosition] as HotCard) {
                        is HotCard.BannerCard -> {
                            // The banner's top gap depends on the item before it. A banner in the
                            // very first position gets a small 4-unit top instead.
                            if (itemPosition - 1 >= 0) {
                                when (tpAdapter.items[itemPosition - 1]) {
                                    is HotCard.BannerCard -> {
                                        outRect.top = mediumSpacing
                                    }
                                    is HotCard.TitleCard -> {
                                        outRect.top = middleSpacing
                                    }
                                    else -> {
                                        outRect.top = bigSpacing
                                    }
                                }
                                outRect.left = sideSpacing
                                outRect.right = sideSpacing
                            } else {
                                outRect.top = DisplayUtil.dpInt(4)
                                outRect.left = sideSpacing
                                outRect.right = sideSpacing
                            }
                        }

                        is HotCard.TitleCard -> {
                            // A title in the first position gets side margins but no top gap.
                            if (itemPosition - 1 >= 0) {
                                when (tpAdapter.items[itemPosition - 1]) {
                                    is HotCard.TitleCard -> {
                                        outRect.top = middleSpacing
                                    }
                                    else -> {
                                        outRect.top = bigSpacing
                                    }
                                }
                                outRect.left = sideSpacing
                                outRect.right = sideSpacing
                            } else {
                                outRect.left = sideSpacing
                                outRect.right = sideSpacing
                            }
                        }

                        is HotCard.OneColumnCard -> {
                            // Same pattern for full-width video cards: medium after another
                            // one-column card, middle after a title, big otherwise.
                            if (itemPosition - 1 >= 0) {
                                when (tpAdapter.items[itemPosition - 1]) {
                                    is HotCard.OneColumnCard -> {
                                        outRect.top = mediumSpacing
                                    }
                                    is HotCard.TitleCard -> {
                                        outRect.top = middleSpacing
                                    }
                                    else -> {
                                        outRect.top = bigSpacing
                                    }
                                }
                                outRect.left = sideSpacing
                                outRect.right = sideSpacing
                            } else {
                                outRect.left = sideSpacing
                                outRect.right = sideSpacing
                            }
                        }

                        is HotCard.TwoColumnCard -> {
                            Logger.get("qx_ad").debug("TwoColumnCard position: $itemPosition spanIndex: $spanIndex")
                            // spanCount / 2 is 3, so spanIndex 0 to 2 gives column 0 and spanIndex
                            // 3 to 5 gives column 1. A two-column card spans 3, so its spanIndex
                            // is 0 or 3.
                            when (spanIndex / (spanCount / 2)) {
                                0 -> {
                                    // The left cell checks the item just before it, which is the
                                    // right cell of the row above or a title.
                                    if (itemPosition - 1 >= 0) {
                                        when (tpAdapter.items[itemPosition - 1]) {
                                            is HotCard.TwoColumnCard -> {
                                                outRect.top = mediumSpacing
                                            }
                                            is HotCard.TitleCard -> {
                                                outRect.top = middleSpacing
                                            }
                                            else -> {
                                                outRect.top = bigSpacing
                                            }
                                        }
                                        outRect.left = sideSpacing
                                        // The outer side gets sideSpacing and the inner side half
                                        // the gap, so both cells lose the same width and the gap
                                        // between them is gapSpacing. With 16 and 8 that is 16
                                        // outside and 4 plus 4 between.
                                        outRect.right = gapSpacing / 2
                                    } else {
                                        outRect.left = sideSpacing
                                        outRect.right = gapSpacing / 2
                                    }
                                }

                                1 -> {
                                    // The right cell checks two items back, the same item its left
                                    // partner's row starts after. For example, Title, a, b puts b
                                    // at 2, and it checks index 0, the title, exactly as a does.
                                    if (itemPosition - 2 >= 0) {
                                        when (tpAdapter.items[itemPosition - 2]) {
                                            is HotCard.TwoColumnCard -> {
                                                outRect.top = mediumSpacing
                                            }
                                            is HotCard.TitleCard -> {
                                                outRect.top = middleSpacing
                                            }
                                            else -> {
                                                outRect.top = bigSpacing
                                            }
                                        }
                                        outRect.right = sideSpacing
                                        outRect.left = gapSpacing / 2
                                    } else {
                                        outRect.right = sideSpacing
                                        outRect.left = gapSpacing / 2
                                    }
                                }

                                else -> {}
                            }
                        }

                        is HotCard.ThreeColumnCard -> {
                            // spanCount / 3 is 2, so spanIndex 0, 2 and 4 map to columns 0, 1 and
                            // 2.
                            when (spanIndex / (spanCount / 3)) {
                                0 -> {
                                    // Each column looks back by its column number plus one (1, 2
                                    // or 3). In a full row every cell therefore checks the same
                                    // item, the one just before that row.
                                    if (itemPosition - 1 >= 0) {
                                        when (tpAdapter.items[itemPosition - 1]) {
                                            is HotCard.ThreeColumnCard -> {
                                                outRect.top = mediumSpacing
                                            }
                                            is HotCard.TitleCard -> {
                                                outRect.top = middleSpacing
                                            }
                                            else -> {
                                                outRect.top = bigSpacing
                                            }
                                        }
                                        outRect.left = sideSpacing
                                        // With side 16 and gap 8, (16 + 8) / 3 = 8. The left cell
                                        // gets 16 left and 0 right, the middle cell 8 and 8, and
                                        // the right cell 0 and 16. Each cell loses 16 in total, so
                                        // the columns stay equal, and each gap between cells is 0
                                        // + 8 = 8.
                                        outRect.right =
                                                gapSpacing - (sideSpacing + gapSpacing) / 3
                                    } else {
                                        outRect.left = sideSpacing
                                        outRect.right =
                                                gapSpacing - (sideSpacing + gapSpacing) / 3
                                    }
                                }
                                1 -> {
                                    if (itemPosition - 2 >= 0) {
                                        when (tpAdapter.items[itemPosition - 2]) {
                                            is HotCard.ThreeColumnCard -> {
                                                outRect.top = mediumSpacing
                                            }
                                            is HotCard.TitleCard -> {
                                                outRect.top = middleSpacing
                                            }
                                            else -> {
                                                outRect.top = bigSpacing
                                            }
                                        }
                                        // The middle cell splits (sideSpacing + gapSpacing) / 3
                                        // evenly on both sides, which pairs with the 0 inner
                                        // margins of its neighbours.
                                        outRect.left = (sideSpacing + gapSpacing) / 3
                                        outRect.right = (sideSpacing + gapSpacing) / 3
                                    } else {
                                        outRect.left = (sideSpacing + gapSpacing) / 3
                                        outRect.right = (sideSpacing + gapSpacing) / 3
                                    }
                                }
                                2 -> {
                                    // The right cell mirrors the left cell: the outer margin is
                                    // sideSpacing and the inner margin is whatever remains after
                                    // the middle cell's share.
                                    if (itemPosition - 3 >= 0) {
                                        when (tpAdapter.items[itemPosition - 3]) {
                                            is HotCard.ThreeColumnCard -> {
                                                outRect.top = mediumSpacing
                                            }
                                            is HotCard.TitleCard -> {
                                                outRect.top = middleSpacing
                                            }
                                            else -> {
                                                outRect.top = bigSpacing
                                            }
                                        }
                                        outRect.left =
                                                gapSpacing - (sideSpacing + gapSpacing) / 3
                                        outRect.right = sideSpacing
                                    } else {
                                        outRect.left =
                                                gapSpacing - (sideSpacing + gapSpacing) / 3
                                        outRect.right = sideSpacing
                                    }
                                }
                                else -> {}
                            }
                        }

                        is HotCard.LeftImageRightDescriptionCard -> {
                            // Same pattern as the one-column card: medium after another large
                            // card, middle after a title, big otherwise.
                            if (itemPosition - 1 >= 0) {
                                when (tpAdapter.items[itemPosition - 1]) {
                                    is HotCard.LeftImageRightDescriptionCard -> {
                                        outRect.top = mediumSpacing
                                    }
                                    is HotCard.TitleCard -> {
                                        outRect.top = middleSpacing
                                    }
                                    else -> {
                                        outRect.top = bigSpacing
                                    }
                                }
                                outRect.left = sideSpacing
                                outRect.right = sideSpacing


                            } else {
                                outRect.left = sideSpacing
                                outRect.right = sideSpacing
                            }
                        }
                    }.exhaustive
                }
            }
        })
        // The adapter is attached after the layout manager and decoration, while items is still
        // empty.
        requireView().findViewById<RecyclerView>(R.id.recycler).adapter = adapter
        requireView().findViewById<RecyclerView>(R.id.recycler).addOnScrollListener(
                object : RecyclerScrollListener() {
                    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                        // The flag is cleared first because scrollToPosition may set it again when
                        // the target is still below the visible items; that allows another pass at
                        // the next state change.
                        if (pendingScroll) {
                            pendingScroll = false
                            scrollToPosition(
                                    requireView().findViewById<RecyclerView>(R.id.recycler),
                                    scrollTargetPosition
                            )
                        }
                    }

                    // Skips while a page request is in flight; loadPage then also checks
                    // canLoadNext.
                    override fun onLoadMore() {
                        if (adapter.isLoadingMore()) return
                        loadPage()
                    }
                }
        )
    }

    /**
     * The number of the next page to request: reset to 0 by refreshList and advanced only on
     * Success.
     */
    private var page = 0

    /**
     * The ViewModel is scoped to this fragment. Every observer except the list observer is bound
     * to the view lifecycle.
     */
    private fun initViewModel() {
        viewModel = ViewModelProvider(this).get(HotListViewModel::class.java)
        // Every account status value restarts the list from page 0, so both login and logout
        // reload the list.
        viewModel.accountStatus.observe(viewLifecycleOwner) { loginStatus ->
            Logger.get("HotListFragment").debug("loginStatus $loginStatus")
            refreshList()
        }
        // observeForever keeps this observer active beyond the view lifecycle until onDestroy
        // removes it, so it can run while view is null.
        viewModel.hotListStateLiveData.observeForever(listObserver)
        // Shows each message as a short toast, using the fragment's context.
        viewModel.toastMessage.observe(viewLifecycleOwner) {
            Toast.makeText(requireContext(), it, Toast.LENGTH_SHORT).show()
        }
        // it.extra is compared with each card's video id. Every matching card is marked collected
        // (1), rebound, and announced through EventBus. This fragment also receives its own event
        // and sets the same value again.
        viewModel.collectResult.observe(viewLifecycleOwner) {
            items.forEachIndexed { index, item ->
                when (item) {
                    is HotCard.OneColumnCard -> {
                        val videoInfo = item.video
                        if (videoInfo != null) {
                            if (videoInfo.id == it.extra) {
                                videoInfo.collectStatus = 1
                                // A payload with notifyItemChanged lets the binder receive it in
                                // onBindViewHolder's payload list instead of a plain full bind.
                                adapter.notifyItemChanged(index, 1)
                                EventBus.getDefault().post(
                                        VideoInfoChangedEvent(
                                                "HotListFragment",
                                                listOf(videoInfo)
                                        )
                                )
                            }
                        }
                    }
                    is HotCard.TwoColumnCard -> {
                        val videoInfo = item.video
                        if (videoInfo != null) {
                            if (videoInfo.id == it.extra) {
                                videoInfo.collectStatus = 1
                                adapter.notifyItemChanged(index, 1)
                                EventBus.getDefault().post(
                                        VideoInfoChangedEvent(
                                                "HotListFragment",
                                                listOf(videoInfo)
                                        )
                                )
                            }
                        }
                    }
                    is HotCard.ThreeColumnCard -> {
                        val videoInfo = item.video
                        if (videoInfo != null) {
                            if (videoInfo.id == it.extra) {
                                videoInfo.collectStatus = 1
                                adapter.notifyItemChanged(index, 1)
                                EventBus.getDefault().post(
                                        VideoInfoChangedEvent(
                                                "HotListFragment",
                                                listOf(videoInfo)
                                        )
                                )
                            }
                        }
                    }
                    is HotCard.LeftImageRightDescriptionCard -> {
                        val videoInfo = item.video
                        if (videoInfo != null) {
                            if (videoInfo.id == it.extra) {
                                videoInfo.collectStatus = 1
                                adapter.notifyItemChanged(index, 1)
                                EventBus.getDefault().post(
                                        VideoInfoChangedEvent(
                                                "HotListFragment",
                                                listOf(videoInfo)
                                        )
                                )
                            }
                        }
                    }
                }
            }
        }
        // Mirrors the collect observer, setting collectStatus to 0 on every card whose video id
        // equals it.extra.
        viewModel.cancelCollectResult.observe(viewLifecycleOwner) {
            items.forEachIndexed { index, item ->
                when (item) {
                    is HotCard.OneColumnCard -> {
                        val videoInfo = item.video
                        if (videoInfo != null) {
                            if (videoInfo.id == it.extra) {
                                videoInfo.collectStatus = 0
                                adapter.notifyItemChanged(index, 1)
                                EventBus.getDefault().post(
                                        VideoInfoChangedEvent(
                                                "HotListFragment",
                                                listOf(videoInfo)
                                        )
                                )
                            }
                        }
                    }
                    is HotCard.TwoColumnCard -> {
                        val videoInfo = item.video
                        if (videoInfo != null) {
                            if (videoInfo.id == it.extra) {
                                videoInfo.collectStatus = 0
                                adapter.notifyItemChanged(index, 1)
                                EventBus.getDefault().post(
                                        VideoInfoChangedEvent(
                                                "HotListFragment",
                                                listOf(videoInfo)
                                        )
                                )
                            }
                        }
                    }
                    is HotCard.ThreeColumnCard -> {
                        val videoInfo = item.video
                        if (videoInfo != null) {
                            if (videoInfo.id == it.extra) {
                                videoInfo.collectStatus = 0
                                adapter.notifyItemChanged(index, 1)
                                EventBus.getDefault().post(
                                        VideoInfoChangedEvent(
                                                "HotListFragment",
                                                listOf(videoInfo)
                                        )
                                )
                            }
                        }
                    }
                    is HotCard.LeftImageRightDescriptionCard -> {
                        val videoInfo = item.video
                        if (videoInfo != null) {
                            if (videoInfo.id == it.extra) {
                                videoInfo.collectStatus = 0
                                adapter.notifyItemChanged(index, 1)
                                EventBus.getDefault().post(
                                        VideoInfoChangedEvent(
                                                "HotListFragment",
                                                listOf(videoInfo)
                                        )
                                )
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Registration here pairs with the unregister in onDetach, so events reach the fragment while
     * it is attached, even without a view.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        EventBus.getDefault().register(this)
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // The layout must contain the swipe_refresh and recycler views that the other methods look
        // up.
        return inflater.inflate(R.layout.fragment_hot_list, container, false)
    }

    override fun onDestroy() {
        super.onDestroy()

        // Removes the observeForever observer, which the LiveData would otherwise keep after the
        // fragment is destroyed.
        viewModel.hotListStateLiveData.removeObserver(listObserver)
    }

    override fun onDetach() {
        super.onDetach()
        // Ends EventBus delivery, pairing with the register in onAttach.
        EventBus.getDefault().unregister(this)
    }


    /**
     * Delivered on the main thread, so it can change items and the adapter directly. For each
     * video in the event, collectStatus is copied onto every card whose video id is == to it. An
     * event with two videos scans items twice.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onVideoInfoChangedEvent(videoInfoChangedEvent: VideoInfoChangedEvent) {
        Logger.get("HotListFragment").debug(videoInfoChangedEvent.toString())
        videoInfoChangedEvent.videos.forEach { videoInfo ->
            items.forEachIndexed { index, item ->
                when (item) {
                    is HotCard.OneColumnCard -> {
                        val cardVideo = item.video
                        if (cardVideo != null) {
                            if (cardVideo.id == videoInfo.id) {
                                cardVideo.collectStatus = videoInfo.collectStatus
                                adapter.notifyItemChanged(index, 1)
                            }
                        }
                    }
                    is HotCard.TwoColumnCard -> {
                        val cardVideo = item.video
                        if (cardVideo != null) {
                            if (cardVideo.id == videoInfo.id) {
                                cardVideo.collectStatus = videoInfo.collectStatus
                                adapter.notifyItemChanged(index, 1)
                            }
                        }
                    }
                    is HotCard.ThreeColumnCard -> {
                        val cardVideo = item.video
                        if (cardVideo != null) {
                            if (cardVideo.id == videoInfo.id) {
                                cardVideo.collectStatus = videoInfo.collectStatus
                                adapter.notifyItemChanged(index, 1)
                            }
                        }
                    }
                    is HotCard.LeftImageRightDescriptionCard -> {
                        val cardVideo = item.video
                        if (cardVideo != null) {
                            if (cardVideo.id == videoInfo.id) {
                                cardVideo.collectStatus = videoInfo.collectStatus
                                adapter.notifyItemChanged(index, 1)
                            }
                        }
                    }
                }
            }
        }

    }

    /**
     * initView runs before initAdapter, and initViewModel runs last, so the recycler and binders
     * exist before any observer can start a load.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initAdapter()
        initViewModel()
    }

    /**
     * Set by refreshList and cleared only by Success, Error or Empty; it blocks overlapping
     * refreshes.
     */
    private var refreshing = false
    /**
     * Restarts the list from page 0. The call is ignored while a refresh is still waiting for its
     * result.
     */
    private fun refreshList() {
        if (refreshing) return
        refreshing = true
        // Disables the pull gesture until the observer enables it again on Success, Error or
        // Empty.
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh).isEnabled = false
        // The provider, items and page are all reset together, so the next Success rebuilds both
        // lists from the same page.
        videoListProvider.clearVideos()
        page = 0
        items.clear()
        // The adapter is notified right away, so the emptied items are never shown stale.
        adapter.notifyDataSetChanged()
        viewModel.getHotList(fragmentId, page)
    }

    /**
     * Requests the current page value, which Success has already advanced past the last loaded
     * page.
     */
    private fun loadPage() {
        if (!adapter.canLoadNext()) return
        // Set before the request so that onLoadMore's isLoadingMore check drops duplicate triggers
        // until a result clears it.
        adapter.setLoadingMore(true)
        viewModel.getHotList(fragmentId, page)
    }

}
