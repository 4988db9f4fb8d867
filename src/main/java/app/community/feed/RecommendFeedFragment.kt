/*
 * Shows a two-column staggered feed of forum post and video cards and pages through results from
 * PostListViewModel. onViewCreated subscribes to the view model, registers card delegates on a
 * ListStatusAdapter that shares the items list, sets up the RecyclerView and then calls reload,
 * which clears the list and requests page 0. Each SuccessState appends its data and advances page,
 * while the scroll listener and the adapter's retry callbacks request further pages. The loadMore
 * observer swaps status rows at the tail of items. Gif playback in video cards follows scroll
 * state and visibility, and EventBus login and logout events restart the feed.
 */
package app.community.feed

import scroll.ScrollToTopable
import android.content.Context
import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import app.args.FragmentArgs
import app.comic.util2.SpmReporter
import app.community.CommunityRouter
import app.community.recommend.CircleCardDelegate
import app.community.recommend.ForumOrderDelegate
import app.community.recommend.ForumPostDelegate
import app.community.recommend.ForumVideoAdapter
import app.databinding.RecyclerRefreshPageBinding
import event.LoginSuccessEvent
import event.LogoutEvent
import app.list.status.ListStatusAdapter
import app.list.status.removeStatusItem
import app.list.status.removeStatusItemAnimated
import app.paging.EndlessScrollListener
import app.rank.BaseFragment
import app.result.Action
import app.ui.list.ErrorMoreItem
import app.ui.list.GridSpanItem
import app.ui.list.LoadingItem
import app.ui.list.MessageItem
import app.ui.list.TitleItem
import app.util2.DensityUtil
import com.facebook.drawee.backends.pipeline.Fresco
import com.sysato.comic.community.recommend.model.BaseForumCard
import com.sysato.community.CommunityFragment
import extras.PageSource
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import app.prefs.PreferenceStore
import kotlin.math.max
import kotlin.math.min

class RecommendFeedFragment : BaseFragment(), ScrollToTopable, PageSource {

    /**
     * Set in onCreateView and cleared in onDestroyView, so requireBinding throws outside that
     * window.
     */
    private var binding: RecyclerRefreshPageBinding? = null
    /**
     * Assigned in observeViewModel; reload and loadNextPage must not run before that or the
     * lateinit access throws.
     */
    private lateinit var viewModel: PostListViewModel
    /**
     * Set by loadNextPage and cleared on SuccessState, so onLoadMore cannot request the same page
     * twice while one is in flight; reload does not touch it.
     */
    private var isLoading = false
    /**
     * Mirrors viewModel.posts; onLoadMore only pages while it is true.
     */
    private var hasMore = false
    private var isResumed = false
    /**
     * The first callback restarts from page 0 and the trailing one requests the next page, so
     * status rows in the list can trigger either.
     */
    private val adapter =
        ListStatusAdapter({
            reload()
        }) { loadNextPage() }
    /**
     * The adapter's backing list (bound in bindCardTypes), so every mutation here must be followed
     * by a matching notify call. The item decoration also indexes it by adapter position.
     */
    private val items = ArrayList<Any>()
    /**
     * Index of the next page to request; 0 means the first page has not arrived yet and selects
     * the full-rebuild branch in the SuccessState handler.
     */
    private var page = 0
    /**
     * Delivered by viewModel.timestamp2; -1 means no value yet, which blocks saveUnreadTime.
     */
    private var unreadPosition = -1
    /**
     * Pixel sizes used by the item decoration: space under each card and the outer side margin.
     */
    private val bottomSpacing = DensityUtil.dp(20f)
    private val sideSpacing = DensityUtil.dp(16f)
    /**
     * 1 selects the recommend feed (see isRecommendFeed); replaced in onCreate by the "type"
     * argument, which defaults to 0.
     */
    private var feedType = 1
    /**
     * Either "hot" or "new", set by the order card's two tabs and passed with every page request.
     */
    private var sortType = "hot"

    /**
     * Clears the list before requesting page 0, so status rows and cards from the previous sort or
     * session never mix with the new first page.
     */
    private fun reload() {
        unreadPosition = -1
        page = 0
        items.clear()
        adapter.notifyDataSetChanged()
        viewModel.loadPosts(feedType, page, sortType)
    }

    private fun requireBinding(): RecyclerRefreshPageBinding {
        return binding!!
    }

    /**
     * Called from onResume and again after the first page arrives, so whichever comes last with
     * both conditions met performs the write.
     */
    private fun saveUnreadTime() {

        // The unread position is written only while resumed and after the view model has delivered
        // one; -1 means none yet. The community tab (its parent fragment) then resets its tabs;
        // the older community screen hosts the feed without it.
        if (isResumed && unreadPosition != -1) {
            PreferenceStore.putInt(key = "community_unread_post_last_time", value = unreadPosition)
            (parentFragment as? CommunityFragment)?.resetTabSelection()
        }


    }

    /**
     * Only scrolls when this page is the visible one, so a hidden tab keeps its position.
     */
    override fun scrollToTop() {
        if (userVisibleHint) {
            requireBinding().recyclerView.smoothScrollToPosition(0)
        }
    }

    /**
     * Points the adapter at the shared items list and maps each card class to its delegate; clicks
     * come back to this fragment with the clicked view, whose tag carries the card.
     */
    private fun bindCardTypes() {
        adapter.items = items
        adapter.register(
            BaseForumCard.ForumCircleCard::class.java,
            CircleCardDelegate()
        )
        adapter.register(
            BaseForumCard.ForumOrderCard::class.java,
            ForumOrderDelegate({ onHotTabClick(it) }, { onNewTabClick(it) })
        )
        adapter.register(
            BaseForumCard.ForumPostItemCard::class.java,
            ForumPostDelegate(
                { onPostItemClick(it) },
                { onPostReport(it) },
                { onPostUnreport(it) },
                {
                    onPostCardClick(it)
                })
        )
        adapter.register(
            BaseForumCard.ForumVideoItemCard::class.java,
            ForumVideoAdapter(
                { onVideoItemClick(it) },
                { onVideoReport(it) },
                { onVideoUnreport(it) },
                {
                    onVideoCardClick(it)
                })
        )
    }

    /**
     * Switching sort restarts from page 0; the rebuilt order card then shows the new sortType.
     */
    private fun onHotTabClick(view: View) {
        sortType = "hot"
        reload()
    }

    /**
     * view.tag must hold a ForumVideoItemCard or the cast throws.
     */
    private fun onVideoCardClick(view: View) {
        val card: BaseForumCard.ForumVideoItemCard = view.tag as BaseForumCard.ForumVideoItemCard
        CommunityRouter.openReport(requireContext(), 10, card.id)
    }

    private fun onNewTabClick(view: View) {
        sortType = "new"
        reload()
    }

    /**
     * The click is reported under the recommend or commentary id depending on feedType; navigation
     * happens only when actionUrl is non-empty. The id passed to buildMainSpm is the same string
     * as spm in both branches.
     */
    private fun onPostItemClick(view: View) {
        val card: BaseForumCard.ForumPostItemCard = view.tag as BaseForumCard.ForumPostItemCard
        val spm = if (isRecommendFeed()) {
            "community_recommend.post.item"
        } else {
            "community_cartoon_commentary.post.item"
        }
        if (isRecommendFeed()) {
            SpmReporter.reportClick(
                "community_recommend.post.item",
                bundleOf("id" to card.id, "url" to card.actionUrl)
            );
        } else {
            SpmReporter.reportClick(
                "community_cartoon_commentary.post.item",
                bundleOf("id" to card.id, "url" to card.actionUrl)
            );
        }
        if (!card.actionUrl.isNullOrEmpty()) {
            CommunityRouter.openWithSpmid(
                requireContext(),
                card.actionUrl,
                SpmReporter.buildMainSpm(
                    if (isRecommendFeed()) "community_recommend.post.item" else spm
                )
            )


        }
    }

    /**
     * Looks the card up by id rather than by adapter position and rebinds only that row with
     * payload 1. Returns true whether or not a match is found.
     */
    private fun onPostReport(view: View): Boolean {
        val card: BaseForumCard.ForumPostItemCard = view.tag as BaseForumCard.ForumPostItemCard
        items.forEachIndexed { index, item ->
            if (item is BaseForumCard.ForumPostItemCard && item.id == card.id) {
                item.isReportStatus = true
                adapter.notifyItemChanged(index, 1)
                return true
            }
        }
        return true
    }

    /**
     * Reverses onPostReport for the first card with the same id; no match leaves the list
     * untouched.
     */
    private fun onPostUnreport(view: View) {
        val card: BaseForumCard.ForumPostItemCard = view.tag as BaseForumCard.ForumPostItemCard
        items.forEachIndexed { index, item ->
            if (item is BaseForumCard.ForumPostItemCard && item.id == card.id) {
                item.isReportStatus = false
                adapter.notifyItemChanged(index, 1)
                return
            }
        }
    }

    /**
     * view.tag must hold a ForumPostItemCard or the cast throws.
     */
    private fun onPostCardClick(view: View) {
        val card: BaseForumCard.ForumPostItemCard = view.tag as BaseForumCard.ForumPostItemCard
        CommunityRouter.openReport(requireContext(), 1, card.id)

    }

    /**
     * Same reporting and navigation rules as onPostItemClick, using the video ids.
     */
    private fun onVideoItemClick(view: View) {
        val card: BaseForumCard.ForumVideoItemCard = view.tag as BaseForumCard.ForumVideoItemCard
        val spm = if (isRecommendFeed()) {
            "community_recommend.video.item"
        } else {
            "community_cartoon_commentary.video.item"
        }

        if (isRecommendFeed()) {
            SpmReporter.reportClick(
                "community_recommend.video.item",
                bundleOf("id" to card.id, "url" to card.actionUrl)
            );
        } else {
            SpmReporter.reportClick(
                "community_cartoon_commentary.video.item",
                bundleOf("id" to card.id, "url" to card.actionUrl)
            );
        }

        if (!card.actionUrl.isNullOrEmpty()) {
            CommunityRouter.openWithSpmid(
                requireContext(),
                card.actionUrl,
                SpmReporter.buildMainSpm(if (isRecommendFeed()) "community_recommend.video.item" else spm)
            )
        }
    }

    /**
     * Same lookup as onPostReport for video cards; payload 1 limits the rebind to the report
     * state.
     */
    private fun onVideoReport(view: View): Boolean {
        val card: BaseForumCard.ForumVideoItemCard = view.tag as BaseForumCard.ForumVideoItemCard
        items.forEachIndexed { index, item ->
            if (item is BaseForumCard.ForumVideoItemCard && item.id == card.id) {
                item.isReportStatus = true
                adapter.notifyItemChanged(index, 1)
                return true
            }
        }
        return true
    }

    /**
     * Clears the report flag on the first video card with the same id.
     */
    private fun onVideoUnreport(view: View) {
        val card: BaseForumCard.ForumVideoItemCard = view.tag as BaseForumCard.ForumVideoItemCard
        items.forEachIndexed { index, item ->
            if (item is BaseForumCard.ForumVideoItemCard && item.id == card.id) {
                item.isReportStatus = false
                adapter.notifyItemChanged(index, 1)
                return
            }
        }
    }

    /**
     * Two-span vertical staggered grid; the item animator is removed so payload rebinds from gif
     * toggling do not flash.
     */
    private fun setupRecyclerView() {
        requireBinding().recyclerView.layoutManager =
            StaggeredGridLayoutManager(2, RecyclerView.VERTICAL)
        requireBinding().recyclerView.adapter = adapter
        requireBinding().recyclerView.itemAnimator = null
        requireBinding().recyclerView.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                super.getItemOffsets(outRect, view, parent, state)
                val itemPosition = requireBinding().recyclerView.getChildAdapterPosition(view)
                if (itemPosition == RecyclerView.NO_POSITION) return
                // Relies on items matching adapter positions one to one, which the notify calls
                // keep true.
                val item = items[itemPosition]
                if (item !is BaseForumCard.ForumCircleCard) {
                    if (item is BaseForumCard.ForumPostItemCard || item is BaseForumCard.ForumVideoItemCard) {
                        val layoutParams = view.layoutParams as StaggeredGridLayoutManager.LayoutParams
                        if (layoutParams.spanIndex != RecyclerView.NO_POSITION) {
                            // Left column takes the full outer margin on its left and half on its
                            // right; the right column mirrors it. With 16dp the gap between
                            // columns is 8 + 8 = 16dp, matching the outer edges. Circle cards and
                            // status rows get no offset.
                            if (layoutParams.spanIndex % 2 == 0) {
                                outRect.right = sideSpacing / 2
                                outRect.left = sideSpacing
                                outRect.bottom = bottomSpacing
                            } else {
                                outRect.left = sideSpacing / 2
                                outRect.right = sideSpacing
                                outRect.bottom = bottomSpacing
                            }
                        }
                    }
                }
            }
        })

        // EndlessScrollListener decides when onLoadMore fires; the checks below decide whether it
        // actually loads.
        requireBinding().recyclerView.addOnScrollListener(object : EndlessScrollListener(2) {
            override fun onLoadMore() {
                // A list holding only one row (a loading or empty status) never triggers paging.
                if (items.size > 1 && hasMore && !isLoading) {
                    loadNextPage()
                }
            }

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // 0 is RecyclerView's idle state: playback is recalculated and image loading
                // resumes. While dragging or settling, gifs stop, the image pipeline pauses and
                // memory caches are cleared.
                if (newState == 0) {
                    updateGifPlayback()
                    Fresco.getImagePipeline().resume()
                } else {
                    pauseGifs()
                    Fresco.getImagePipeline().pause()
                    Fresco.getImagePipeline().clearMemoryCaches()
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // RecyclerView reports a zero-delta scroll after a layout pass, so this refreshes
                // gif playback once new content has been laid out, posted so that it runs after
                // the layout.
                if (dx == 0 && dy == 0 && isResumed) {
                    requireBinding().recyclerView.post { updateGifPlayback() }
                }
            }
        })

        requireBinding().refreshLayout.setOnRefreshListener { onPullRefresh() }
    }

    /**
     * The spinner is hidden at once; reload then rebuilds the list from page 0.
     */
    private fun onPullRefresh() {
        requireBinding().refreshLayout.isRefreshing = false
        reload()
    }

    /**
     * All three observers use viewLifecycleOwner, so they stop with the view and are added again
     * if the view is recreated.
     */
    private fun observeViewModel() {
        viewModel = ViewModelProvider(this).get(PostListViewModel::class.java)
        viewModel.posts.observe(viewLifecycleOwner) { hasMore = it }
        viewModel.timestamp2.observe(viewLifecycleOwner) { unreadPosition = it }
        viewModel.loadMore.observe(viewLifecycleOwner) { action ->
            if (action is Action.EmptyState) {
                items.clear()
                items.add(TitleItem(fullSpan = true))
                adapter.notifyDataSetChanged()
            } else if (action is Action.EmptyState2) {
                items.clear()
                items.add(MessageItem(fullSpan = true))
                adapter.notifyDataSetChanged()
            } else if (action is Action.Cancelled) {
                // Puts an ErrorMoreItem at the tail: a GridSpanItem already there is swapped out,
                // an existing ErrorMoreItem is left alone. E.g. 21 rows with GridSpanItem at 20:
                // it is removed at 20 and the error row is inserted at 20.
                if (!items.isEmpty()) {
                    val item = items.last()
                    if (item !is ErrorMoreItem) {
                        if (item is GridSpanItem) {
                            val index = adapter.itemCount - 1
                            items.remove(item)
                            adapter.notifyItemRemoved(index)
                        }
                        items.add(ErrorMoreItem(true))
                        adapter.notifyItemInserted(adapter.itemCount - 1)
                    }
                }
            } else if (action is Action.Loading) {
                items.clear()
                items.add(LoadingItem(true))
                adapter.notifyDataSetChanged()
            } else if (action is Action.FinishedState) {
                // Mirror of the Cancelled branch: an ErrorMoreItem at the tail is replaced by a
                // GridSpanItem, and an existing GridSpanItem is kept.
                if (!items.isEmpty()) {
                    val item2 = items.last()
                    if (item2 !is GridSpanItem) {
                        if (item2 is ErrorMoreItem) {
                            val index2 =
                                adapter.itemCount - 1
                            items.remove(item2)
                            adapter.notifyItemRemoved(index2)
                        }
                        items.add(GridSpanItem(true))
                        adapter.notifyItemInserted(adapter.itemCount - 1)
                    }
                }
            } else if (action is Action.DoneState) {
                adapter.removeStatusItemAnimated()
            } else if (action is Action.SuccessState) {
                isLoading = false
                if (page == 0) {
                    adapter.removeStatusItem()
                    page++
                    saveUnreadTime()
                    (action.data as List<Any>).forEach { elm ->
                        items.add(elm)
                    }
                    // For the recommend feed the order card goes after the first data item; other
                    // feeds put it at the top.
                    if (feedType == 1) {
                        items.add(1, BaseForumCard.ForumOrderCard(sortType))
                    } else {
                        items.add(0, BaseForumCard.ForumOrderCard(sortType))
                    }

                    adapter.notifyDataSetChanged()
                    return@observe
                }
                // size is read after the status row is removed, so the range starts where the old
                // tail ended: 30 rows plus 20 new ones gives notifyItemRangeInserted(30, 20).
                adapter.removeStatusItemAnimated()
                page++
                val size = adapter.itemCount
                (action.data as List<Any>).forEach { elm ->
                    items.add(elm)
                }
                adapter.notifyItemRangeInserted(size, (action.data as List<Any>).size)

            }
        }
    }

    /**
     * Chooses the reporting ids used by clicks and getSpmId.
     */
    private fun isRecommendFeed(): Boolean {
        return feedType == 1
    }

    /**
     * Uses the current page, which SuccessState has already advanced past the last received one.
     */
    private fun loadNextPage() {
        isLoading = true
        viewModel.loadPosts(feedType, page, sortType)
    }

    /**
     * Stops only video cards whose image URL contains ".gif"; payload 2 rebinds just the playback
     * state.
     */
    fun pauseGifs() {
        items.forEachIndexed { index, item ->
            if (item is BaseForumCard.ForumVideoItemCard) {
                if (!item.imageUrl.isNullOrEmpty() && item.imageUrl.contains(".gif")) {
                    item.isPlayGif = false
                    adapter.notifyItemChanged(index, 2)
                }
            }
        }
    }

    /**
     * Merges both columns into one visible range by taking the smallest first and largest last
     * position; firsts [4,5] and lasts [9,10] give 4..10. Gif videos inside start playing, and
     * every video outside is stopped whatever its URL.
     */
    fun updateGifPlayback() {
        val recyclerView = requireBinding().recyclerView
        if (recyclerView.layoutManager is StaggeredGridLayoutManager) {
            val staggeredLayoutManager = recyclerView.layoutManager as StaggeredGridLayoutManager
            val firstVisibleItemPositions =
                staggeredLayoutManager.findFirstVisibleItemPositions(null)
            val lastVisibleItemPositions = staggeredLayoutManager.findLastVisibleItemPositions(null)
            val fristVisibleItem =
                min(firstVisibleItemPositions[0], firstVisibleItemPositions[1])
            val lastVisibleItemPosition =
                max(lastVisibleItemPositions[0], lastVisibleItemPositions[1])

            items.forEachIndexed { index, item ->
                if (item is BaseForumCard.ForumVideoItemCard) {
                    if (index in fristVisibleItem..lastVisibleItemPosition) {
                        if (!item.imageUrl.isNullOrEmpty() && item.imageUrl.contains(".gif")) {
                            item.isPlayGif = true
                            adapter.notifyItemChanged(index, 2)
                        }
                    } else {
                        item.isPlayGif = false
                        adapter.notifyItemChanged(index, 2)
                    }
                }
            }
        }
    }

    /**
     * The page id follows the same feedType split as the click reports.
     */
    override fun getSpmId(): String {
        return if (isRecommendFeed()) {
            SpmReporter.buildMainSpm("community_recommend.0.0")
        } else {
            SpmReporter.buildMainSpm("community_cartoon_commentary.0.0")
        }
    }

    /**
     * Registered here and unregistered in onDetach, so events reach the fragment for its whole
     * attachment.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        EventBus.getDefault().register(this)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The key matches the one written by Factory.newInstance.
        feedType = FragmentArgs.getIntArgument(this, savedInstanceState, "type", 0)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = RecyclerRefreshPageBinding.inflate(inflater, container, false)
        return requireBinding().getRootView()
    }

    /**
     * Dropping the binding lets the view be collected while the fragment stays alive.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onDetach() {
        super.onDetach()
        EventBus.getDefault().unregister(this)
    }

    //登录成功
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLoginSuccessEvent(loginSuccessEvent: LoginSuccessEvent) {
        // Login and logout both restart the feed from page 0; ThreadMode.MAIN keeps the adapter
        // updates on the main thread.
        reload()
    }

    //退出成功
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLogoutEvent(logoutEvent: LogoutEvent) {
        reload()
    }

    override fun onPause() {
        super.onPause()
        // Cleared before pausing so zero-delta scroll callbacks no longer restart playback and
        // saveUnreadTime stops writing.
        isResumed = false
        pauseGifs()
    }

    override fun onResume() {
        super.onResume()
        // Set first so that saveUnreadTime can write a position that arrived while paused.
        isResumed = true
        saveUnreadTime()
        updateGifPlayback()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The order matters: the view model must exist before reload, and the delegates must be
        // registered before the adapter is attached and filled.
        observeViewModel()
        bindCardTypes()
        setupRecyclerView()
        reload()
    }

    companion object Factory {
        /**
         * The type is stored as an argument so onCreate can read it back after the fragment is
         * recreated; 1 selects the recommend feed.
         */
        fun newInstance(type: Int): RecommendFeedFragment {
            val fragment = RecommendFeedFragment()
            val bundle = Bundle()
            bundle.putInt("type", type)
            fragment.arguments = bundle
            return fragment
        }
    }
}
