/*
 * Shows a pull-to-refresh, endlessly scrolling list of special forum posts, with the data coming
 * from ForumUserPostsViewModel. refresh resets page to 0, clears the shared items list and asks
 * the view model for the first page. Results arrive through LiveData observers in
 * handlePostsResult, which appends each page to items and advances page. Like and follow taps go
 * to the view model; their results are applied by scanning items for matching ids, swapping in a
 * copied post and rebinding that row with a payload. Without an access token the list holds only a
 * login entry row, and EventBus login and logout events trigger a refresh.
 */
package community.forum

import app.account2.UserSession
import android.content.Context
import android.graphics.Rect
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.rank.BaseFragment
import com.blankj.utilcode.util.ToastUtils
import com.drakeet.multitype.MultiTypeAdapter
import com.sysato.comic.apps.BaseActivity
import com.sysato.comic.base.ui.R
import com.sysato.comic.community.model.ApiFollowUserResult
import com.sysato.comic.community.model.ApiForumLikeResult
import com.sysato.comic.community.model.ApiForumSpecialPostsItem
import com.sysato.comic.community.model.ApiForumSpecialPostsResult
import com.sysato.comic.community.model.ForumPost
import com.sysato.comic.community.model.ForumPostSpecial
import com.sysato.community.CommunityFragment
import com.bravovio.comic.base.res.R as BaseRes
import app.databinding.RecyclerRefreshBinding
import app.community.forum.PlaceholderAdapter
import app.community.forum.SpecialPostsAdapter
import app.community.forum.TitleAdapter
import entry.LoginEntryItem
import event.LoginSuccessEvent
import event.LogoutEvent
import extras.PageSource
import app.list.status.ListStatusAdapter
import app.list.status.removeStatusItem
import app.list.status.removeStatusItemAnimated
import app.list.status.showEmpty
import app.list.status.showErrorMoreAnimated
import app.list.status.showErrorPlaceholder
import app.list.status.showLoadingAnimated
import app.list.status.showNoMore
import app.result.Action
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import app.paging.EndlessScrollListener
import app.prefs.PreferenceStore
import app.community.CommunityRouter
import scroll.ScrollToTopable
import app.comic.util2.SpmReporter

class ForumSpecialPostsFragment : BaseFragment(), ScrollToTopable, PageSource {

    /**
     * Set from the view model's loading LiveData; together with isLoadingMore it gates the
     * scroll-triggered load in onViewCreated.
     */
    private var hasMore = true
    /**
     * Set by loadMore and cleared only when a SuccessState reaches handlePostsResult.
     */
    private var isLoadingMore = false
    /**
     * sortMode and sortKey are passed unchanged to every loadPosts call; onCreate fixes them at 1
     * and "new" before the first refresh.
     */
    private var sortMode = 0
    private var sortKey: String = "new"
    /**
     * -1 means there is no timestamp to store; it is set from the first page's result timestamp
     * and reset by every refresh.
     */
    private var lastReadTime = -1
    /**
     * True only between onResume and onPause, so updateLastReadTime writes nothing while the
     * fragment is paused.
     */
    private var isResumed: Boolean = false
    /**
     * Non-null only between onCreateView and onDestroyView; every binding!! below relies on
     * running inside that window.
     */
    private var binding: RecyclerRefreshBinding? = null
    private lateinit var viewModel: ForumUserPostsViewModel
    /**
     * The two lambdas route the status adapter back into refresh and loadMore; this adapter
     * outlives any single view and is set on each new RecyclerView in onViewCreated.
     */
    private val adapter: ListStatusAdapter = ListStatusAdapter(
        { refresh() },
        { loadMore() }
    )
    /**
     * refresh assigns this list to adapter.items, and later handlers add to or edit it in place
     * and then notify the adapter without reassigning it.
     */
    private val items = ArrayList<Any>()
    /**
     * Zero-based page number of the next request; handlePostsResult increments it after each
     * success, so once page 0 has loaded, loadMore asks for page 1.
     */
    private var page = 0
    /**
     * Lazy because resources are only available once the fragment is attached; it is first read
     * during the first decoration pass.
     */
    private val bottomSpace by lazy {
        resources.getDimension(R.dimen.post_item_spacing).toInt()
    }
    private val bottomSpacePx get() = bottomSpace

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Registered here and unregistered in onDetach, so login and logout events are received
        // for as long as the fragment is attached.
        EventBus.getDefault().register(this)
    }

    override fun scrollToTop() {
        // Scrolls only when userVisibleHint is true, so a hidden tab keeps its position.
        if (userVisibleHint) {
            binding!!.recyclerView.smoothScrollToPosition(0)
        }
    }

    /**
     * Signed in, this clears rows and notifies the adapter before loading, so stale rows vanish at
     * once; page 0 then takes the first-page branch of handlePostsResult.
     */
    private fun refresh() {
        lastReadTime = -1
        // Signed out, the list becomes a single LoginEntryItem and no request is made; page is
        // left as it was.
        if (!UserSession.hasAccessToken()) {
            items.clear()
            items.add(LoginEntryItem())
            adapter.items = items
            adapter.notifyDataSetChanged()
            return
        }
        page = 0
        items.clear()
        adapter.items = items
        adapter.notifyDataSetChanged()
        viewModel.loadPosts(page, sortMode, sortKey)
    }

    /**
     * Called from onResume and from a non-empty first page; if that page arrives while paused, the
     * write waits for the next onResume, and if already resumed it happens at once.
     */
    private fun updateLastReadTime() {
        if (isResumed) {
            if (lastReadTime != -1) {
                // After storing, the parent CommunityFragment, if that is the parent, is told to
                // reset its tab selection.
                PreferenceStore.putInt(key = "community_unread_post_last_time", value = lastReadTime)
                (parentFragment as? CommunityFragment)?.resetTabSelection()
            }
        }
    }

    private fun loadMore() {
        // Uses the page value already advanced by handlePostsResult, so the request is for the
        // next page.
        isLoadingMore = true
        viewModel.loadPosts(page, sortMode, sortKey)
    }

    private fun onRefreshRequested() {
        // Hides the pull-to-refresh spinner at once, before the reload starts.
        binding!!.refreshLayout.isRefreshing = false
        refresh()
    }

    private fun bindClickListeners() {
        // ApiForumSpecialPostsItem is registered one-to-many, with SpecialPostsAdapter and
        // PlaceholderAdapter, so the linker below picks one per item.
        adapter.register(ApiForumSpecialPostsItem::class.java)
            .to(
                SpecialPostsAdapter(
                    likeClickCallback = { view: View ->
                        val tag = view.tag
                        if (tag is ForumPost) {
                            // Every callback reads the row's data from view.tag and ignores taps
                            // whose tag is another type; the click is reported to SpmReporter
                            // before the login check, so signed-out taps are reported too.
                            val post = tag as ForumPost
                            val args = Bundle()
                            post.id?.let { args.putInt("id", it.toInt()) }
                            post.liked?.let { args.putBoolean("is_liked", it) }
                            SpmReporter.reportClick("community_follow.post.like", args)
                            if (!UserSession.hasAccessToken()) {
                                (context as BaseActivity).showLoginPrompt()
                            } else {
                                // The outcome comes back through likePostResult into
                                // handleLikeResult.
                                post.id?.let { viewModel.likePost(it.toInt()) }
                            }
                        }
                    },
                    followClickCallback = { view: View ->
                        val tag = view.tag
                        if (tag is ForumPost) {
                            val post = tag as ForumPost
                            val args = Bundle()
                            post.user_id?.let { args.putInt("user_id", it.toInt()) }
                            SpmReporter.reportClick("community_follow.post.follow", args)
                            if (!UserSession.hasAccessToken()) {
                                (context as BaseActivity).showLoginPrompt()
                            } else {
                                val followUser = post.follow_user
                                // A follow request is sent only when follow_user is exactly 0;
                                // null or any other value does nothing beyond the report.
                                if (followUser != null && followUser == 0) {
                                    post.user_id?.let { viewModel.followUser(it.toInt()) }
                                }
                            }
                        }
                    },
                    headCoverClickCallback = { view: View ->
                        val tag = view.tag
                        if (tag is ForumPost) {
                            val post = tag as ForumPost
                            val args = Bundle()
                            post.id?.let { args.putInt("id", it.toInt()) }
                            post.user_id?.let { args.putInt("user_id", it.toInt()) }
                            SpmReporter.reportClick("community_follow.post.head", args)
                            // Navigation is skipped when the fragment is detached, though the
                            // click has already been reported.
                            if (context != null) {
                                post.user_id?.let {
                                    CommunityRouter.openPersonCenter(requireContext(),
                                        it.toInt(), 1)
                                }
                            }
                        }
                    },
                    specialItemClickCallback = { view: View ->
                        val tag = view.tag
                        if (tag is ForumPostSpecial) {
                            val special = tag as ForumPostSpecial
                            // Unlike the other callbacks, this one navigates first and reports the
                            // clicked url afterwards.
                            CommunityRouter.openWithSpmid(requireContext(),
                                special.click_url,
                                SpmReporter.buildMainSpm("community_follow.post.special_item"))
                            val args = Bundle()
                            args.putString("url", special.click_url)
                            SpmReporter.reportClick("community_follow.post.special_item",
                                args)
                        }
                    },
                    itemClickListener = { view: View ->
                        val tag = view.tag
                        if (tag is ForumPost) {
                            val post = tag as ForumPost
                            val args = Bundle()
                            post.id?.let { args.putInt("id", it.toInt()) }
                            post.click_url?.let {
                                args.putString("url", it)
                            }
                            SpmReporter.reportClick("community_follow.post.item", args)
                            // The report is always sent, but navigation happens only when
                            // click_url is non-empty.
                            if (!TextUtils.isEmpty(post.click_url)) {
                                CommunityRouter.openWithSpmid(requireContext(),
                                    post.click_url,
                                    SpmReporter.buildMainSpm("community_follow.post.item"))
                            }
                        }
                    },
                ),
                PlaceholderAdapter()
            )
            // Only items of type 1 are shown as posts; everything else uses the placeholder delegate.
            .withKotlinClassLinker { _, item ->
                val type = item.type
                if (type == null || type != 1) {
                    PlaceholderAdapter::class
                } else SpecialPostsAdapter::class
            }
        // The login row's TitleAdapter reports a go_login event and then shows the login prompt.
        adapter.register(
            LoginEntryItem::class.java,
            TitleAdapter {
                SpmReporter.reportEvent("community_follow.post.go_login")
                (context as BaseActivity).showLoginPrompt()
            }
        )
    }

    private fun observeViewModel() {
        // Scoped to this fragment, so the view model survives view recreation, while the observers
        // below, tied to viewLifecycleOwner, are dropped in onDestroyView; this must run before
        // refresh touches the lateinit viewModel.
        viewModel = ViewModelProvider(this).get(ForumUserPostsViewModel::class.java)
        viewModel.loading.observe(viewLifecycleOwner) { hasMore = it!! }
        viewModel.postsState.observe(viewLifecycleOwner) {
            handlePostsResult(it)
        }
        viewModel.followState.observe(viewLifecycleOwner) {
            // A null value would throw here; only true shows the toast.
            if (it!!) {
                ToastUtils.showShort(getString(BaseRes.string.follow_state_toast))
            }
        }
        viewModel.likePostResult.observe(viewLifecycleOwner) { handleLikeResult(it) }
        viewModel.followUserResult.observe(viewLifecycleOwner) { handleFollowResult(it) }
    }

    /**
     * SuccessState appends data and advances page; the other states only change the adapter's
     * status rows.
     */
    private fun handlePostsResult(action: Action) {
        if (action is Action.SuccessState) {
            isLoadingMore = false
            // The first page uses notifyDataSetChanged, and later pages announce only the inserted
            // range.
            if (page == 0) {
                // First page: also remember the newest timestamp as the last read time
                adapter.removeStatusItem()
                // page advances even when the returned data is empty.
                ++page
                val result = action.data as ApiForumSpecialPostsResult
                val data = result.data
                if (!data.isNullOrEmpty()) {
                    // Only a non-empty first page sets lastReadTime, so an empty first result
                    // stores no timestamp.
                    lastReadTime = result.timestamp
                    updateLastReadTime()
                    items.addAll(data)
                    adapter.notifyDataSetChanged()
                }
            } else {
                adapter.removeStatusItemAnimated()
                ++page
                val data =
                    (action.data as ApiForumSpecialPostsResult).data
                if (!data.isNullOrEmpty()) {
                    // Read after the status row is removed; for example, with 10 rows showing and
                    // 5 posts arriving, positions 10 to 14 are announced as inserted.
                    val positionStart = adapter.itemCount
                    items.addAll(data)
                    adapter.notifyItemRangeInserted(positionStart, data.size)
                }
            }
        } else if (action is Action.EmptyState) {
            adapter.showEmpty()
        } else {
            if (action is Action.ErrorState) {
                adapter.showErrorPlaceholder()
            } else {
                if (action is Action.Loading) {
                    adapter.showNoMore()
                } else if (action is Action.FinishedState) {
                    adapter.showLoadingAnimated()
                } else if (action is Action.Cancelled) {
                    adapter.showErrorMoreAnimated()
                } else if (action is Action.DoneState) {
                    adapter.removeStatusItemAnimated()
                }
            }
        }
    }

    private fun handleLikeResult(result: ApiForumLikeResult) {
        // An empty data field shows the server message; "add" and "del" adjust the matching rows;
        // any other value also shows the message.
        if (TextUtils.isEmpty(result.data)) {
            ToastUtils.showShort(result.message)
        } else if ("add" == result.data) {
            val iterator = items.iterator()
            // position counts every item, not only posts, so it matches the adapter position as
            // long as items is the adapter's list.
            var position = 0
            while (iterator.hasNext()) {
                val item = iterator.next()
                if (item is ApiForumSpecialPostsItem) {
                    val buddlePreview = item
                    if (buddlePreview.post != null) {
                        val id = buddlePreview.post!!.id
                        val postId = result.postId
                        if (id != null && id == postId) {
                            // The post is replaced with a copy rather than changed in place; a
                            // null likeN stays null, otherwise 4 becomes 5, and payload 1 asks for
                            // a partial rebind.
                            buddlePreview.post =
                                buddlePreview.post!!.copy(likeN = buddlePreview.post!!
                                    .likeN?.plus(1),
                                    liked = true)
                            adapter.notifyItemChanged(position, 1)
                        }
                    }
                }
                ++position
            }
        } else if ("del" == result.data) {
            val iterator = items.iterator()
            var position = 0
            while (iterator.hasNext()) {
                val item = iterator.next()
                if (item is ApiForumSpecialPostsItem) {
                    val buddlePreview = item
                    if (buddlePreview.post != null) {
                        val id = buddlePreview.post!!.id
                        val postId = result.postId
                        if (id != null && id == postId) {
                            // Mirrors the "add" branch: liked becomes false and likeN goes down by
                            // one, for example 5 to 4.
                            buddlePreview.post =
                                buddlePreview.post!!.copy(likeN = buddlePreview.post!!
                                    .likeN?.minus(1),
                                    liked = false)
                            adapter.notifyItemChanged(position, 1)
                        }
                    }
                }
                ++position
            }
        } else {
            ToastUtils.showShort(result.message)
        }
    }

    private fun handleFollowResult(result: ApiFollowUserResult) {
        // Every row whose post author matches result.userId is updated, since one author can
        // appear on several posts; rows with follow_user null or already 1 are left alone.
        val iterator = items.iterator()
        var index = 0
        var followed = false
        while (iterator.hasNext()) {
            val item = iterator.next()
            if (item is ApiForumSpecialPostsItem) {
                val buddlePreview = item
                if (buddlePreview.post != null) {
                    val userId = buddlePreview.post!!.user_id
                    if (userId != null && userId == result.userId) {
                        val followUser = buddlePreview.post!!.follow_user
                        if (followUser != null && followUser == 0) {
                            buddlePreview.post = buddlePreview.post!!.copy(follow_user = 1)
                            // Payload 2 is the partial rebind for the follow state. A success
                            // toast shows once when any row changes.
                            adapter.notifyItemChanged(index, 2)
                            followed = true
                        }
                    }
                }
            }
            ++index
        }
        if (followed) {
            ToastUtils.showShort(getString(com.sysato.comic.community.R.string.follow_success))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Set before the view exists, so the first refresh in onViewCreated already uses these
        // values.
        sortMode = 1
        sortKey = "new"
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // Inflated without attaching to the container; the returned root is attached by the
        // fragment framework.
        binding = RecyclerRefreshBinding.inflate(inflater, container, false)
        return binding!!.getRootView()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cleared so the destroyed view hierarchy is not held; any binding!! after this point
        // would throw.
        binding = null
    }


    override fun onDetach() {
        super.onDetach()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Delivered on the main thread, so refresh can touch the adapter directly; login and logout
     * both rebuild the list for the new session state.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLoginSuccessEvent(loginSuccessEvent: LoginSuccessEvent) {
        refresh()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLogoutEvent(logoutEvent: LogoutEvent) {
        refresh()
    }

    override fun onPause() {
        super.onPause()
        isResumed = false
    }

    override fun onResume() {
        super.onResume()
        // Becoming resumed flushes any timestamp saved while paused.
        isResumed = true
        updateLastReadTime()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Observers and the view model must exist before the final refresh, and item types are
        // registered before the adapter is attached.
        observeViewModel()
        bindClickListeners()
        binding!!.recyclerView
            .setLayoutManager(LinearLayoutManager(context))
        binding!!.recyclerView.setAdapter(adapter)
        binding!!.recyclerView.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State,
            ) {
                super.getItemOffsets(outRect, view, parent, state)
                // Only ApiForumSpecialPostsItem rows get bottom spacing; NO_POSITION (-1) and
                // positions past the adapter's items list get no offset.
                val childAdapterPosition = parent.getChildAdapterPosition(view)
                val viewType =
                    (parent.adapter as MultiTypeAdapter)
                if (childAdapterPosition >= 0) {
                    if ((
                                childAdapterPosition
                                        < viewType.items.size
                                ) &&
                        viewType.items[childAdapterPosition]
                                is ApiForumSpecialPostsItem
                    ) {
                        outRect.left = 0
                        outRect.right = 0
                        outRect.top = 0
                        outRect.bottom = bottomSpacePx
                    }
                }
            }
        })
        binding!!.recyclerView.addOnScrollListener(object :
            EndlessScrollListener(2) {
            override fun onLoadMore() {
                // Requires more than one item, so a list holding only the login entry never
                // paginates.
                if (items.size > 1 && hasMore && !isLoadingMore) {
                    loadMore()
                }
            }
        })
        // Pull-to-refresh routes through onRefreshRequested, which hides the spinner before
        // reloading.
        binding!!.refreshLayout.setOnRefreshListener { onRefreshRequested() }
        refresh()
    }

    /**
     * The page id PageSource reports for this screen.
     */
    override fun getSpmId() = SpmReporter.buildMainSpm("community_follow.0.0")

    companion object {
        fun create(): ForumSpecialPostsFragment {
            return ForumSpecialPostsFragment()
        }
    }
}
