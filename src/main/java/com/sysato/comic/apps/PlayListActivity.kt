/*
 * Hosts a vertically paged list of comic video detail pages. PlayListViewModel delivers pages of
 * ComicDetailKt for detailId, the observer appends them to comicList, and EpisodePagerAdapter
 * (wrapped in a LoadMoreAdapter footer) builds one VideoDetailFragment per entry. Page-change
 * callbacks and the footer listener request further pages; the loading flag keeps one request in
 * flight, and hasMore stops requests once a later page comes back empty. An InterstitialAdView is
 * attached on create, receives the lifecycle and result callbacks, is shown from selectEpisodeOf
 * and is rebuilt after it closes. onCreate sets up viewModel and adapter before loadFirstPage,
 * because the load and its observer use both lateinit fields.
 */
package com.sysato.comic.apps

import adevent.AdRewardEvent
import api.RequestCodes
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Bundle
import android.text.TextUtils
import android.util.SparseArray
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import app.args.ActivityExtras
import com.blankj.utilcode.util.ToastUtils
import com.gyf.immersionbar.ImmersionBar
import com.sysato.comic.base.ui.R
import com.sysato.comic.menu.Menu2
import com.sysato.comic.menu.MenuListener
import app.dialog4.EpisodeListDialog
import com.sysato.comic.menu.MenuSheetDialog
import com.sysato.comic.menu.ShareMenuInfo
import com.sysato.comic.models.ComicDetailEpisodesResult
import com.sysato.comic.models.ComicDetailKt
import com.bravovio.ad.AdListener
import com.bravovio.ad.AdManager
import com.bravovio.ad.InterstitialAdView
import com.bravovio.thirdparty.ShareBundle
import app.dormenix.EpisodeCache
import app.dormenix.FavoriteManager
import app.favorite.WatchHistoryRepository
import androidx.recyclerview.widget.RecyclerView
import app.context.AppContext
import com.blankj.utilcode.util.ThreadUtils
import app.comic.cache.ComicDetailCache
import app.videohistory.HistoryRepository
import app.data.model.PlayRecord
import app.evaluation.ComicRouter
import app.router.RouterFacade
import app.loadmore.LoadMoreAdapter
import app.loadmore.LoadMoreBuilder
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import extras.PageSource
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import app.share.ShareApi
import app.share.ShareRouter
import app.comic.util2.AnalyticsEvents
import app.analytics.ShareTrackerHub
import app.comic.util2.SpmReporter
import stats.StatsHelper
import video.databinding.VideoPlayerBinding
import app.comic.VideoDetailFragment
import videodialog.SameNameWorksDialog
import videoevent.VideoEvents
import java.lang.ref.WeakReference
import com.sysato.comic.video.R as VideoR
import com.sysato.comic.models.ComicDetailEpisodesResult.Episode
import com.bravovio.comic.base.res.R as ResR

class PlayListActivity : BaseDialogActivity(), PageSource {
    /**
     * Null only until onCreate inflates the layout; the binding getter throws if it is read
     * earlier.
     */
    private var viewBinding: VideoPlayerBinding? = null

    private val binding: VideoPlayerBinding
        get() = viewBinding!!

    /**
     * LoadMoreAdapter wrapping EpisodePagerAdapter. setupAdapter replaces it on every reload, so
     * code reaches the page adapter through adapter.original.
     */
    private lateinit var adapter: LoadMoreAdapter

    private lateinit var viewModel: PlayListViewModel

    /**
     * Id of the comic the list is loaded around. It is read from the intent or saved state, and it
     * must parse as an Int or onCreate stops at the error view. reloadData replaces it with the
     * comic on screen.
     */
    private var detailId: String = ""

    /**
     * Episode to resume first for the launch comic; -1 means none, and reloadData resets it to -1.
     */
    private var episodeId: Int = -1
    /**
     * Count of pages received for the current list. At 0 the next result is treated as a first
     * page that replaces comicList.
     */
    private var currentPage = 0
    /**
     * Cleared when a later page comes back empty; the footer listener stops requesting until
     * reloadData sets it again.
     */
    private var hasMore = true
    /**
     * True while a ViewModel request is in flight. loadFirstPage and loadNextPage return early
     * while it is set, and the observer clears it.
     */
    private var loading = false
    /**
     * Set once the launch episodeId has been used for a fragment, so fragments created afterwards
     * fall back to watch history.
     */
    private var resumePending = false

    /**
     * Backing list that EpisodePagerAdapter reads for its size and entries. reloadData swaps in a
     * new list before building a new adapter.
     */
    private var comicList = ArrayList<ComicDetailKt>()

    /**
     * Interstitial view currently attached to the root; replaced in showAd and nulled by
     * removeAdView.
     */
    private var adView: InterstitialAdView? = null

    /**
     * Episode handed to selectEpisodeOf and carried in AdRewardEvent; -1 until it is set.
     */
    private var adEpisodeId: Int = -1

    /**
     * Page handed to selectEpisodeOf; reset to -1 whenever showAd replaces an existing ad view.
     */
    private var adPageIndex: Int = -1

    /**
     * Builds the sheet shown by showDetailMenu. It has a title, a share section filled
     * asynchronously from the share-info request, and a feedback item that reports the comic and
     * episode ids before calling showFeedback.
     */
    private fun buildDetailMenu(data: ComicDetailKt, cid: Int, bundle: Bundle): Menu2 {
        return Menu2.MenuBuilder()
            .addTitle(
                getString(R.string.u)
            )
            .addCustom(object : MenuListener {
                override fun setMenuListener(callback: MenuListener.MenuDataListener?) {
                    // Requests share options for this comic and episode. Whatever the outcome, the
                    // listener gets a menu list, and buildShareMenus supplies it when nothing
                    // usable comes back.
                    ShareApi.create().getShareInfoForEpisode(data.id, cid).enqueue(object : Callback<ShareMenuInfo> {
                        override fun onFailure(call: Call<ShareMenuInfo>, t: Throwable) {
                            if (callback != null) {
                                // A failed request still fills the section, using the fallback
                                // menus.
                                ThreadUtils.runOnUiThread { callback.onMenuLoaded(buildShareMenus(data, bundle)) }
                            }
                        }

                        override fun onResponse(call: Call<ShareMenuInfo>, response: Response<ShareMenuInfo>) {
                            // Server menus are used only when both the body and its shareInfo are
                            // present.
                            if (callback != null && response.body() != null && response.body()!!.shareInfo != null) {
                                val shareInfo = response.body()!!.shareInfo!!
                                // parseMenuInfo gets the share URL (empty when null) and the
                                // Facebook, Facebook Story and TikTok handlers to attach to the
                                // items it builds.
                                val menus = shareInfo.parseMenuInfo(
                                    data.share_url ?: "",
                                    { shareFacebook(data, bundle, it) },
                                    { shareFacebookStory(data, bundle, it) },
                                    { shareTikTok(data, bundle, it) }
                                )
                                // A system-share item is appended after the server items.
                                menus.add(
                                    Menu2.ActionItem(
                                        getString(VideoR.string.playlist_share_more),
                                        VideoR.drawable.playlist_share_more
                                    ) {
                                        onShareMore(data, bundle)
                                    }
                                )
                                // The list is handed back through runOnUiThread so the sheet is
                                // updated on the main thread.
                                ThreadUtils.runOnUiThread { callback.onMenuLoaded(menus) }
                                // Returning here keeps the fallback below from replacing the
                                // server menus.
                                return
                            }
                            if (callback != null) {
                                ThreadUtils.runOnUiThread { callback.onMenuLoaded(buildShareMenus(data, bundle)) }
                            }
                        }
                    })
                }
            })
            .addItem(getString(VideoR.string.playlist_feedback), VideoR.drawable.playlist_feedback) {
                val feedbackBundle = Bundle()
                feedbackBundle.putInt("cartoon_id", data.id)
                feedbackBundle.putInt("episode_id", cid)
                SpmReporter.reportClick("playerV2.dialog_feedback.0", feedbackBundle)
                showFeedback(data.id, cid)
            }
            .build()
    }

    /**
     * Fallback share section used when share info can't be loaded. It holds a Facebook item that
     * shares the comic's share_url as text, and a more item that calls shareText directly,
     * skipping the reporting that onShareMore does.
     */
    private fun buildShareMenus(
        u: ComicDetailKt,
        bundle: Bundle
    ): ArrayList<Menu2.MenuItem2> {
        val menus = ArrayList<Menu2.MenuItem2>()

        menus.add(
            Menu2.ActionItem(
                AppContext.getApplication().getString(VideoR.string.playlist_share_facebook),
                VideoR.drawable.ic_share_facebook
            ) {
                shareFacebook(
                    u,
                    bundle,
                    ShareBundle.ShareBundleBuilder()
                        .setText(u.share_url)
                        .build()
                )
            }
        )

        menus.add(
            Menu2.ActionItem(
                getString(VideoR.string.playlist_share_more),
                VideoR.drawable.playlist_share_more
            ) {
                shareText(u.name, u.share_url)
            }
        )
        return menus
    }

    /**
     * Restarts the list from scratch and keeps the comic on screen as the new anchor. A refresh
     * event is posted, any running load is cancelled and the paging flags are reset. A new list
     * and adapter are then built before page 0 is loaded.
     */
    private fun reloadData() {
        EventBus.getDefault().post(VideoEvents.RefreshEvent())
        viewModel.cancelJob()
        // Cleared after the job is cancelled, so loadFirstPage is not blocked by the request that
        // was in flight.
        loading = false
        hasMore = true
        if (comicList.isNotEmpty()) {
            // The page on screen becomes the new anchor. episodeId is dropped so the launch
            // episode is not resumed again.
            detailId = comicList[binding.viewPager.currentItem].id.toString()
            episodeId = -1
        }
        comicList = ArrayList()
        // A fresh adapter means no fragment built for the old list is reused.
        setupAdapter()
        loadFirstPage()
    }

    private fun getAdVendor(): String {
        // Empty when no ad view is attached.
        return adView?.getAdVendor() ?: ""
    }

    /**
     * Only the close callback acts. It runs dismissAdAction on the UI thread with rewarded false,
     * so each close takes the non-rewarded branch and ends with a new ad view.
     */
    private val adListener = object : AdListener {
        override fun onAdReceived(adType: Int) {
        }

        override fun onAdClosed(adType: Int) {
            ThreadUtils.runOnUiThread { dismissAdAction(adType, false) }
        }

        override fun onAdShown(adType: Int) {
        }

        override fun onAdStateChanged(adType: Int, opened: Boolean) {
        }

        override fun onAdFailed(
            adType: Int,
            i: Int
        ) {
        }

        override fun onAdClicked(url: String?) {
        }
    }

    /**
     * Reports the dismissal. It then either posts AdRewardEvent for the episode and page recorded
     * by selectEpisodeOf or shows the support toast, and finally replaces the ad view through
     * showAd.
     */
    private fun dismissAdAction(adType: Int, rewarded: Boolean) {
        StatsHelper.reportEvent(
            this,
            "ad_dismiss_success",
            AdManager.getVendorKey(adType)
        )
        if (rewarded) {
            // Posted before showAd, which resets adPageIndex to -1 when it replaces the view.
            EventBus.getDefault().post(AdRewardEvent(adEpisodeId, adPageIndex))
            AnalyticsEvents.logAdImpression()
        } else {
            StatsHelper.reportEvent(this, "ad_support", null)
            ToastUtils.showShort(getString(ResR.string.f1))
        }
        val constraintLayout = binding.root
        showAd(constraintLayout)
    }

    private fun removeAdView(root: ViewGroup) {
        // The order is: destroy the ad, detach it from the root, clear its listener, then drop the
        // reference so the lifecycle forwards below no longer reach it.
        adView?.onAdDestroy()
        root.removeView(adView)
        adView?.setListener(null)
        adView = null
    }

    /**
     * Shows the detail sheet under a fixed tag in the activity's fragment manager.
     */
    private fun showDetailMenu(data: ComicDetailKt, cid: Int, bundle: Bundle) {
        MenuSheetDialog.show(
            this.supportFragmentManager,
            "detail_menu_dialog_tag",
            buildDetailMenu(data, cid, bundle)
        )
    }

    /**
     * Reports the click with the spm_bundle nested in the bundle's spm_extras (null if either is
     * missing). It then routes the share with the Java-model detail and logs it under its channel
     * name.
     */
    private fun shareFacebook(data: ComicDetailKt, bundle: Bundle, shareObject: ShareBundle) {
        val spmExtras = bundle.getBundle("spm_extras")
        SpmReporter.reportClick(
            "player_video_v2.dialog_fb_share.0",
            spmExtras?.getBundle("spm_bundle")
        )
        ShareRouter.shareDetailInfo(
            this,
            this.supportFragmentManager,
            data.coverToJavaComicDetail(),
            shareObject,
            bundle
        )
        ShareTrackerHub.reportShareResult(
            this,
            bundle,
            "click"
        )
        AnalyticsEvents.logShare(
            "Facebook",
            "main.player_video.dialog_fb_share.0"
        )
    }

    /**
     * Same steps as shareFacebook, with the story click id and channel name.
     */
    private fun shareFacebookStory(
        data: ComicDetailKt,
        bundle: Bundle,
        shareObject: ShareBundle
    ) {
        val spmExtras = bundle.getBundle("spm_extras")
        SpmReporter.reportClick(
            "player_video_v2.dialog_fb_story_share.0",
            spmExtras?.getBundle("spm_bundle")
        )
        ShareRouter.shareDetailInfo(
            this,
            this.supportFragmentManager,
            data.coverToJavaComicDetail(),
            shareObject,
            bundle
        )
        ShareTrackerHub.reportShareResult(
            this,
            bundle,
            "click"
        )
        AnalyticsEvents.logShare(
            "Facebook Story",
            "main.player_video.dialog_fb_story_share.0"
        )
    }

    /**
     * Same reporting as the Facebook handlers, but it routes through shareViaTiktok, accepts a
     * null share object and sends no share-result report.
     */
    private fun shareTikTok(data: ComicDetailKt, bundle: Bundle, shareObject: ShareBundle?) {
        val spmExtras = bundle.getBundle("spm_extras")
        SpmReporter.reportClick(
            "player_video_v2.dialog_tiktok_share.0",
            spmExtras?.getBundle("spm_bundle")
        )
        ShareRouter.shareViaTiktok(
            this,
            this.supportFragmentManager,
            data.coverToJavaComicDetail(),
            shareObject,
            bundle
        )
        AnalyticsEvents.logShare(
            "Tiktok",
            "main.player_video.dialog_tiktok_share.0"
        )
    }

    /**
     * Keeps an open catalog dialog in step with the page. It moves the selection to the shown
     * episode only when the dialog is for the same comic, comparing the ids as strings.
     */
    private fun updateCatalogDialog(comic: ComicDetailKt, episodeData: ComicDetailEpisodesResult.Episode) {
        val fragment = supportFragmentManager.findFragmentByTag("video_catalog_dialog")
        if (fragment is EpisodeListDialog) {
            if (fragment.getVideoId().toString() == comic.id.toString()) {
                fragment.selectEpisode(episodeData.index)
            }
        }
    }

    /**
     * True only when the whole string parses as an Int. "42" gives true, while "", "12a" and
     * "2147483648" (beyond the Int range) give false.
     */
    private fun isNumeric(str: String): Boolean {
        return try {
            str.toInt()
            true
        } catch (e: NumberFormatException) {
            false
        }
    }

    /**
     * The loading, error and content states are switched only through these three helpers;
     * showContent hides both overlays.
     */
    private fun showErrorView() {
        binding.loadingView.visibility = View.GONE
        binding.errorView.visibility = View.VISIBLE
    }

    private fun showContent() {
        binding.loadingView.visibility = View.GONE
        binding.errorView.visibility = View.GONE
    }

    private fun showLoadingView() {
        binding.loadingView.visibility = View.VISIBLE
        binding.errorView.visibility = View.GONE
    }

    /**
     * Starts a list from page 0 and shows the loading overlay. It is ignored while a request is
     * pending, which is why reloadData clears loading first.
     */
    private fun loadFirstPage() {
        if (loading) {
            return
        }
        currentPage = 0
        loading = true
        showLoadingView()
        viewModel.loadPlayList(detailId, currentPage)
    }

    /**
     * Requests the page after currentPage without touching the overlays. Pager scroll, page
     * selection and the footer listener all call this, and the loading guard collapses their calls
     * into one request.
     */
    private fun loadNextPage() {
        if (loading) {
            return
        }
        loading = true
        viewModel.loadPlayList(detailId, currentPage + 1)
    }

    fun onRefresh(from: Int) {
        reloadData()
    }

    fun onTabSelected(tabIndex: Int) {

    }

    override fun getSpmId(): String = "player_video_v2"

    /**
     * Page parameters for reporting. cartoon_id is always included, and from_spmid is added when
     * the intent carries a non-empty one. from_web_activity_id is added only when from_spmid is
     * "main.activity.0.0".
     */
    override fun getExtras(): Bundle {
        val bundle = Bundle()
        bundle.putString("cartoon_id", detailId)
        val fromSpmid = intent.getStringExtra("from_spmid")
        if (!TextUtils.isEmpty(fromSpmid)) {
            bundle.putString("from_spmid", fromSpmid)
            if (fromSpmid != null && fromSpmid == "main.activity.0.0") {
                bundle.putString("from_web_activity_id", intent.getStringExtra("from_web_activity_id"))
            }
        }
        return bundle
    }

    fun getPageSpmId(): String? {
        return SpmReporter.buildMainSpm("player_video_v2.0.0")
    }

    /**
     * Reads detail_id and extra_episode_id through ActivityExtras, given both this activity and
     * the saved state. The defaults are an empty id and -1.
     */
    private fun readIntentExtras(savedInstanceState: Bundle?) {
        detailId = ActivityExtras.getStringExtra2(this, savedInstanceState, "detail_id", "")
        episodeId =
            ActivityExtras.getIntExtra(this, savedInstanceState, "extra_episode_id", -1)

    }

    /**
     * Wraps a new EpisodePagerAdapter in a LoadMoreAdapter with loading and end footers, then
     * installs it on the pager. The cast is needed because the builder takes a plain RecyclerView
     * adapter.
     */
    private fun setupAdapter() {
        @Suppress("UNCHECKED_CAST")
        adapter = LoadMoreBuilder()
            .withAdapter(EpisodePagerAdapter(this) as RecyclerView.Adapter<RecyclerView.ViewHolder>)
            .withLoadingEnabled(true)
            .withLoadingResId(VideoR.layout.playlist_loading_more)
            .withLoadingEndEnabled(true)
            .withLoadingEndResId(VideoR.layout.playlist_load_failed)
            .withLoadMoreListener(object : LoadMoreAdapter.OnLoadMoreListener {
                override fun onLoadMore() {
                    // The footer asks for more only when no failed state is shown and the last
                    // page was not empty.
                    if (!adapter.isFailedShown() && hasMore) {
                        adapter.setLoadingShown(true)
                        loadNextPage()
                    }
                }
            })
            .build()
        binding.viewPager.adapter = adapter
    }

    /**
     * Creates the ViewModel and turns each playList result into list changes. It must run before
     * loadFirstPage, which calls viewModel.
     */
    private fun observeViewModel() {
        viewModel =
            ViewModelProvider(this).get(PlayListViewModel::class.java)
        viewModel.playList.observe(this) { episodeList ->
            loading = false
            // After loadFirstPage the result replaces the whole list: old items are removed, the
            // new ones are inserted at 0 and currentPage moves to 1. An empty or null first page
            // shows the error view.
            if (currentPage == 0) {
                showContent()
                if (comicList.isNotEmpty()) {
                    val count = comicList.size
                    comicList.clear()
                    (adapter.original as EpisodePagerAdapter).notifyItemRangeRemoved(0, count)
                }
                if (!episodeList.isNullOrEmpty()) {
                    val startPosition = comicList.size
                    comicList.addAll(episodeList)
                    (adapter.original as EpisodePagerAdapter).notifyItemRangeInserted(
                        startPosition,
                        comicList.size
                    )
                    currentPage++
                } else {
                    showErrorView()
                }
            } else if (episodeList != null) {
                // Later pages append to the list. For example, 10 items plus 5 new ones inserts 5
                // items at position 10. An empty page ends paging and shows the no-more footer,
                // while a null one only clears loading.
                if (episodeList.isNotEmpty()) {
                    val startPosition = comicList.size
                    comicList.addAll(episodeList)
                    (adapter.original as EpisodePagerAdapter).notifyItemRangeInserted(
                        startPosition,
                        comicList.size - startPosition
                    )
                    currentPage++
                } else {
                    hasMore = false
                    adapter.setNoMoreShown(true)
                }
            }
        }
    }

    /**
     * Startup order: register for events, inflate the layout and read the ids. Then either show
     * the bad-id error and stop, or attach the ad, set up the ViewModel and adapter, wire the
     * pager and buttons, and load page 0.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ImmersionBar
            .with(this)
            .transparentStatusBar()
            .init()
        EventBus.getDefault().register(this)
        viewBinding = VideoPlayerBinding.inflate(layoutInflater)
        setContentView(binding.root)
        readIntentExtras(savedInstanceState)

        // A non-numeric id stops here, before the ad, ViewModel and adapter are set up.
        if (!isNumeric(detailId)) {
            SpmReporter.reportClick(
                "player_video_v2.page_error_video_id.0",
                bundleOf("cartoon_id" to detailId)
            )
            showErrorView()
            val t = binding.errorView.findViewById<TextView>(VideoR.id.playlist_error_text)
            val text = t.text.toString()
            // The error text is rebuilt from the layout's own text and the bad id.
            t.text = getString(VideoR.string.playlist_bad_id, text, detailId)
            return
        }

        val root = binding.root
        showAd(root)

        observeViewModel()
        setupAdapter()
        // Keeps one page on each side of the current one alive in the pager.
        binding.viewPager.offscreenPageLimit = 1
        binding.viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            // isPreviewPage records whether the last position change moved forward; mPosition
            // holds the previous position.
            private var isPreviewPage = false
            private var mPosition = 0

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels)
                if (mPosition != position) {
                    // Forward when the new position is larger: going from 2 to 3 gives 2 - 3 < 0,
                    // so the result is true.
                    isPreviewPage = mPosition - position < 0
                    mPosition = position

                }
                // the next page is the load-more item
                if (adapter.getItemViewType(position + 1) == 1) {
                    // Runs on every scroll frame near the footer; the loading guard keeps this to
                    // one request.
                    loadNextPage()
                }
            }

            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                // Closes the catalog dialog, which belongs to the page being left.
                this@PlayListActivity.dismissDialog("video_catalog_dialog")
                // The footer sits at position comicList.size, so exposure is reported only for
                // real items.
                if (position >= 0 && position < comicList.size) {
                    SpmReporter.reportExposure(
                        "player_video_v2.page_selected.0",
                        bundleOf(
                            "cartoon_id" to comicList[position].id,
                            "position" to position
                        )
                    )
                }
                if (adapter.isFailedShown()) {
                    return
                }
                val totalCount = (adapter.original as EpisodePagerAdapter).itemCount
                // Preloads when moving forward onto the second-to-last item. With 10 items,
                // selecting position 8 requests the next page.
                if (isPreviewPage && position == totalCount - 2) {
                    loadNextPage()
                }
            }
        })
        binding.errorView.setOnClickListener { view: View -> this.onErrorRetryClick(view) }
        binding.backButton.setOnClickListener { view: View -> this.onBackClick(view) }
        binding.reportButton.setOnClickListener { view: View -> this.onReportClick(view) }
        // Loads only after the ViewModel observer and the adapter exist.
        loadFirstPage()
    }

    /**
     * Replaces any existing ad view with a new one that uses the ad key and adListener. It calls
     * show on the new view and adds it on top of the root layout.
     */
    private fun showAd(root: ViewGroup) {
        if (adView != null) {
            removeAdView(root)
            adPageIndex = -1
        }
        val interstitialAdView = InterstitialAdView(this)
            .setAllowLargeFormat(true)
        interstitialAdView.setAdKey(RequestCodes.getAdKey())
        interstitialAdView.setListener(adListener)
        adView = interstitialAdView
        interstitialAdView.show()
        root.addView(adView)
    }

    /**
     * Records the episode and page for a later reward event and shows the interstitial if it has
     * loaded. If either value is -1, nothing happens.
     */
    fun selectEpisodeOf(episodeId: Int, pageIndex: Int) {
        if (episodeId != -1 && pageIndex != -1) {
            adEpisodeId = episodeId
            adPageIndex = pageIndex
            adView?.let {
                if (it.isAdLoaded()) {
                    it.showIfReady()
                    StatsHelper.reportEvent(this, "ad_click", getAdVendor())
                    StatsHelper.reportAdEvent(this, "interstitial", getAdVendor(), "show")
                    AdManager.saveLastShowTime(this, RequestCodes.getAdKey(), 3)
                }
            }
        }
    }

    /**
     * Plays the given episode of the video on screen, as after it was bought.
     */
    fun openEpisode(detailId: Int, episodeId: Int) {
        // Does nothing unless the page on screen is a VideoDetailFragment and EpisodeCache holds
        // the episode.
        val fragment = (adapter.original as EpisodePagerAdapter).getCurrentFragment()
        val episode = EpisodeCache.findById(detailId, episodeId)
        if (fragment is VideoDetailFragment && episode != null) {
            fragment.display(episode)
        }
    }

    private fun onErrorRetryClick(view: View?) {
        SpmReporter.reportClick(
            "player_video_v2.page_error_btn.0",
            bundleOf("cartoon_id" to detailId)
        )
        reloadData()
    }

    private fun onBackClick(view: View?) {
        goBack()
    }

    /**
     * Opens the report screen only for a valid position. The click is reported either way, with
     * cartoonId 0 and null episode fields when nothing is known.
     */
    private fun onReportClick(view: View?) {
        val pos = binding.viewPager.currentItem
        var cartoonId: Int
        if (pos in comicList.indices) {
            cartoonId = comicList[pos].id
            ComicRouter.openReport(this, comicList[pos].id)
        } else {
            cartoonId = 0
        }
        val fragment = (adapter.original as EpisodePagerAdapter).getCurrentFragment()
        val currentEpisode = if (fragment is VideoDetailFragment) {
            fragment.getEpisode()
        } else {
            null
        }
        SpmReporter.reportClick(
            "player_video_v2.report_btn.0",
            bundleOf(
                "video_id" to cartoonId,
                "episode_id" to currentEpisode?.id,
                "episode_index" to currentEpisode?.index
            )
        )
    }

    /**
     * Reports the click, shares the name and URL as plain text, and logs it as a system share.
     */
    private fun onShareMore(data: ComicDetailKt, bundle: Bundle) {
        SpmReporter.reportClick(
            "player_video_v2.dialog_more_share.0",
            bundle
        )
        shareText(data.name, data.share_url)
        AnalyticsEvents.logShare(
            "System",
            "main.player_video.dialog_more_share.0"
        )
    }

    /**
     * In landscape, back first returns to portrait; only a back press in portrait closes the
     * screen.
     */
    fun goBack() {
        val resources = resources
        if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        } else {
            closeWithAnimation()
        }
    }

    override fun onResume() {
        super.onResume()
        adView?.onAdResume()
    }

    /**
     * Landscape hides the back and report buttons and turns off swiping, so the page can't change
     * while the screen is in landscape.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            binding.backButton.visibility = View.GONE
            binding.reportButton.visibility = View.GONE
            binding.viewPager.isUserInputEnabled = false
        } else {
            binding.backButton.visibility = View.VISIBLE
            binding.reportButton.visibility = View.VISIBLE
            binding.viewPager.isUserInputEnabled = true
        }
    }

    /**
     * Activity results, permission results and each lifecycle step below are forwarded to the
     * current ad view, if there is one.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        adView?.onAdActivityResult(requestCode, resultCode, intent)
    }

    /**
     * Saves the anchor ids so readIntentExtras can restore them; the episode id is stored as text.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("detail_id", detailId)
        outState.putString(
            "extra_episode_id",
            episodeId.toString()
        )
    }

    /**
     * Delivered on the main thread. The new comment count goes only to the fragment on screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCommentCountChanged(commentEvent: VideoEvents.CommentCountEvent) {
        val fragment = (adapter.original as EpisodePagerAdapter).getCurrentFragment()
        if (fragment is VideoDetailFragment) {
            fragment.addCommentCount(commentEvent.count)
        }
    }

    /**
     * Unregisters from EventBus, matching the register at the start of onCreate.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        adView?.onAdDestroy()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        adView?.onAdPermissionResult(requestCode, permissions, grantResults)
    }

    override fun onStart() {
        super.onStart()
        adView?.onAdStart()
    }

    override fun onStop() {
        super.onStop()
        adView?.onAdStop()
    }

    override fun onPause() {
        super.onPause()
        adView?.onAdPause()
    }

    /**
     * Looks up the watch record for a comic, passing -1 as the second argument.
     */
    private fun getEpisodeInfo(comicId: Int): PlayRecord? {
        return HistoryRepository.findHistory(
            comicId,
            -1
        )
    }

    /**
     * Last watched episode from history, or 0 when there is no record.
     */
    private fun getEpisodeIndex(comicId: Int): Int {
        val data = getEpisodeInfo(comicId)
        return data?.episode ?: 0
    }

    /**
     * Builds one VideoDetailFragment per comicList entry and wires its callbacks back to the
     * activity. It keeps weak references by position so the activity can reach the fragment on
     * screen.
     */
    internal inner class EpisodePagerAdapter(activity: FragmentActivity) :
        FragmentStateAdapter(activity) {
        /**
         * Weak references keep this map from holding fragments the pager has destroyed, so a
         * lookup can return null.
         */
        private val fragmentRefs =
            SparseArray<WeakReference<Fragment>>()

        override fun createFragment(position: Int): Fragment {
            // Reuses the cached detail for the comic id, or caches this entry and uses what
            // putDetail returns.
            var cachedComic =
                ComicDetailCache.getCachedDetail(comicList[position].id)
            if (cachedComic == null) {
                cachedComic = ComicDetailCache.putDetail(comicList[position])!!
            }
            val comic = cachedComic
            val fragment = VideoDetailFragment.newInstance(
                comic,
                {
                    // First-episode supplier. The launch comic gets episodeId once, and every
                    // other case uses the last watched episode from history. The episode after
                    // that index comes from EpisodeCache, or a batch of five is fetched from that
                    // index and the first is kept; for example, history episode 3 looks up index
                    // 4.
                    val lastIndex: Int
                    if (comic.id.toString() == detailId && episodeId != -1 && !resumePending) {
                        resumePending = true
                        lastIndex = episodeId
                    } else {
                        lastIndex = getEpisodeIndex(comic.id)
                    }
                    val index = lastIndex + 1
                    EpisodeCache.findByIndex(comic.id, index)
                        ?: EpisodeCache.getEpisodes(comic.id, comic.episodes_count, index, 5)
                            .takeIf { it.isNotEmpty() }
                            ?.first() as Episode?
                },
                { episode ->
                    episode?.let {
                        // Next-episode supplier: the same lookup one index after the given
                        // episode. A null episode gives null.
                        val index = it.index + 1
                        EpisodeCache.findByIndex(comic.id, index)
                            ?: EpisodeCache.getEpisodes(comic.id, comic.episodes_count, index, 5)
                                .takeIf { list -> list.isNotEmpty() }
                                ?.first() as Episode?
                    }
                },
                {
                    // Moves to the next comic, but never past the last real item onto the footer.
                    val currentItem = binding.viewPager.currentItem
                    if (currentItem < (adapter.original as EpisodePagerAdapter).itemCount - 1) {
                        binding.viewPager.setCurrentItem(currentItem + 1, true)
                    }
                },
                {
                    // Opens the catalog dialog for the page on screen.
                    refreshCurrentFragment()
                },
                onLikeState = { _, favorite ->
                    val detail = comicList[position].coverToJavaComicDetail()
                    if (favorite) {
                        // Favoriting saves through WatchHistoryRepository and unfavoriting deletes
                        // through FavoriteManager, each followed by a toast.
                        WatchHistoryRepository.saveComicDetail(detail)
                        ToastUtils.showShort(getString(VideoR.string.playlist_favorite_added))
                    } else {
                        FavoriteManager.deleteFavorite(detail)
                        ToastUtils.showShort(getString(VideoR.string.playlist_favorite_removed))
                    }
                },
                onRelateClickListener = {
                    val sameNameWorks = comicList[position].sameNameWorks
                    if (sameNameWorks != null) {
                        // A single related work routes straight to its action URL (empty when
                        // null), several open a chooser dialog, and null does nothing.
                        if (sameNameWorks.size == 1) {
                            SpmReporter.reportClick(
                                "player_video_v2.relate_content.item",
                                bundleOf("action_url" to sameNameWorks.first().action_url)
                            )
                            val actionUrl = sameNameWorks.first().action_url
                            RouterFacade.route(this@PlayListActivity, actionUrl ?: "")
                        } else {
                            SameNameWorksDialog.newInstance(sameNameWorks)
                                .show(supportFragmentManager, "video_recommend_dialog")
                        }
                    }
                },
                onShareClickListener = { _, episode ->
                    if (episode != null) {
                        // Builds the share bundle and nests in it the spm_extras bundle that the
                        // share handlers read, then opens the menu. A null episode is ignored.
                        val detail = comicList[position]
                        val selectedEpisodeId = episode.id
                        val bundle = ShareTrackerHub.buildShareBundle(
                            "video",
                            "top",
                            detail.type,
                            detail.id,
                            selectedEpisodeId
                        )
                        bundle.putBundle(
                            "spm_extras",
                            ShareTrackerHub.buildSpmBundle(
                                "player_video_v2",
                                detail.id,
                                -1,
                                SpmReporter.buildMainSpm("player_video_v2.share_btn.0")
                            )
                        )
                        showDetailMenu(detail, selectedEpisodeId, bundle)
                    }
                },
                onEpisodeShown = { detail, episode ->
                    if (detail != null && episode != null) {
                        // Keeps an open catalog dialog on the episode now shown.
                        updateCatalogDialog(detail, episode)
                    }
                }
            )
            // Stored by position so getFragmentAt can find it later.
            fragmentRefs.put(position, WeakReference(fragment))
            return fragment
        }

        /**
         * Fragment at the pager's current item. It is null when the position is out of range or
         * the fragment has been collected.
         */
        fun getCurrentFragment(): Fragment? {
            val position = binding.viewPager.currentItem
            if (position in (0 until itemCount)) {
                return getFragmentAt(position)
            }
            return null
        }

        fun getFragmentAt(position: Int): Fragment? {
            val weakReference = fragmentRefs[position]
            return weakReference?.get()
        }

        /**
         * Counts real items only; the load-more footer comes from the wrapping adapter.
         */
        override fun getItemCount(): Int {
            return comicList.size
        }

        /**
         * Opens the episode catalog for the page on screen, preselecting its current episode index
         * or 1. It uses the tag that onPageSelected dismisses and updateCatalogDialog looks up.
         */
        fun refreshCurrentFragment() {
            val pos = binding.viewPager.currentItem
            if (pos in comicList.indices) {
                val fragment = (adapter.original as EpisodePagerAdapter).getFragmentAt(pos)
                if (fragment is VideoDetailFragment) {
                    val data = comicList[pos]
                    val episodeData = fragment.getEpisode()
                    EpisodeListDialog
                        .newInstance(
                            data,
                            episodeData?.index ?: 1,
                            object : EpisodeListDialog.EpisodeClickListener {
                                override fun onEpisodeClick(episode: ComicDetailEpisodesResult.Episode): Boolean {
                                    SpmReporter.reportClick(
                                        "player_video_v2.catalog.item",
                                        bundleOf("episode_id" to episode.id)
                                    )
                                    // Plays the chosen episode in whichever page is current at
                                    // click time, then returns true.
                                    val currentFragment = getCurrentFragment()
                                    if (currentFragment is VideoDetailFragment) {
                                        currentFragment.display(episode)
                                    }
                                    return true
                                }
                            }
                        ).show(supportFragmentManager, "video_catalog_dialog")
                }
            }
        }
    }
}
