/*
 * Shows a video's detail page: a header row with the video's info and episodes, a divider row,
 * then a two-column grid of other videos, loaded page by page through VideoDetailViewModel.
 * requestVideoDetail asks the view model for a page. detailObserver receives each LoadState,
 * updates the adapter's loading and last-page flags, and passes items to showDetailList.
 * showDetailList fills the adapter and mirrors the videos into DetailVideoListProvider, which the
 * player uses to step through the same list. The page counter is shared by all of these: resetPage
 * sets it to 0 so the next result replaces the list. Scrolling fades the toolbar and title in, and
 * EventBus events update like states in place.
 */
package media.ake.showfun.main.detail

import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.MenuItem
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.core.os.bundleOf
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bravovio.router.annotation.Router
import com.bravovio.router.annotation.Routers
import media.ake.showfun.base.ImmersiveBaseActivity
import media.ake.showfun.event.VideoInfoChangedEvent
import media.ake.showfun.main.R
import media.ake.showfun.main.detail.binder.DividerBinder
import media.ake.showfun.main.detail.binder.OtherVideoBinder
import media.ake.showfun.main.detail.binder.VideoDetailInfoBinder
import media.ake.showfun.main.detail.entity.VideoDetailInfoResult
import media.ake.showfun.main.detail.entity.VideoDetailItem
import media.ake.showfun.main.detail.viewmodel.VideoDetailViewModel
import media.ake.showfun.main.navigation.TabFragmentFactory
import media.ake.showfun.model.VideoInfo
import media.ake.showfun.recycler.GridSpanSizeLookup
import media.ake.showfun.list.ItemAdapter
import media.ake.showfun.recycler.LoadState
import media.ake.showfun.recycler.RecyclerScrollListener
import media.ake.showfun.recycler.StatusObserver
import media.ake.showfun.list.showContent
import media.ake.showfun.list.showEmpty
import media.ake.showfun.list.showError
import media.ake.showfun.analytics.Analytics
import common.lib.core.util.DisplayUtil
import lib.log.core.Logger
import lib.report.source.ReportSource
import media.ake.showfun.widget.RelatedRecommendView
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import media.ake.showfun.playlist.VideoDataProvider

@Routers(
    desc = "ShowFun App详情页",
    routers = [Router(scheme = "showfun", host = "app", path = "/main/detail")]
)
class DetailActivity : ImmersiveBaseActivity(), ReportSource {
    /**
     * Falls back to "0" when the intent has no "video_id" extra; it is lazy, so the intent is read
     * on first use rather than at construction.
     */
    private val videoId: String by lazy { intent.getStringExtra("video_id") ?: "0" }
    /**
     * One drawable is reused as the toolbar background; only its alpha changes, in
     * updateToolbarAlpha.
     */
    private val toolbarDrawable: ColorDrawable by lazy {
        ColorDrawable(resources.getColor(R.color.background_color_dark))
    }

    /**
     * Filled from each successful detail result; while it is empty, updateTitleAlpha sets a plain
     * title without a color span.
     */
    private var title = ""
    private val listDataProvider: DetailVideoListProvider by lazy {
        DetailVideoListProvider()
    }
    /**
     * Negative, so the divider row that directly follows the header is pulled 30dp up into it.
     */
    private val headerTopSpacing = -DisplayUtil.dpToPx(30f)
    private val itemTopSpacing = DisplayUtil.dpToPx(5f)
    private val bottomSpacing = DisplayUtil.dpToPx(15f)
    private val sideSpacingWide = DisplayUtil.dpToPx(20f)
    private val sideSpacingNarrow = DisplayUtil.dpToPx(4f)
    /**
     * Scroll distance, in pixels, over which the toolbar goes from fully transparent to opaque.
     */
    private val toolbarFadeDistance = DisplayUtil.dpToPx(150f)
    private lateinit var relatedRecommendView: RelatedRecommendView
    /**
     * The first callback resets paging and reloads from page 0; the second requests again at the
     * current page.
     */
    private val adapter =
        ItemAdapter({ resetPage();requestVideoDetail() }, { requestVideoDetail() })
    /**
     * Set by scrollToItem when the target row lies below the visible range; the next scroll-state
     * change consumes it.
     */
    private var pendingScroll: Boolean = false
    private var pendingScrollPosition: Int = 0


    /**
     * Count of non-empty pages received since the last reset; it is sent as the page index, and 0
     * makes the next result replace the list.
     */
    private var page = 0
    private lateinit var viewModel: VideoDetailViewModel
    /**
     * Keeps the first non-null recommendation, so the view is bound once rather than on every
     * page.
     */
    private var relatedRecommend: RelatedRecommendView.RelatedRecommend? = null

    /**
     * Linear fade: with a distance of 300px, an offset of 150 gives 150 / 300 * 255 = 127. Offsets
     * of 0 or less give 0, and offsets at or past the distance give 255.
     */
    private fun updateToolbarAlpha(offset: Int) {
        val alpha: Int = when {
            offset <= 0 -> 0
            offset < toolbarFadeDistance -> (offset.toFloat() / toolbarFadeDistance * 255).toInt()
            else -> 255
        }
        // Views are only touched when the alpha actually changes, which avoids work on every
        // scroll event.
        if (toolbarDrawable.alpha != alpha) {
            updateTitleAlpha(alpha)
            toolbarDrawable.alpha = alpha
            findViewById<Toolbar>(R.id.detail_toolbar).background = toolbarDrawable
        }
    }

    private fun requestVideoDetail() {
        // Fixed page size of 10.
        viewModel.getVideoDetailInfo(videoId, page, 10)
    }

    /**
     * adapterPosition travels with the request so the episodes result can notify that exact row
     * (see initViewModel).
     */
    private fun requestVideoRange(start: Int, end: Int, adapterPosition: Int) {
        viewModel.getVideoEpisodes(videoId, start, end, adapterPosition)
    }

    private fun initAdapter() {
        adapter.run {
            // The header binder gets two callbacks: one requests an episode range, and the other
            // reports an episode click and opens the player at that episode number.
            register(VideoDetailItem.Header::class,
                VideoDetailInfoBinder(
                    { start, end, adapterPosition ->
                        requestVideoRange(start, end, adapterPosition)
                    }, { videoInfo, episodeInfo ->
                        Analytics.report(
                            Analytics.formatSpmId("$pageName.episode_item.0"),
                            bundleOf("video_id" to videoInfo.videoId, "episode_id" to episodeInfo.id)
                        )
                        openPlayer(videoInfo, episodeInfo.episodeNum)
                    }
                )
            )
            register(VideoDetailItem.OtherVideoTitle::class, DividerBinder())
            // Other-video clicks open the player without an episode, so openPlayer's default of -1
            // applies.
            register(VideoDetailItem.OtherVideo::class,
                OtherVideoBinder {
                    Analytics.report(
                        Analytics.formatSpmId("$pageName.other_video.0"),
                        bundleOf("video_id" to it.videoId)
                    )
                    openPlayer(it)
                }
            )
        }

    }

    /**
     * Lazy because it looks up detail_recycler, which exists only after setContentView; it is
     * first touched in initViewModel.
     */
    private val detailObserver by lazy {
        object : StatusObserver<VideoDetailInfoResult>(findViewById(R.id.detail_recycler)) {
            override fun onStatusChanged(status: LoadState<VideoDetailInfoResult>) {
                super.onStatusChanged(status)
                adapter.setLoading(status is LoadState.Loading)
                when {
                    // Load state codes for the provider: 1 while loading, -1 on error, and 0 after
                    // a success that is not the last page. A last-page success leaves the state
                    // unchanged.
                    status is LoadState.Loading -> listDataProvider.updateLoadState(1)
                    status is LoadState.Error -> listDataProvider.updateLoadState(-1)
                    status is LoadState.Success<*> -> if (!status.isLastPage) listDataProvider.updateLoadState(
                        0
                    )
                }
            }

            override fun onError() {
                super.onError()
                // After an error the list is not marked as finished, so loading can be tried
                // again.
                adapter.setLastPage(false)
            }

            override fun onSuccess(status: LoadState.Success<VideoDetailInfoResult>) {
                super.onSuccess(status)
                adapter.setLastPage(status.isLastPage)
                status.data.detailInfo?.apply {
                    this@DetailActivity.title = this.title ?: ""
                    // Only the first non-null recommendation is bound; later pages never rebind
                    // the view.
                    if (this@DetailActivity.relatedRecommend == null && this.relatedRecommend != null) {
                        this@DetailActivity.relatedRecommend = this.relatedRecommend
                        showRelatedRecommend(this@DetailActivity.relatedRecommend!!)
                    }
                    // A result made of only the header row has that header marked expanded.
                    items?.let {
                        if (it.size == 1 && it[0] is VideoDetailItem.Header) {
                            (it[0] as VideoDetailItem.Header).isExpanded = true
                        }
                    }
                    // Called even when items is null; showDetailList then chooses the empty or
                    // error state by page.
                    showDetailList(items)
                }
            }
        }
    }

    /**
     * Builds a new bundle on each call, so showRelatedRecommend can add track_data without
     * affecting other reports.
     */
    override fun getReportBundle(): Bundle {
        return bundleOf("video_id" to videoId)
    }

    override fun getSpmId(): String {
        return Analytics.formatSpmId("$pageName.0.0")
    }

    private val pageName = "video_detail"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_detail)
        // Runs before any data has arrived, so the title is still empty and is set plainly.
        updateTitleAlpha()
        initToolbar()
        initRecyclerView()
        initAdapter()
        // Runs last because the observers it registers use the adapter and detail_recycler, which
        // the previous steps set up.
        initViewModel()
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // observeForever is not tied to the lifecycle, so without this removal the observer would
        // keep the activity referenced.
        viewModel.detailInfoResult.removeObserver(detailObserver)
        EventBus.getDefault().unregister(this)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onRestart() {
        super.onRestart()
        // When the activity comes back to the front, each header row is re-notified with payload
        // 1, which gives its binder a partial rebind instead of a full one.
        adapter.items.forEachIndexed { index, o ->
            if (o is VideoDetailItem.Header) {
                adapter.notifyItemChanged(index, 1)
            }
        }

    }

    /**
     * Delivered on the main thread. Matching items get their likeState changed in place, but no
     * notify call is made, so a row shows the new state the next time it is bound.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onVideoInfoChangedEvent(videoInfoChangedEvent: VideoInfoChangedEvent) {
        Logger.tag("DetailActivity").log(videoInfoChangedEvent.toString())
        videoInfoChangedEvent.videoInfos.forEach { videoChanged ->
            adapter.items.forEach {
                when (it) {
                    is VideoDetailItem.Header -> {
                        it.videoInfo?.apply {
                            if (this.videoId == videoChanged.videoId && likeState != videoChanged.likeState) {
                                likeState = videoChanged.likeState
                            }
                        }
                    }
                    is VideoDetailItem.OtherVideo -> {
                        it.videoInfo?.apply {
                            if (this.videoId == videoChanged.videoId && likeState != videoChanged.likeState) {
                                likeState = videoChanged.likeState
                            }
                        }
                    }
                    else -> Unit
                }
            }
        }
    }

    private fun initToolbar() {
        setSupportActionBar(findViewById<Toolbar>(R.id.detail_toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
    }

    private fun initRecyclerView() {
        relatedRecommendView = findViewById(R.id.related_recommend)
        // Two spans: the header and divider rows take both spans, and other videos take one each,
        // which forms two columns.
        val layoutManager = OffsetGridLayoutManager(this, 2, RecyclerView.VERTICAL, false).apply {
            spanSizeLookup = object : GridSpanSizeLookup(this.spanCount, adapter) {
                override fun getSpanSize(item: Any): Int {
                    return when (item) {
                        is VideoDetailItem.Header, is VideoDetailItem.OtherVideoTitle -> 2
                        is VideoDetailItem.OtherVideo -> 1
                        else -> super.getSpanSize(item)
                    }
                }
            }
        }
        findViewById<RecyclerView>(R.id.detail_recycler).run {
            this.layoutManager = layoutManager
            adapter = this@DetailActivity.adapter
            addOnScrollListener(object : RecyclerScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                    // After a smooth scroll toward an off-screen row, the next state change calls
                    // scrollToItem again; by then the row is usually visible and gets aligned by
                    // the visible-range branch.
                    if (pendingScroll) {
                        pendingScroll = false
                        scrollToItem(findViewById(R.id.detail_recycler), pendingScrollPosition)
                    }
                }

                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    // The total vertical scroll offset drives the toolbar fade.
                    updateToolbarAlpha(recyclerView.computeVerticalScrollOffset())
                }

                override fun onLoadMore() {
                    // Guards against duplicate page requests; the provider's onRefresh uses the
                    // same check.
                    if (this@DetailActivity.adapter.hasMore && !this@DetailActivity.adapter.isLoading) {
                        this@DetailActivity.adapter.setLoading(true)
                        requestVideoDetail()
                    }
                }
            })
            addItemDecoration(object : RecyclerView.ItemDecoration() {
                override fun getItemOffsets(
                    outRect: Rect,
                    view: View,
                    parent: RecyclerView,
                    state: RecyclerView.State
                ) {
                    val position = parent.getChildLayoutPosition(view)
                    // Layout position is used directly as an index into the adapter's item list;
                    // the list's state row is no detail item.
                    val item = this@DetailActivity.adapter.items.getOrNull(position)
                    if (item is VideoDetailItem.OtherVideo) {
                        // Even spanIndex means the left column: a wide outer margin on the left
                        // and a narrow gutter on the right. Odd indices mirror this, so the gap
                        // between the columns is 4dp + 4dp.
                        val layoutParams = view.layoutParams as GridLayoutManager.LayoutParams
                        outRect.top = itemTopSpacing
                        outRect.bottom = bottomSpacing
                        if (layoutParams.spanIndex % 2 == 0) {
                            outRect.left = sideSpacingWide
                            outRect.right = sideSpacingNarrow
                        } else {
                            outRect.left = sideSpacingNarrow
                            outRect.right = sideSpacingWide
                        }
                    } else if (item is VideoDetailItem.OtherVideoTitle) {
                        // True only when the divider directly follows the header; position 0 has
                        // no predecessor and is checked first.
                        val isFullScreenItem = (position != 0) && (this@DetailActivity.adapter.items[position - 1] is VideoDetailItem.Header)
                        outRect.top = if (isFullScreenItem) headerTopSpacing else 0
                        outRect.left = 0
                        outRect.right = 0
                        outRect.bottom = 0
                    } else {
                        // Header rows and any other rows get no extra spacing.
                        outRect.top = 0
                        outRect.left = 0
                        outRect.right = 0
                        outRect.bottom = 0
                    }
                }

            })
        }
    }

    private fun initViewModel() {
        viewModel = ViewModelProvider(this).get(VideoDetailViewModel::class.java)

        // A change in account state restarts paging from page 0.
        viewModel.accountState.observe(this, Observer {
            resetPage()
            requestVideoDetail()
        })
        // observeForever also delivers results while the activity is stopped, for example pages
        // requested through the provider while the player is in front.
        viewModel.detailInfoResult.observeForever(detailObserver)

        viewModel.episodes.observe(this, Observer {
            // The episodes result carries the adapter position and payload of the header row that
            // asked for it.
            adapter.notifyItemChanged(it.position, it.payload)
        })
    }

    /**
     * Three cases. A target at or above the first visible row is jumped to. A visible target is
     * smooth-scrolled until its top sits 56dp below the list top; for example, with first visible
     * 3 and target 5, the offset comes from child index 2. A target below the visible rows is
     * smooth-scrolled toward and then realigned through pendingScroll.
     */
    private fun scrollToItem(recyclerView: RecyclerView, position: Int) {
        val layoutManager = recyclerView.layoutManager as GridLayoutManager
        val firstVisible = layoutManager.findFirstVisibleItemPosition()
        val lastVisible = layoutManager.findLastVisibleItemPosition()
        if (position <= firstVisible) {
            layoutManager.scrollToPosition(position)
        } else if (position <= lastVisible) {
            val child: View? = recyclerView.getChildAt(position - firstVisible)
            recyclerView.smoothScrollBy(0, child!!.top - DisplayUtil.dpToPx(56))
        } else {
            recyclerView.smoothScrollToPosition(position)
            pendingScrollPosition = position
            pendingScroll = true
        }
    }

    /**
     * The current video is set before opening because the player reads currentVideoInfo, which
     * throws if it is unset. An episodeIndex of -1 means no episode was picked.
     */
    private fun openPlayer(videoInfo: VideoInfo, episodeIndex: Int = -1) {
        listDataProvider.setCurrentVideo(videoInfo)
        TabFragmentFactory.openPlayer(this, videoInfo.videoId ?: "", episodeIndex, listDataProvider)
    }

    /** 数据 */
    inner class DetailVideoListProvider : VideoDataProvider() {
        /**
         * Holds the VideoInfo of header and other-video rows in adapter order; divider rows are
         * skipped, so indices here differ from adapter positions.
         */
        val videoList = mutableListOf<VideoInfo>()

        override fun getVideoInfo(videoPosition: Int): VideoInfo? {
            // Out-of-range positions give null; for example, with 5 videos, position 5 returns
            // null.
            if (videoPosition < 0 || videoPosition > itemCount - 1) return null
            return videoList[videoPosition]
        }

        override val itemCount: Int
            get() = videoList.size

        /**
         * Lets the player load the next page, using the same guard as the list's onLoadMore.
         */
        override fun onRefresh() {
            if (adapter.hasMore && !adapter.isLoading) {
                adapter.setLoading(true)
                requestVideoDetail()
            }
        }

        private var currentVideo: VideoInfo? = null
        /**
         * Throws if read before setCurrentVideo; openPlayer always sets it first.
         */
        override val currentVideoInfo: VideoInfo
            get() = currentVideo!!
        override val isAutoPlayEnabled: Boolean
            get() = adapter.isAutoPlayEnabled

        /**
         * Scrolls to the first row whose VideoInfo equals the given one; if no row matches,
         * nothing happens.
         */
        override fun scrollToVideo(videoInfo: VideoInfo) {
            adapter.items.forEachIndexed { index, any ->
                if (when (any) {
                        is VideoDetailItem.Header -> videoInfo == any.videoInfo
                        is VideoDetailItem.OtherVideo -> videoInfo == any.videoInfo
                        else -> false
                    }
                ) {
                    scrollToItem(findViewById(R.id.detail_recycler), index)
                    return
                }
            }
        }

        /**
         * Items with a null videoInfo are skipped. The insert notice starts at the old size; for
         * example, with 11 videos and 10 added, it is notifyRangeInserted(11, 10).
         */
        fun appendVideos(detailListData: ArrayList<VideoDetailItem>) {
            val len = itemCount
            detailListData.forEach {
                when (it) {
                    is VideoDetailItem.Header -> it.videoInfo?.apply(videoList::add)
                    is VideoDetailItem.OtherVideo -> it.videoInfo?.apply(videoList::add)
                    else -> Unit
                }
            }
            notifyRangeInserted(len, itemCount - len)
        }

        fun setCurrentVideo(videoInfo: VideoInfo) {
            currentVideo = videoInfo
        }
    }

    /**
     * The title is drawn white at the given alpha, so the default of 0 makes it invisible until
     * the toolbar fades in.
     */
    private fun updateTitleAlpha(alpha: Int = 0) {
        if (title.isEmpty()) setTitle(title)
        else {
            val str = SpannableString(title)
            val color = Color.argb(alpha, 255, 255, 255)
            str.setSpan(
                ForegroundColorSpan(color),
                0,
                title.length,
                Spanned.SPAN_INCLUSIVE_INCLUSIVE
            )
            setTitle(str)
        }
    }

    /**
     * Binds two actions; each one reports with its own track data and event name, then opens the
     * URL it receives.
     */
    private fun showRelatedRecommend(bean: RelatedRecommendView.RelatedRecommend) {
        Logger.tag("related_recommend").log(bean.toString())
        relatedRecommendView.visibility = View.VISIBLE
        relatedRecommendView.bind(bean, {
            val map = getReportBundle()
            map.putString("track_data", bean.getTrackData1())
            Analytics.report("$pageName.related_recommend.action1", map)
            TabFragmentFactory.openUrl(this@DetailActivity, it)
        }, {
            val map = getReportBundle()
            map.putString("track_data", bean.getTrackData2())
            Analytics.report("$pageName.related_recommend.action2", map)
            TabFragmentFactory.openUrl(this@DetailActivity, it)
        })
    }

    private fun showDetailList(data: ArrayList<VideoDetailItem>?) {
        val rcv = adapter
        // On page 0 both the adapter rows and the provider's list are cleared first, so a reload
        // replaces the list instead of appending to it.
        if (page == 0) {
            rcv.items = emptyList()
            listDataProvider.videoList.clear()
        }
        when {
            // Non-empty data advances the page and is appended. Empty data on page 0 shows the
            // empty state, and empty data on a later page shows the error state.
            !data.isNullOrEmpty() -> {
                page++
                rcv.showContent()
                rcv.items += data
                rcv.notifyDataSetChanged()
            }
            page == 0 -> {
                rcv.showEmpty()
            }
            else -> {
                rcv.showError()
            }
        }
        // Runs for empty lists too; appendVideos then reports an insert of zero items.
        data?.apply(listDataProvider::appendVideos)
    }

    /**
     * Does not clear any rows; the clearing happens in showDetailList when the next result arrives
     * with page 0.
     */
    private fun resetPage() {
        page = 0
        adapter.setLastPage(false)
    }
}
