/*
 * Shows the community feed of posts from followed users in a paged RecyclerView and turns taps on
 * those posts into analytics events, view-model calls or navigation. The view-model is obtained in
 * onViewCreated. Its LiveData outputs are observed there, the adapter binders and the scroll and
 * refresh listeners are installed, and then reloadList starts the first request. reloadList and
 * loadNextPage share the items list and the page, loading and hasMore fields with the scroll
 * listener. Login and logout events from EventBus reset the list. When no user is logged in, the
 * list holds a single login prompt instead of posts.
 */
package com.sysato.comic.community.follow

import analytics.AnalyticsTracker
import android.content.Context
import android.graphics.Rect
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewbinding.ViewBindings
import base.BaseFragment
import binder.FollowPostBinder
import binder.FooterBinder
import binder.LoginPromptBinder
import com.drakeet.multitype.MultiTypeAdapter
import com.sysato.comic.account.model.AccountManager
import com.sysato.comic.apps.BaseActivity
import com.sysato.comic.community.R
import com.sysato.community.CommunityFragment
import databinding.CommunityFollowBinding
import event.LoginSuccessEvent
import event.LogoutEvent
import like.LikeResultObserver
import links.LinkOpener
import listener.LoadMoreScrollListener
import loadmore.EpisodeListAdapter
import model.FollowItem
import model.ForumPost
import model.ForumPostSpecial
import model.LoginPromptItem
import observer.ErrorObserver
import observer.FragmentObserver
import observer.ViewStateObserver
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import app.prefs.PreferenceStore
import refresh.RefreshObserver
import router.Router
import scroll.ScrollToTopable
import stat.StatPage

/**
 * Fragment for the follow feed. It implements ScrollToTopable for a scroll-to-top request and
 * StatPage for analytics page naming.
 */
class CommunityFollowFragment: BaseFragment(), ScrollToTopable, StatPage {
    /**
     * Set in onCreateView and cleared in onDestroyView, so the binding!! calls below only hold
     * while the view exists.
     */
    var binding: CommunityFollowBinding? = null
    lateinit var mViewModel: CommunityFollowViewModel
    /**
     * The adapter receives reloadList and loadNextPage as method references, so it can start a
     * full reload or a next-page request itself.
     */
    val mMultiTypeAdapter =  EpisodeListAdapter(this::reloadList,this::loadNextPage)
    /**
     * One list instance is handed to the adapter and cleared in place, so changes to items are
     * what the adapter shows after a notify call.
     */
    val items = arrayListOf<Any>()
    /**
     * The page number sent with every request; reloadList resets it to 0.
     */
    var page = 0
    /**
     * loadNextPage sets this, and the scroll listener skips loading while it is true.
     */
    var loading = false
    var hasMore = true
    var sortOrder = "new"
    var filter = 0
    var resumed = false

    /**
     * -1 means there is nothing to report; reloadList resets it to -1, and reportUnreadPosts
     * writes only other values.
     */
    var lastUnreadTime: Int = -1
    /**
     * Lazy because resources need an attached context; it is the bottom gap under each FollowItem
     * row.
     */
    val itemPadding by lazy {
        resources.getDimension(R.dimen.base_ui_padding_10_size).toInt()
    }

    override fun getPageName(): String {
        return AnalyticsTracker.formatSpm("community_follow.0.0")
    }

    override fun getPageExtras(): Bundle {
        return Bundle()
    }

    override fun enable(): Boolean {
        return true
    }

    /**
     * Scrolls only when userVisibleHint is set, so a fragment that is not the visible page stays
     * where it is.
     */
    override fun scrollToTop() {
        if (userVisibleHint) {
            binding!!.recycler.smoothScrollToPosition(0)
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Registered in onAttach and unregistered in onDetach, so the login and logout handlers
        // stay subscribed for the whole attachment, not just while the view exists.
        EventBus.getDefault().register(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Every request from this fragment uses filter 1 and sort "new"; these override the field
        // initial values.
        filter = 1
        sortOrder = "new"
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.community_fragment_community_follow, container, false)
        // Each required child is looked up in turn; the id of the first missing one is reported
        var id = R.id.recycler
        val recycler = ViewBindings.findChildViewById<RecyclerView>(view, id)
        if (recycler != null) {
            id = R.id.status_bar_view
            val statusBarView = ViewBindings.findChildViewById<View>(view, id)
            if (statusBarView != null) {
                id = R.id.swipe_refresh_layout
                val swipeRefresh = ViewBindings.findChildViewById<SwipeRefreshLayout>(view, id)
                if (swipeRefresh != null) {
                    id = R.id.toolbar_background
                    val toolbarBackground = ViewBindings.findChildViewById<View>(view, id)
                    if (toolbarBackground != null) {
                        // The layout root is cast to ConstraintLayout, so the layout's top element
                        // must be one.
                        val root = view as ConstraintLayout
                        binding = CommunityFollowBinding(root, recycler, statusBarView, swipeRefresh, toolbarBackground)
                        return root
                    }
                }
            }
        }
        // id still holds the last id looked up, which is the view that was not found.
        val resourceName = view.resources.getResourceName(id)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding avoids holding views after the view is destroyed; the fragment
        // itself may outlive its view.
        binding =  null
    }

    override fun onDetach() {
        super.onDetach()
        EventBus.getDefault().unregister(this)
    }

    override fun onPause() {
        super.onPause()
        resumed = false
    }

    override fun onResume() {
        super.onResume()
        // resumed must be set before the call, since reportUnreadPosts does nothing unless it is
        // true.
        resumed = true

        // 阅读论坛帖子
        reportUnreadPosts()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Scoped to the fragment, not the view, so the view-model survives view recreation while
        // the observers below are re-added.
        mViewModel = ViewModelProvider(this).get(CommunityFollowViewModel::class.java)

        // Each observer is tied to viewLifecycleOwner, so it stops receiving updates when the view
        // is destroyed.
        mViewModel.specialPostsLoadingLive.observe(viewLifecycleOwner, RefreshObserver(this, 1))
        mViewModel.specialPostsResultLive.observe(viewLifecycleOwner, ErrorObserver(this, 1))
        mViewModel.networkErrorLive.observe(viewLifecycleOwner, FragmentObserver(this, 1))
        mViewModel.likeResultLive.observe(viewLifecycleOwner, LikeResultObserver(this, 0))
        mViewModel.followResultLive.observe(viewLifecycleOwner, ViewStateObserver(this, 2))

        // FollowItem rows are drawn by one of two binders, chosen per item by the linker below.
        mMultiTypeAdapter.register(FollowItem::class.java)
            .to(
                FollowPostBinder({ view ->
                    if (view.tag !is ForumPost) return@FollowPostBinder
                    val post = view.tag as ForumPost
                    val statRefs = Bundle()
                    post.id?.let {
                        statRefs.putInt("id", it)
                    }
                    post.isLiked?.let {
                        statRefs.putBoolean("is_liked", it)
                    }
                    // The tap is tracked before the login check, so taps by logged-out users are
                    // counted too.
                    AnalyticsTracker.trackEvent("community_follow.post.like", statRefs)
                    if (!AccountManager.isLogin()) {
                        (context as BaseActivity).showLoginPrompt()
                    } else {
                        post.id?.let { id ->
                            mViewModel.forumLike(id)
                        }
                    }
                }, { view ->
                    if (view.tag !is ForumPost) return@FollowPostBinder
                    val post = view.tag as ForumPost
                    val statRefs = Bundle()
                    post.userId?.let {
                        statRefs.putInt("user_id", it)
                    }
                    AnalyticsTracker.trackEvent("community_follow.post.follow", statRefs)
                    if (!AccountManager.isLogin()) {
                        (context as BaseActivity).showLoginPrompt()
                    } else {
                        // followUser is called only when followStatus is 0; any other value, or
                        // null, means only the tap is tracked.
                        post.followStatus?.let { follow ->
                            if (follow == 0) {
                                post.userId?.let { userId->
                                    mViewModel.followUser(userId)
                                }
                            }
                        }
                    }
                }, { view ->
                    if (view.tag !is ForumPost) return@FollowPostBinder
                    val post = view.tag as ForumPost
                    val statRefs = Bundle()
                    post.id?.let {
                        statRefs.putInt("id", it)
                    }
                    post.userId?.let {
                        statRefs.putInt("user_id", it)
                    }
                    AnalyticsTracker.trackEvent("community_follow.post.head", statRefs)
                    if (context != null) {
                        post.userId?.let { personId ->
                            Router.navigate(
                                requireContext(),
                                "manga://app/person/center?user_id=" + personId + "&position=1"
                            )
                        }
                    }
                }, { view ->
                    if (view.tag !is ForumPostSpecial) return@FollowPostBinder
                    val special = view.tag as ForumPostSpecial
                    // A special item opens its url first and is tracked afterwards.
                    LinkOpener.open(
                        requireContext(),
                        special.url,
                        AnalyticsTracker.formatSpm("community_follow.post.special_item")
                    )

                    val statRefs = Bundle()
                    statRefs.putString("url", special.url)
                    AnalyticsTracker.trackEvent("community_follow.post.special_item", statRefs)
                }, { view ->
                    if (view.tag is ForumPost) {
                        val post = view.tag as ForumPost
                        val statRefs = Bundle()
                        post.id?.let {
                            statRefs.putInt("id", it)
                        }
                        post.url?.let {
                            statRefs.putString("url", it)
                        }
                        AnalyticsTracker.trackEvent("community_follow.post.item", statRefs)
                        // The tap is tracked even when the post has no url; navigation happens
                        // only for a non-empty one.
                        if (!TextUtils.isEmpty(post.url)) {
                            LinkOpener.open(
                                requireContext(),
                                post.url,
                                AnalyticsTracker.formatSpm("community_follow.post.item")
                            )
                        }
                    }
                }, null),
                FooterBinder()
            )
            .withKotlinClassLinker { _, item ->
                if (item.type == 1) {
                    FollowPostBinder::class
                } else {
                    FooterBinder::class
                }
            }

        // The login prompt row opens the host activity's login prompt, so the host context must be
        // a BaseActivity.
        mMultiTypeAdapter.register(LoginPromptItem::class, LoginPromptBinder {
            // 去登录
            AnalyticsTracker.trackEvent("community_follow.post.go_login", null)
            (context as BaseActivity).showLoginPrompt()
        })

        binding!!.recycler.let { recyclerView ->
            recyclerView.layoutManager = LinearLayoutManager(context)
            recyclerView.adapter = mMultiTypeAdapter
            recyclerView.addItemDecoration(object : RecyclerView.ItemDecoration() {
                override fun getItemOffsets(
                    outRect: Rect,
                    view: View,
                    parent: RecyclerView,
                    state: RecyclerView.State
                ) {
                    super.getItemOffsets(outRect, view, parent, state)
                    // A view that is being removed can report a negative position, which is why
                    // the bounds check comes before reading items.
                    val position = parent.getChildAdapterPosition(view)
                    val adapter = parent.adapter as MultiTypeAdapter
                    if (position >= 0 && position < adapter.items.size) {
                        val item = adapter.items[position]
                        // Only FollowItem rows get a bottom gap; other rows keep the offsets set
                        // by super.
                        if (item is FollowItem) {
                            outRect.left = 0
                            outRect.right = 0
                            outRect.top = 0
                            outRect.bottom = itemPadding
                        }
                    }
                }
            })
            recyclerView.addOnScrollListener(object : LoadMoreScrollListener(2) {
                override fun onLoadMore() {
                    // items.size > 1 keeps paging off for a list that holds only the login prompt,
                    // whose size is 1.
                    if (items.size > 1 && hasMore && !loading) {
                        loadNextPage()
                    }
                }
            })
        }

        binding!!.swipeRefresh.setOnRefreshListener {
            reloadList()
        }

        // The first load comes last because reloadList needs both mViewModel and the adapter to be
        // ready.
        reloadList()
    }

    /**
     * MAIN delivery means the list reset runs on the UI thread, as notifyDataSetChanged requires.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLoginSuccessEvent(loginSuccessEvent: LoginSuccessEvent) {
        reloadList()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLogoutEvent(event: LogoutEvent) {
        reloadList()
    }

    /**
     * Clears the list and starts again at page 0. When logged out it shows only the login prompt
     * and sends no request.
     */
    fun reloadList() {
        lastUnreadTime = -1
        if (!AccountManager.isLogin()) {
            items.clear()
            items.add(LoginPromptItem())
            mMultiTypeAdapter.items = items
            mMultiTypeAdapter.notifyDataSetChanged()
            return
        }
        page = 0
        items.clear()
        mMultiTypeAdapter.items = items
        mMultiTypeAdapter.notifyDataSetChanged()
        mViewModel.loadSpecialPosts(page, filter, sortOrder)
    }

    /**
     * Requests the current page; page is not advanced here.
     */
    fun loadNextPage() {
        loading = true
        mViewModel.loadSpecialPosts(page, filter, sortOrder)
    }

    /**
     * 已读逻辑
     */
    fun reportUnreadPosts() {
        if (resumed) {
            if (lastUnreadTime != -1) {
                PreferenceStore.putInt(
                    null, "community_unread_post_last_time",
                    lastUnreadTime
                )
                (parentFragment as CommunityFragment).refreshUnreadPosts()
            }
        }
    }

    companion object
}
