/*
 * Shows the end-of-episode recommendation page for one video as a three-column grid, with a
 * related-recommend banner that stays hidden until its first value arrives. onCreate resolves the
 * video from its hash through VideoInfoRepository. onViewCreated then attaches LiveData observers
 * from the view model to the state layout and adapter, builds the adapter with item, collect and
 * share callbacks, and starts the first load. Collect results come back through the toast
 * LiveData, which notifies the host's callback and rebinds only the header row. recommendAdapter
 * is assigned in onViewCreated, so onResume and onActivityResult depend on that having already
 * run.
 */
package media.ake.showfun.video.recommendPage

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.common.shared.video.recommend.PageHeader
import media.ake.showfun.analytics.Analytics
import media.ake.showfun.base.BaseFragment
import app.shared.base.page.adapter.ItemSpacingDecoration
import app.shared.base.page.adapter.RecommendAdapter
import app.shared.base.share.ShareActions
import media.ake.showfun.state.PageState
import app.shared.base.store.VideoInfoRepository
import media.ake.showfun.model.VideoInfo
import com.bravovio.router.annotation.Router
import com.bravovio.router.annotation.Routers
import media.ake.showfun.main.navigation.TabFragmentFactory
import media.ake.showfun.manager.AccountManager
import media.ake.showfun.menu.MenuDialogFragment
import media.ake.showfun.menu.MenuInfo
import media.ake.showfun.menu.ShareInfo
import media.ake.showfun.model.ShareInfoV1
import media.ake.showfun.video.R
import media.ake.showfun.widget.CommonLayout
import media.ake.showfun.widget.RelatedRecommendView
import lib.report.source.ReportSource

@Routers(
    routers = [Router(
        scheme = "showfun",
        host = "app",
        path = "/video/recommend"
    )],
    desc = "视频推荐页面"
)
class VideoRecommendPageFragment : BaseFragment(), ReportSource {

    /**
     * Given to the state layout as its retry action and also run from onResume after an error.
     * Without a resolved video there is nothing to request, so the page stays in Error instead of
     * sitting in Loading.
     */
    private val retryCallback: () -> Unit = {
        if (videoInfo == null) {
            state_layout?.setCommonType(PageState.Error)
        } else {
            state_layout?.setCommonType(PageState.Loading)
            viewModel.loadRecommendPage(videoInfo?.videoId)
        }
    }

    /**
     * The view model is scoped to this fragment and only built on first access of viewModel.
     */
    private val viewModelLazy = lazy {
        ViewModelProvider(this).get(VideoRecommendPageViewModel::class.java)
    }

    /**
     * Set once in onCreate and null when the hash lookup finds nothing, which keeps the page in
     * Error.
     */
    private var videoInfo: VideoInfo? = null

    private lateinit var recommendAdapter: RecommendAdapter

    private lateinit var relatedRecommendView: RelatedRecommendView

    private val viewModel: VideoRecommendPageViewModel
        get() = viewModelLazy.value

    /**
     * Assigned only by newInstance and invoked whenever a collect or cancel result arrives.
     */
    private var collectChangedCallback: ((VideoInfo?) -> Unit)? = {}

    override fun getSpmId(): String =
        Analytics.formatSpmId("video_episode_end.0.0")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The key is the hashCode that newInstance stored, so this resolves the same VideoInfo the
        // caller passed in only if the repository can find it by that hash.
        videoInfo = VideoInfoRepository.findByHash(arguments?.getInt("video_hash"))
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.layout_fragment_video_recommend_page, container, false)

    override fun onResume() {
        super.onResume()
        // Reapplies the video and redraws the header on every resume, so a collect state changed
        // elsewhere shows up here. The automatic retry runs only if the last result was an error.
        recommendAdapter.setVideoInfo(videoInfo)
        refreshHeader()
        if (state_layout?.currentType == PageState.Error) retryCallback.invoke()
    }

    /**
     * Looked up on each access and null whenever the fragment has no view, hence the safe calls
     * throughout.
     */
    private val state_layout: CommonLayout?
        get() = view?.findViewById(R.id.state_layout)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        state_layout?.setRetryCallback(retryCallback)
        // Observers registered below may deliver a cached LiveData value at once and replace this
        // Loading state immediately.
        state_layout?.setCommonType(PageState.Loading)
        relatedRecommendView = view.findViewById(R.id.related_recommend)
        // Each banner action reports its own track data before opening its URL.
        viewModel.related.observe(viewLifecycleOwner, Observer { related ->
            relatedRecommendView.visibility = View.VISIBLE
            relatedRecommendView.bind(related, { actionUrl ->
                Analytics.report(
                    "video_episode_end.related_recommend.action1",
                    (getReportBundle() ?: Bundle()).also { it.putString("track_data", related.getTrackData1()) })
                TabFragmentFactory.openUrl(requireContext(), actionUrl)
            }, { actionUrl ->
                Analytics.report(
                    "video_episode_end.related_recommend.action2",
                    (getReportBundle() ?: Bundle()).also { it.putString("track_data", related.getTrackData2()) })
                TabFragmentFactory.openUrl(requireContext(), actionUrl)
            })
        })
        // Only value 1 is handled: it clears the list and shows Error. Every other value is
        // ignored.
        viewModel.loadState.observe(viewLifecycleOwner, Observer { state ->
            if (state != null && state == 1) {
                recommendAdapter.setItems(null)
                state_layout?.setCommonType(PageState.Error)
            }
        })
        // A non-null but empty list shows Empty and leaves the adapter's previous items in place.
        // A null pair or null list clears the items and still reports Success.
        viewModel.recommendList.observe(viewLifecycleOwner, Observer { pair ->
            if (pair != null && pair.second?.isEmpty() == true) {
                state_layout?.setCommonType(PageState.Empty)
                return@Observer
            }
            recommendAdapter.setItems(pair?.second)
            state_layout?.setCommonType(PageState.Success)
        })
        viewModel.toast.observe(viewLifecycleOwner, Observer { pair ->
            when (pair?.first) {
                0 -> {
                    collectChangedCallback?.invoke(videoInfo)
                    refreshHeader()
                }
                1 -> {
                    collectChangedCallback?.invoke(videoInfo)
                    refreshHeader()
                }
                2 -> Toast.makeText(context, orNetworkError(pair?.second), Toast.LENGTH_SHORT).show()
            }
        })
        // Every tap is reported, including those with a null URL, but navigation only happens for
        // a non-null URL.
        val onItemAction =
            { actionUrl: String? ->
                Analytics.report("video_episode_end.item.0",
                    buildVideoArgs().also { it.putString("action_url", actionUrl) })
                if (actionUrl != null) TabFragmentFactory.openUrl(requireContext(), actionUrl)
            }
        // Guests are sent to login tagged with this button's spm id. Logged-in users toggle
        // collection based on header.isCollected, where null counts as not collected. A null
        // header stops after the report.
        val onCollect = { header: PageHeader? ->
            Analytics.report("video_episode_end.collect_btn.0", buildVideoArgs())
            if (!AccountManager.isLoggedIn()) {
                TabFragmentFactory.showLogin(requireContext(),
                    Analytics.formatSpmId("video_episode_end.collect_btn.0"), childFragmentManager)
            } else {
                if (header != null) {
                    if (header.isCollected == true) {
                        viewModel.cancelCollect(header, videoInfo)
                    } else {
                        viewModel.collect(header, videoInfo)
                    }
                }
            }
        }
        // The trailing Unit gives the lambda a plain Unit result instead of the Unit? that
        // header?.let yields.
        val onShare = { header: PageHeader? ->
            header?.let {
                Analytics.report("video_episode_end.share_btn.0", buildVideoArgs())
                showShareMenu(it)
            }
            Unit
        }
        recommendAdapter = RecommendAdapter(onItemAction, onCollect, onShare)
        view.findViewById<RecyclerView?>(R.id.recycler)?.apply {
            // Three columns; ViewTypeSpanSizeLookup decides how many of them each row's view type
            // takes.
            val manager = GridLayoutManager(context, 3, RecyclerView.VERTICAL, false)
            manager.spanSizeLookup =
                ViewTypeSpanSizeLookup(
                    manager,
                    this
                )
            layoutManager = manager
            addItemDecoration(ItemSpacingDecoration())
            adapter = recommendAdapter
            isNestedScrollingEnabled = false
        }
        // The first load; without a video the page goes straight to Error.
        if (videoInfo == null) {
            state_layout?.setCommonType(PageState.Error)
        } else {
            viewModel.loadRecommendPage(videoInfo?.videoId)
        }
    }

    private fun buildVideoArgs(): Bundle = bundleOf(
        "video_id" to videoInfo?.videoId
    )

    /**
     * A negative position means the adapter has no header. Passing the payload lets the adapter's
     * bind tell a header-only update apart from a full rebind.
     */
    private fun refreshHeader() {
        val position = recommendAdapter.headerPosition()
        if (position >= 0) {
            recommendAdapter.notifyItemChanged(position, "UPDATE_HEAD_PAYLOAD")
        }
    }

    private fun showShareMenu(
        header: PageHeader?
    ) {
        // Uses a fixed tag on the parent fragment manager. Share data may be null, in which case
        // the menu holds only the generic items.
        MenuDialogFragment.show(
            parentFragmentManager,
            "RECOMMEND_MENU_DIALOG_TAG",
            createMenuInfo(header?.shareInfo, header?.shareV1)
        )
    }

    private fun createMenuInfo(
        shareInfo: ShareInfo?,
        shareV1: ShareInfoV1?
    ): MenuInfo {
        // Items are added in order: the title, then Facebook only for a non-empty link, then
        // TikTok only for a non-empty video list, and always a "more" item. For example, a null
        // shareInfo yields just the title plus "more".
        val builder = MenuInfo.Builder()
        // Build title
        builder.addTitle(resources.getString(R.string.base_ui_cmui_all_share_to))
        if (shareInfo != null) {
            // On facebook share.
            shareInfo.fb?.link?.let { link ->
                if (link.isNotEmpty()) {
                    val actionName =
                        getString(R.string.base_ui_cmui_all_share_to_fb)
                    builder.addItem(
                        actionName,
                        R.drawable.base_menu_ic_share_facebook
                    ) {
                        ShareActions.shareTo(
                            this@VideoRecommendPageFragment,
                            shareInfo.fb?.link,
                            Analytics.formatSpmId("video_episode_end.share_menu.fb")
                        )
                    }
                }
            }

            // On tiktok share.
            shareInfo.tiktok?.videos?.let { videos ->
                if (videos.isNotEmpty()) {
                    val actionName =
                        getString(R.string.base_ui_cmui_all_share_to_tiktok)
                    builder.addItem(
                        actionName,
                        R.drawable.base_menu_ic_share_tictok
                    ) {

                    }
                }
            }
        }
        // More share targets.
        val actionName =
            getString(R.string.base_ui_cmui_all_share_to_more)

        builder.addItem(
            actionName,
            R.drawable.base_menu_ic_share_more
        ) {
            // The "more" target shares the ShareInfoV1 content text, which is null when shareV1 is
            // null.
            ShareActions.share(
                context,
                getShareUrl(shareV1)
            )
        }

        return builder.build()
    }

    private fun getShareUrl(
        shareV1: ShareInfoV1?
    ): String? = shareV1?.content

    private fun orNetworkError(message: String?): String? {
        // Null and "" both map to the localized network error text.
        if (message.isNullOrEmpty()) {
            return resources.getString(R.string.network_error)
        }
        return message
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only request code 10000 with RESULT_OK reloads the adapter; every other result is
        // ignored.
        if (requestCode == 10000 && resultCode == Activity.RESULT_OK) {
            recommendAdapter.reload()
        }
    }

    /**
     * Looks up recyclerView.adapter at call time rather than holding an adapter, so it always
     * follows whichever adapter is attached. The first listed view type takes one of the three
     * cells; the next two each take manager.spanCount, a full row.
     */
    class ViewTypeSpanSizeLookup(
        private val manager: GridLayoutManager,
        private val recyclerView: RecyclerView
    ) : GridLayoutManager.SpanSizeLookup() {
        // Span size by the adapter's view type: full rows span the whole grid, cards take one cell.
        override fun getSpanSize(position: Int): Int {
            val itemViewType = recyclerView.adapter?.getItemViewType(position)
            return when (itemViewType) {
                -1030801226 -> 1
                -1343861187 -> manager.spanCount
                156528205 -> manager.spanCount
                else -> 0
            }
        }
    }

    companion object {
        /**
         * Only videoInfo.hashCode() goes into the arguments, where onCreate reads it back as the
         * repository key. The callback is set directly on the new instance.
         */
        fun newInstance(videoInfo: VideoInfo, collectChangedCallback: ((VideoInfo?) -> Unit)?): Fragment =
            VideoRecommendPageFragment().apply {
                arguments = bundleOf(
                    "video_hash" to videoInfo.hashCode()
                )
                this.collectChangedCallback = collectChangedCallback
            }
    }

}
