/*
 * Builds the detail-info list for one cartoon. It first gets the detail from ComicCache or a
 * network request, then starts episode, comment, also-likes and recommendation loads, and stores
 * each result in a field. Every result goes through rebuildItems, which recreates the sorted row
 * list that the MultiTypeAdapter draws through the delegates registered in setupActions. setupView
 * must run before loading starts, because the load path uses the adapter registrations and the
 * view model. EventBus results for likes and favorites update the ComicSyncTask row in place,
 * while the app bar offset and the list scroll position decide the app bar elevation.
 */
package com.sysato.comic.detail.detailinfo

import access.AccessChecker
import app.account2.UserSession
import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.context.AppContext
import app.args.FragmentArgs
import app.rank.BaseFragment
import app.dormenix.ComicCache
import app.dormenix.EpisodeCache
import app.dormenix.FavoriteManager
import app.comic.util.CartoonApi
import app.evaluation.ComicRouter
import com.blankj.utilcode.util.ToastUtils
import com.drakeet.multitype.MultiTypeAdapter
import com.google.android.material.appbar.AppBarLayout
import com.sysato.comic.apps.BaseActivity
import com.sysato.comic.apps.DetailActivity
import com.sysato.comic.models.ComicDetailEpisodesResult
import com.sysato.comic.models.ComicDetailResult
import com.bravovio.comic.base.res.R
import com.bravovio.web.ServiceError
import com.bravovio.web.WebResponse
import api.RequestCodes
import app.navigate.ContentTypeNames
import app.databinding.RecyclerLayoutBinding
import app.task.base.AdBannerAdapter
import app.task.base.DetailEvaluationAdapter
import app.task.base.DetailGridAdapter
import app.task.base.DetailReadAdapter
import app.task.base.EpisodeItemDelegate
import delegates.EpisodeSyncDelegate
import app.task.base.ForumItemDelegate
import app.task.base.SortableItem
import app.share.ShareDialogHost
import event.CollectChangedEvent
import app.task.ComicListTask
import app.task.ComicLoadTask
import app.task.ComicRefreshTask
import app.task.ComicSyncTask
import app.task.EpisodeListTask
import app.task.EpisodeLoadTask
import app.task.EpisodeSyncTask
import kotlin.math.abs
import com.sysato.comic.models.ApiCartoonContentAlsoLikesResult
import com.sysato.comic.models.ApiDetailForumResult
import app.home.model.SimpleResult
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import detail.DetailPresenter
import episodes.EpisodeListCallback
import app.recommend.RecommendViewModel
import app.analytics.ShareTrackerHub
import app.comic.util2.LoadStateListener
import app.comic.util2.Logger
import app.comic.util2.Refreshable
import app.comic.util2.SpmReporter
import app.comic.util2.UserStateUtils

class DetailInfoFragment : BaseFragment(), DetailPresenter, Refreshable {
    /**
     * -1 means no id was supplied. onSaveInstanceState skips saving in that case.
     */
    private var cartoonId = -1

    private val adapter = MultiTypeAdapter()

    /**
     * Backing list handed to the adapter. It is cleared and refilled by rebuildItems, and its rows
     * are patched in place by the like, favorite and episode updates.
     */
    private val items: ArrayList<SortableItem> = ArrayList<SortableItem>()
    /**
     * Set only from the cache or a successful detail response. While it is null, rebuildItems
     * shows an empty list and every loader returns at once.
     */
    private var cartoonDetail: com.sysato.comic.models.ComicDetailResult.ComicDetail? = null
    /**
     * First episode delivered by the EpisodeCache callback. It becomes the EpisodeLoadTask row.
     */
    private var episode: com.sysato.comic.models.ComicDetailEpisodesResult.Episode? = null
    private var forumResult: ApiDetailForumResult? = null
    /**
     * Also-likes entries copied from the last non-null response. A later empty list still replaces
     * it, but then no row is added.
     */
    private var alsoLikes: MutableList<Any?>? = null
    /**
     * Latest recommendation list from the view model observer. It feeds the EpisodeSyncTask row.
     */
    private var observedList: MutableList<Any?>? = null
    private var _binding: RecyclerLayoutBinding? = null
    /**
     * Kept together with offsetAppBar so onDestroyView can unregister the exact listener from the
     * same app bar.
     */
    private var offsetListener: AppBarLayout.OnOffsetChangedListener? = null
    private var offsetAppBar: AppBarLayout? = null

    private lateinit var mViewModel: RecommendViewModel
    private lateinit var mDetailService: LoadStateListener

    /**
     * Recreates the whole row list from the cached fields. Each async loader calls it when its
     * data arrives, so rows show up progressively in whatever order the responses come back.
     */
    private fun rebuildItems() {
        val detail = cartoonDetail
        // With no detail, every row depends on missing data, so the list is emptied and shown
        // empty rather than left stale.
        if (detail == null) {
            items.clear()
            adapter.items = items
            adapter.notifyDataSetChanged()
            return
        }

        // Items is cleared on this path, so every rebuild recreates the rows from the current data,
        // and addItem keeps one row per sort index.
        items.clear()
        // The rows are added in a fixed order. If two rows share a sort index, the one added first
        // is kept and the later one is dropped by addItem.
        addItem(ComicSyncTask(detail))
        // The ComicRefreshTask row is added only for users who are not logged in.
        if (!UserStateUtils.isLoggedIn()) addItem(ComicRefreshTask(detail))
        // The ComicLoadTask row needs either a coupon flag or a non-empty reward prompt. For
        // example, isCoupon false with rewardPromptRight "" adds no row.
        if (detail.isCoupon || !TextUtils.isEmpty(detail.rewardPromptRight)) addItem(ComicLoadTask(detail))
        episode?.let { addItem(EpisodeLoadTask(detail, it)) }
        observedList?.takeIf { it.isNotEmpty() }?.let { addItem(EpisodeSyncTask(detail, it)) }
        forumResult?.data?.let { addItem(EpisodeListTask(detail, it)) }
        alsoLikes?.takeIf { it.size > 0 }?.let { addItem(ComicListTask(detail, it)) }

        // Row order on screen comes from SortableItem's own ordering, not from the order of the
        // addItem calls above.
        items.sort()
        adapter.items = items
        adapter.notifyDataSetChanged()
    }

    private fun loadAlsoLikes() {
        // Also-likes are keyed by the detail's id. Without a detail there is nothing to request.
        val detail = cartoonDetail ?: return
        CartoonApi.requestCartoonDetail(detail.id) { response ->
            onAlsoLikesLoaded(response)
        }
    }

    private fun onAlsoLikesLoaded(response: com.bravovio.web.WebResponse?) {
        // A null response or null data leaves the earlier alsoLikes untouched and skips the
        // rebuild.
        val list = (response?.data as ApiCartoonContentAlsoLikesResult?)?.data ?: return
        // The array is spread into a new mutable list so the row holds its own list.
        alsoLikes = ArrayList<Any?>(listOf(*list))
        rebuildItems()
    }

    private fun loadEpisodes() {
        val detail = cartoonDetail ?: return
        // No episode request is made when AccessChecker rejects the detail, so the EpisodeLoadTask
        // row never appears.
        if (!AccessChecker.isAccessible(detail)) return
        val id = detail.id
        val count = detail.episodesCount
        // The detail's episodesCount is passed as both range values, and 1 as the next argument.
        EpisodeCache.loadRange(id, count, count, 1, object : EpisodeListCallback {
            override fun onEpisodesLoaded(start: Int, end: Int, data: ArrayList<com.sysato.comic.models.ComicDetailEpisodesResult.Episode>?) {
                // Empty or null results are ignored and any existing row is kept.
                if (data == null || data.size <= 0) return
                episode = data[0] as com.sysato.comic.models.ComicDetailEpisodesResult.Episode
                val size = items.size
                // If an EpisodeLoadTask row already exists, only that position is rebound. This
                // avoids a full rebuild and stops at the first match.
                for (i in 0 until size) {
                    val item: SortableItem = items[i]
                    if (item is EpisodeLoadTask) {
                        item.episode = episode
                        adapter.notifyItemChanged(i)
                        return
                    }
                }
                // No row existed yet, so a full rebuild is needed to insert the episode row at its
                // sorted place.
                rebuildItems()
            }

            // Errors are ignored, so the list simply has no episode row.
            override fun onEpisodesError(start: Int, end: Int) {}
        })
    }

    /**
     * The immediate rebuild shows the rows that need only the detail. The four loaders then add
     * their rows as their responses arrive.
     */
    private fun loadAll() {
        rebuildItems()
        loadEpisodes()
        loadForum()
        loadAlsoLikes()
        loadSection()
    }

    private fun loadForum() {
        val detail = cartoonDetail ?: return
        CartoonApi.requestCartoonComments(detail.id) { response ->
            onForumLoaded(response)
        }
    }

    private fun onForumLoaded(response: com.bravovio.web.WebResponse?) {
        // A null response keeps any previous forum result. The row itself also needs non-null
        // forumResult.data.
        val data = (response?.data as ApiDetailForumResult?) ?: return
        forumResult = data
        rebuildItems()
    }

    private fun loadSection() {
        val detail = cartoonDetail ?: return
        val contentType = detail.type
        // Maps the content type to a recommendation scene. For example, type 3 gives
        // "detail_fiction", and type 7 gives "un support:7".
        val scene = when (contentType) {
            1 -> "detail_comic"
            2 -> "detail_video"
            3 -> "detail_fiction"
            4 -> "detail_audio"
            else -> "un support:$contentType"
        }
        // The result arrives through the recommendData observer set in setupView, which stores it
        // and rebuilds the list.
        mViewModel.loadRecommend(detail.id, scene)
    }

    /**
     * Wires the five click handlers of the ComicSyncTask row, then binds each row class to its
     * delegate. This must happen before any rebuild so every row type has a delegate.
     */
    private fun setupActions() {
        val evaluationAdapter = DetailEvaluationAdapter(
            { v ->
                if (cartoonDetail != null && cartoonDetail!!.isType2) {
                    SpmReporter.reportClick(
                        "player_video.info_like." + 0,
                        bundleOf(
                            "cartoon_id" to cartoonId
                        )
                    )
                } else {
                    SpmReporter.reportClick(
                        "detail.info_like." + 0,
                        bundleOf(
                            "cartoon_id" to cartoonId,
                            "content_type" to
                                ContentTypeNames.nameOf(
                                    cartoonDetail?.type ?: 0
                                )
                        )
                    )
                }

                // The like request goes out with the fragment's presenter. Its outcome comes back
                // as the SimpleResult or ServiceError events handled below.
                CartoonApi.requestCartoonChapters(cartoonId, presenter)
            },
            { v ->
                if (cartoonDetail != null && cartoonDetail!!.isType2) {
                    SpmReporter.reportClick(
                        "player_video.info_reward." + 0,
                        bundleOf(
                            "cartoon_id" to cartoonId
                        )
                    )
                } else {
                    SpmReporter.reportClick(
                        "detail.info_reward." + 0,
                        bundleOf(
                            "cartoon_id" to cartoonId,
                            "content_type" to
                                ContentTypeNames.nameOf(
                                    cartoonDetail?.type ?: 0
                                )
                        )
                    )
                }

                // Reward clicks only notify the host's LoadStateListener, which onAttach requires
                // the host to implement.
                mDetailService.onLoadStart()
            },
            { v ->
                if (cartoonDetail != null && cartoonDetail!!.isType2) {
                    // For isType2 details, the collect click is reported only while the item is
                    // not yet favorited. Other details report it every time.
                    if (!FavoriteManager.isFavorited(
                            context, cartoonDetail
                        )
                    ) {
                        SpmReporter.reportClick(
                            "player_video.info_collect." + 0,
                            bundleOf(
                                "cartoon_id" to cartoonId
                            )
                        )
                    }
                } else {
                    SpmReporter.reportClick(
                        "detail.info_collect." + 0,
                        bundleOf(
                            "cartoon_id" to cartoonId,
                            "content_type" to
                                ContentTypeNames.nameOf(
                                    cartoonDetail?.type ?: 0
                                )
                        )
                    )
                }

                // The favorite state change itself arrives later as a CollectChangedEvent, which
                // calls refresh.
                mDetailService.onLoadSuccess()
            },
            { v ->
                if (cartoonDetail != null && cartoonDetail!!.isType2) {
                    SpmReporter.reportClick(
                        "player_video.info_share." + 0,
                        bundleOf(
                            "cartoon_id" to cartoonId
                        )
                    )
                } else {
                    SpmReporter.reportClick(
                        "detail.info_share." + 0,
                        bundleOf(
                            "cartoon_id" to cartoonId,
                            "content_type" to
                                ContentTypeNames.nameOf(
                                    cartoonDetail?.type ?: 0
                                )
                        )
                    )
                }

                val activity = context
                // Sharing needs a BaseActivity context and a loaded detail. Otherwise the click is
                // reported but no dialog opens.
                if (activity is BaseActivity) {
                    val detail = cartoonDetail
                    if (detail != null) {
                        val bundle = ShareTrackerHub.buildShareBundle(
                            "audio",
                            "top",
                            detail.type,
                            detail.id,
                            0
                        )
                        // This uses the same isType2 split as the click tags, so the share SPM
                        // becomes "detail.info_share.0" or "player_video.info_share.0".
                        val pageType = if (cartoonDetail != null && cartoonDetail!!.isType2)
                            "player_video"
                        else
                            "detail"
                        bundle.putBundle(
                            "spm_extras",
                            ShareTrackerHub.buildSpmBundle(
                                pageType,
                                detail.id,
                                detail.type,
                                SpmReporter.buildMainSpm(pageType + ".info_share.0")
                            )
                        )
                        (getActivity() as? ShareDialogHost)?.showShareDialog(bundle)
                    }
                }
            },
            { v ->
                val detail = v.tag as com.sysato.comic.models.ComicDetailResult.ComicDetail
                // Users without an access token are sent to the login prompt and nothing is
                // reported.
                if (!UserSession.hasAccessToken()) {
                    (requireContext() as BaseActivity).showLoginPrompt()
                } else {
                    if (detail.isType2) {
                        SpmReporter.reportClick(
                            "player_video.evaluation.action",
                            bundleOf("cartoon_id" to detail.id)
                        )
                    } else {
                        SpmReporter.reportClick(
                            "detail.evaluation.action",
                            bundleOf("cartoon_id" to detail.id)
                        )
                    }
                    ComicRouter.openEvaluation(requireContext(), detail.id)
                }
            },
        )
        adapter.register(ComicSyncTask::class.java, evaluationAdapter)
        adapter.register(ComicRefreshTask::class.java, AdBannerAdapter())
        adapter.register(ComicLoadTask::class.java, DetailReadAdapter())
        adapter.register(EpisodeLoadTask::class.java, EpisodeItemDelegate())
        adapter.register(EpisodeSyncTask::class.java, EpisodeSyncDelegate())
        adapter.register(EpisodeListTask::class.java, ForumItemDelegate())
        adapter.register(ComicListTask::class.java, DetailGridAdapter())
    }

    /**
     * Uses the cached detail when there is one, which runs loadAll synchronously. Otherwise the
     * list stays empty until onDetailLoaded runs.
     */
    private fun loadDetail() {
        val cached = ComicCache.getCached(cartoonId)
        if (cached?.data != null) {
            cartoonDetail = cached.data
            loadAll()
        } else {
            CartoonApi.requestSplitEpisodes(
                cartoonId,
                true,
                RequestCodes.EPISODE_LIST,
                { response -> onDetailLoaded(response) }
            )
        }
    }

    private fun onDetailLoaded(response: WebResponse?) {
        // The response is dereferenced with !!, so a null response throws. A payload of another
        // type becomes null through the safe cast.
        val data = response!!.data as? ComicDetailResult
        val detail = data?.data
        if (detail != null) {
            cartoonDetail = detail
            loadAll()
        } else {
            // With no detail, this rebuild clears the list because cartoonDetail is still null.
            rebuildItems()
        }
    }

    private fun setupView() {
        // The factory's create builds a new view model on each call rather than fetching one from
        // a ViewModelStore, so each view creation gets its own instance.
        mViewModel = ViewModelProvider.AndroidViewModelFactory.getInstance(AppContext.getApplication())
            .create(RecommendViewModel::class.java)
        // Observing with viewLifecycleOwner stops delivery after onDestroyView, when binding is no
        // longer valid.
        mViewModel.recommendData.observe(viewLifecycleOwner) { list ->
            onObservedList(ArrayList<Any?>(list))
        }
        setupActions()

        binding.recyclerView.layoutManager = LinearLayoutManager(requireContext())
        binding.recyclerView.adapter = adapter
        binding.recyclerView.isVerticalScrollBarEnabled = false
        // If the host is not a DetailActivity or has no app bar, setup ends here and neither the
        // offset nor the scroll listener is installed.
        val detailActivity = activity as? com.sysato.comic.apps.DetailActivity ?: return
        val appBar = detailActivity.appBar ?: return
        val listener = AppBarLayout.OnOffsetChangedListener { layout, verticalOffset ->
            onOffsetChanged(layout, verticalOffset)
        }
        appBar.addOnOffsetChangedListener(listener)
        // Stored so onDestroyView can remove it, because the app bar belongs to the activity and
        // outlives this view.
        offsetListener = listener
        offsetAppBar = appBar
        binding.recyclerView
            .addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    Logger.debug("NewDetailInfoFragment", "onScrolled: " + recyclerView.canScrollVertically(-1))
                    // && binds tighter than ||, so elevation shows when the bar is fully
                    // collapsed, or fully expanded while the list is scrolled away from its top.
                    // With the bar partly collapsed, both flags are false and elevation is 0.
                    if (collapsed || expanded && recyclerView.canScrollVertically(-1)) {
                        appBar.elevation =
                            resources.getDimension(com.sysato.comic.base.ui.R.dimen.app_bar_elevation)
                    } else {
                        appBar.elevation = 0.0f
                    }
                }
            })
    }

    private fun onObservedList(list: MutableList<Any?>) {
        observedList = list
        rebuildItems()
    }

    /**
     * Both flags are updated by onOffsetChanged and read by the scroll listener.
     */
    private var expanded: Boolean = true
    private var collapsed: Boolean = false

    private fun onOffsetChanged(layout: AppBarLayout?, verticalOffset: Int) {
        Logger.debug("NewDetailInfoFragment", "onOffsetChanged: " + verticalOffset)
        // Offsets are zero or negative. With totalScrollRange 300, an offset of -300 sets
        // collapsed true and 0 sets expanded true.
        val offset = abs(verticalOffset)
        expanded = offset == 0
        // Assumes the app bar passes itself in, because the layout is dereferenced with !!.
        collapsed = offset == layout!!.totalScrollRange
    }

    /**
     * Puts the updated detail into each ComicSyncTask row. The "payload_like_key" payload lets the
     * delegate rebind only what changed instead of the whole row.
     */
    private fun updateLikeState() {
        val size: Int = items.size
        for (i in 0 until size) {
            val item: SortableItem = items[i]
            if (item is ComicSyncTask) {
                item.model = cartoonDetail
                adapter.notifyItemChanged(i, "payload_like_key")
            }
        }
    }

    /**
     * An item whose sort index is already in the list is silently dropped, so the first row per
     * index wins.
     */
    private fun addItem(item: SortableItem) {
        if (containsItemType(item.sortIndex)) {
            items.add(item)
        }
    }

    // Returns true when no item with this sort index has been added yet.
    private fun containsItemType(type: Int): Boolean {
        for (item in items) {
            if (item.sortIndex == type) return false
        }
        return true
    }

    private val binding: RecyclerLayoutBinding
        get() = _binding!!

    override fun onRefreshAlsoLikes() {
        loadAlsoLikes()
    }

    /**
     * Same in-place update as updateLikeState, but with "payload_favorite_key". Called through
     * Refreshable and on CollectChangedEvent.
     */
    override fun refresh() {
        val size: Int = items.size
        for (i in 0 until size) {
            val item: SortableItem = items[i]
            if (item is ComicSyncTask) {
                item.model = cartoonDetail
                adapter.notifyItemChanged(i, "payload_favorite_key")
            }
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
    }

    public override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host activity must implement LoadStateListener; any other host fails here.
        if (context !is LoadStateListener) {
            throw IllegalArgumentException("context must implements LoadStateListener: " + context.javaClass.name)
        }
        // The host is stored here because the reward and collect click handlers call it.
        mDetailService = context
        // Registration spans onAttach to onDetach, so events can arrive while no view exists. The
        // handlers below touch only the items and the adapter, not the binding.
        EventBus.getDefault().register(this)
        attachPresenter()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Reads "cartoon_id" through FragmentArgs, with -1 as the default. Every request then uses
        // this id.
        cartoonId = FragmentArgs.getIntArgument(this, savedInstanceState, "cartoon_id", -1)
    }

    public override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        _binding = RecyclerLayoutBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Unregisters from the activity's app bar before the references are dropped. Otherwise the
        // app bar would keep calling into this destroyed view's fragment.
        offsetListener?.let { offsetAppBar?.removeOnOffsetChangedListener(it) }
        offsetListener = null
        offsetAppBar = null
        _binding = null
    }

    public override fun onDetach() {
        super.onDetach()
        EventBus.getDefault().unregister(this)
        detachPresenter()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDetailFavoriteEvent(event: CollectChangedEvent?) {
        refresh()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(result: SimpleResult) {
        // Only results for the LIKE request code are handled.
        if (RequestCodes.LIKE == result.serviceCode) {
            // Success increments the local count, for example likeCount 41 becomes 42, and rebinds
            // the row without a new request. If success arrives without context or detail, the
            // message or failure toasts below are used instead.
            if ("success" == result.status && cartoonDetail != null && getContext() != null) {
                cartoonDetail?.let { detail ->
                    detail.liked = true
                    detail.likeCount = detail.likeCount + 1
                }
                updateLikeState()
                if (getContext() != null) {
                    ToastUtils.showShort(getString(R.string.like_success))
                }
            } else if (!TextUtils.isEmpty(result.message)) {
                ToastUtils.showShort(result.message)
            } else {
                if (getContext() != null) {
                    ToastUtils.showShort(getString(R.string.like_failed))
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(result: com.bravovio.web.ServiceError) {
        // Only transport errors for the LIKE request code show a toast. Other codes are ignored.
        if (RequestCodes.LIKE == result.code) {
            ToastUtils.showShort(getString(R.string.like_request_error))
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        if (cartoonId != -1) {
            outState.putInt("cartoon_id", cartoonId)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // setupView must run first. A cached detail makes loadDetail call loadAll synchronously,
        // which needs mViewModel and the adapter registrations.
        setupView()
        loadDetail()
    }

    companion object {
    }
}
