/*
 * Shows one user's forum posts as a paged list and lets the viewer like, follow, open, share or
 * delete them. onActivityCreated registers the item binders, subscribes to the ViewModel's
 * LiveData, sets up the RecyclerView and requests page 0. Each page the observer receives is
 * appended to the adapter and advances the page counter. Scrolling to the bottom requests the next
 * page only while more pages are expected and no load is pending. Like, follow and delete results
 * patch matching adapter entries in place, while a login event received through EventBus clears
 * the list and reloads from page 0.
 */
package com.sysato.comic.apps.fragments.person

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
import callback.ResultCallback
import com.blankj.utilcode.util.ToastUtils
import com.drakeet.multitype.ItemViewDelegate
import com.drakeet.multitype.MultiTypeAdapter
import com.sysato.comic.community.model.ApiFollowUserResult
import com.sysato.comic.community.model.ApiForumDeletePostResult
import com.sysato.comic.community.model.ApiForumLikeResult
import com.sysato.comic.community.model.ApiForumSpecialPostsItem
import com.sysato.comic.community.model.ApiForumSpecialPostsResult
import com.sysato.comic.community.model.ForumPost
import com.sysato.comic.community.model.ForumPostSpecial
import com.bravovio.comic.base.res.R
import com.sysato.comic.base.ui.R as BaseUiR
import com.sysato.comic.community.R as CommunityR
import com.bravovio.thirdparty.ShareBundle
import com.bravovio.thirdparty.ThirdPartyRouter
import app.databinding.RecyclerLayoutBinding
import event.LoginSuccessEvent
import extras.PageSource
import app.community.forum.PlaceholderAdapter
import app.community.forum.SpecialPostsAdapter
import kotlin.reflect.KClass
import app.ui.list.TitleItem
import app.list.status.ListStatusAdapter
import app.list.status.removeStatusItem
import app.mine.person.CountItemAdapter
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import app.result.DataObserver
import app.community.CommunityRouter
import app.comic.util2.MessageSender
import app.comic.util2.SpmReporter
import community.forum.ForumUserPostsViewModel

/**
 * Open class that also serves as the PageSource for analytics, returning its page id from
 * getSpmId.
 */
open class PersonCenterPostFragment : BaseFragment(), PageSource {

    /**
     * Assigned in observeViewModel, and loadFirstPage needs it, so observeViewModel must run
     * before the first load.
     */
    private lateinit var mViewModel: ForumUserPostsViewModel
    private var _binding: RecyclerLayoutBinding? = null
    /**
     * Throws if read before onCreateView or after onDestroyView, because _binding is null outside
     * that window.
     */
    private val binding get() = _binding!!
    /**
     * Lazy because resources need an attached fragment, and it is used as the bottom gap under
     * each post entry.
     */
    private val itemSpacing by lazy {
        resources.getDimension(BaseUiR.dimen.list_item_spacing).toInt()
    }

    /**
     * Index of the next page to request; it starts at 0 and only grows when a non-empty page
     * arrives.
     */
    private var page = 0
    /**
     * Set only by loadNextPage and cleared in handleData, so scroll-triggered loads cannot
     * overlap.
     */
    private var loading = false
    /**
     * A missing argument gives an empty string, which fails toInt and yields 0, e.g. "42" gives 42
     * but "abc" gives 0.
     */
    private val userId by lazy {
        try {
            arguments?.getString("user_id", "").orEmpty().toInt()
        } catch (e: NumberFormatException) {
            0
        }
    }

    /**
     * Turns false once a null or empty page arrives, which stops scroll paging until loadFirstPage
     * resets it.
     */
    private var hasMore = true
    /**
     * The first lambda reloads from the start and the second fetches the next page; both end in
     * mViewModel.reloadUserPosts.
     */
    private val adapter = ListStatusAdapter(
        {
            loadFirstPage()
        },
        {
            loadNextPage()
        }
    )


    override fun getSpmId(): String = SpmReporter.buildMainSpm("community_person.0.0")

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Registered here and unregistered in onDetach, so login events are delivered only while
        // the fragment is attached.
        EventBus.getDefault().register(this)
    }

    override fun onDetach() {
        super.onDetach()
        EventBus.getDefault().unregister(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Not attached to the container here; the fragment manager adds the returned root itself.
        _binding = RecyclerLayoutBinding.inflate(inflater, container, false)
        return binding.getRoot()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the binding so the destroyed view hierarchy is not kept alive by the fragment.
        _binding = null
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Binders are registered before the adapter reaches the RecyclerView, and the ViewModel
        // exists before loadFirstPage calls it.
        setupAdapterClicks()
        observeViewModel()
        setupRecyclerView()
        loadFirstPage()
    }

    /**
     * Resets the page counter and hasMore, and clears the items already in the adapter.
     */
    private fun loadFirstPage() {
        page = 0
        hasMore = true
        // Clearing first means incoming results are appended to an empty list rather than after
        // stale posts.
        adapter.list.clear()
        adapter.notifyDataSetChanged()
        // Unlike loadNextPage, this call does not set loading, so a scroll during a first load can
        // still request the next page.
        mViewModel.reloadUserPosts(userId, page)
    }

    private fun loadNextPage() {
        // Marked before the request so further scroll events fire no duplicate loads until
        // handleData clears the flag.
        this.loading = true
        mViewModel.reloadUserPosts(userId, page)
    }


    private fun setupRecyclerView() {
        binding.recyclerView.layoutManager = LinearLayoutManager(context)
        binding.recyclerView.adapter = adapter
        binding.recyclerView.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                super.getItemOffsets(outRect, view, parent, state)
                val position = parent.getChildAdapterPosition(view)
                // Views that are being removed have no adapter position, so they keep their
                // default offsets.
                if (position == RecyclerView.NO_POSITION) {
                    return
                }
                // Casts the adapter to MultiTypeAdapter to read its items, and only post entries
                // get a bottom gap, with zero on the other sides.
                val items = (parent.adapter as MultiTypeAdapter).items
                val item = items[position]
                if (item is ApiForumSpecialPostsItem) {
                    outRect.left = 0
                    outRect.right = 0
                    outRect.top = 0
                    outRect.bottom = itemSpacing
                }

            }

        })

        binding.recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Paging by scroll only starts once the list holds more than one entry.
                if (adapter.list.size > 1) {
                    // All three must hold, e.g. reaching the bottom while a request is in flight
                    // does nothing.
                    if (isAtBottom(recyclerView) && hasMore && !loading) {
                        loadNextPage()
                    }
                }
            }
        })
    }

    // Picks the binder for a list entry from its type: 1 is a post, anything else a placeholder.
    private object ItemClassSelector :
        Function2<Int, ApiForumSpecialPostsItem, KClass<out ItemViewDelegate<ApiForumSpecialPostsItem, *>>> {
        /**
         * The position argument is ignored, so the choice rests on item.type alone.
         */
        override fun invoke(
            position: Int,
            item: ApiForumSpecialPostsItem
        ): KClass<out ItemViewDelegate<ApiForumSpecialPostsItem, *>> {
            return when (item.type) {
                1 -> SpecialPostsAdapter::class
                else -> PlaceholderAdapter::class
            }
        }
    }

    private fun setupAdapterClicks() {
        // One item class is bound to two delegates, and ItemClassSelector picks between them per
        // entry; each callback acts only when the clicked view's tag is the expected model type.
        adapter.register(ApiForumSpecialPostsItem::class.java)
            .to(
                SpecialPostsAdapter(
                    likeClickCallback = {
                        val post = it.tag
                        if (post is ForumPost) {
                            val param = Bundle()
                            post.id?.let { id -> param.putInt("id", id) }
                            post.liked?.let { liked -> param.putBoolean("is_liked", liked) }
                            // The click is reported before the login check, so taps by logged-out
                            // users are counted as well.
                            SpmReporter.reportClick("community_person.post.like", param)
                            if (!UserSession.hasAccessToken()) {
                                CommunityRouter.showLoginDialog(childFragmentManager)
                            } else post.id?.let {
                                mViewModel.likePost(it)
                            }
                        }
                    },
                    followClickCallback = {
                        val post = it.tag
                        if (post is ForumPost) {
                            val param = Bundle()
                            post.user_id?.let { userId -> param.putInt("user_id", userId) }
                            SpmReporter.reportClick("community_person.post.follow", param)
                            if (!UserSession.hasAccessToken()) {
                                CommunityRouter.showLoginDialog(childFragmentManager)
                            } else if (post.follow_user == 0) {
                                post.user_id?.let {
                                    mViewModel.followUser(it)
                                }
                            }
                        }
                    },
                    headCoverClickCallback = {
                        val post = it.tag
                        if (post is ForumPost) {
                            val param = Bundle()
                            post.id?.let { id -> param.putInt("id", id) }
                            post.user_id?.let { userId -> param.putInt("user_id", userId) }
                            SpmReporter.reportClick("community_person.post.head", param)
                            // Checks context first because requireContext would throw once the
                            // fragment is detached.
                            if (context != null) {
                                post.user_id?.let { id ->
                                    CommunityRouter.openPersonCenter(
                                        requireContext(),
                                        id,
                                        1
                                    )
                                }
                            }
                        }
                    },
                    specialItemClickCallback = {
                        val special = it.tag
                        if (special is ForumPostSpecial) {
                            val param = Bundle()
                            param.putString("url", special.click_url)
                            SpmReporter.reportClick("community_person.post.special_item", param)
                            // Opens the special's click_url without the emptiness check that the
                            // item click applies.
                            CommunityRouter.openWithSpmid(
                                requireContext(),
                                special.click_url,
                                SpmReporter.buildMainSpm("community_person.post.special_item")
                            )
                        }
                    },
                    itemClickListener = {
                        val post = it.tag
                        if (post is ForumPost) {
                            val param = Bundle()
                            post.id?.let { id -> param.putInt("id", id) }
                            param.putString("url", post.click_url)
                            SpmReporter.reportClick("community_person.post.item", param)
                            // The post is opened only when click_url is non-null and non-empty;
                            // otherwise the tap is just reported.
                            if (!TextUtils.isEmpty(post.click_url)) {
                                CommunityRouter.openWithSpmid(
                                    requireContext(),
                                    post.click_url,
                                    SpmReporter.buildMainSpm("community_person.post.item")
                                )
                            }
                        }
                    },
                    ownerActionCallback = {
                        val post = it.tag
                        if (post is ForumPost) {
                            val param = Bundle()
                            post.id?.let { id -> param.putInt("id", id) }
                            SpmReporter.reportClick("community_person.post.menu", param)
                            // The first lambda is the delete action and the second the share
                            // action of the sheet shown with tag "post_more".
                            ActionSheetDialog.factory.newInstance(
                                {
                                    val param1 = Bundle()
                                    post.id?.let { id -> param1.putInt("id", id) }
                                    SpmReporter.reportClick(
                                        "community_person.menu_dialog.delete",
                                        param1
                                    )
                                    // Deleting needs a login, and confirming calls deletePost,
                                    // whose result comes back through the deletePostResult
                                    // observer.
                                    if (!UserSession.hasAccessToken()) {
                                        CommunityRouter.showLoginDialog(childFragmentManager)
                                    } else with(
                                        ConfirmCancelDialog.factory.newInstance(
                                            {
                                                val param2 = Bundle()
                                                post.id?.let { id -> param2.putInt("id", id) }
                                                SpmReporter.reportClick(
                                                    "community_person.delete_confirm_dialog.confirm",
                                                    param2
                                                )
                                                post.id?.let { postId ->
                                                    mViewModel.deletePost(postId)
                                                }
                                            },
                                            {
                                                val param2 = Bundle()
                                                post.id?.let { id -> param2.putInt("id", id) }
                                                SpmReporter.reportClick(
                                                    "community_person.delete_confirm_dialog.cancel",
                                                    param2
                                                )
                                            })
                                    ) {
                                        // The qualified receiver is needed because inside
                                        // with(...) the bare this refers to the dialog.
                                        show(
                                            this@PersonCenterPostFragment.childFragmentManager,
                                            "confirm_dialog"
                                        )
                                    }
                                },
                                {
                                    val param1 = Bundle()
                                    post.shareUrl?.let { shareUrl -> param1.putString("share_url", shareUrl) }
                                    SpmReporter.reportClick(
                                        "community_person.menu_dialog.share",
                                        param1
                                    )
                                    if (!UserSession.hasAccessToken()) {
                                        CommunityRouter.showLoginDialog(childFragmentManager)
                                    } else {
                                        // Shares the post's shareUrl as text, and success or
                                        // failure is reported through shareListener.
                                        ThirdPartyRouter.share(
                                            "SERVICE_ROUTER_FB",
                                            activity,
                                            ShareBundle.ShareBundleBuilder().setText(post.shareUrl).build(),
                                            shareListener
                                        )
                                    }
                                }
                            )
                                .show(childFragmentManager, "post_more")
                        }
                    }),
                PlaceholderAdapter()
            )
            .withKotlinClassLinker(ItemClassSelector)
        adapter.register(TitleItem::class.java, CountItemAdapter())
    }

    /**
     * Shows a toast for either outcome, and on success it also sends an event through
     * MessageSender.
     */
    private val shareListener: ResultCallback = object : ResultCallback {
        override fun <T> onSuccess(shareType: T, bundle: Bundle) {
            ToastUtils.showShort(getString(R.string.share_success))
            MessageSender.sendEvent259Or23()
        }

        override fun onError(type: Int, errorDesc: String?, bundle: Bundle) {
            ToastUtils.showShort(getString(R.string.share_failed))
        }
    }

    private fun observeViewModel() {
        // The ViewModel is scoped to the fragment, so it outlives view recreation; observers left
        // under the fragment owner are removed, and new ones use the view lifecycle.
        mViewModel = ViewModelProvider(this).get(ForumUserPostsViewModel::class.java)
            .also {
                it.init()
                it.apiForumUserPostsResult.removeObservers(this)
            }
        mViewModel.apiForumUserPostsResult.observe(viewLifecycleOwner, object : DataObserver<ApiForumSpecialPostsResult>(adapter) {
            override fun handleData(data: ApiForumSpecialPostsResult) {
                this@PersonCenterPostFragment.loading = false
                // Removes the status entry before appending, so the new posts follow the earlier
                // ones directly.
                adapter.removeStatusItem()
                // An empty page leaves page unchanged, e.g. pages 0 and 1 with ten items each
                // bring page to 2, and an empty page 2 ends paging.
                if (data.data == null || data.data.size == 0) {
                    hasMore = false
                } else {
                    for (item in data.data) {
                        adapter.list.add(item)
                    }
                    page++
                }
                adapter.notifyDataSetChanged()
            }
        })
        mViewModel.followState.observe(viewLifecycleOwner) {
            // Only a true value shows the follow tip; false is ignored.
            if (it) {
                ToastUtils.showShort(getString(R.string.follow_tip))
            }
        }
        mViewModel.likePostResult.observe(viewLifecycleOwner) {
            handleLikeResult(it)
        }
        mViewModel.followUserResult.observe(viewLifecycleOwner) {
            handleFollowResult(it)
        }
        mViewModel.deleteMessage.observe(viewLifecycleOwner) {
            val msg =
                if (it.isNullOrEmpty()) getString(R.string.delete_post_failed) else it
            ErrorDialog.factory.newInstance(msg).show(childFragmentManager, "post_error")
        }
        mViewModel.deletePostResult.observe(viewLifecycleOwner) { it: ApiForumDeletePostResult ->
            val postId = it.postId
            // Stays -1 when the deleted post is no longer listed, in which case nothing is
            // removed.
            var removePosition = -1
            for ((i, item) in adapter.list.withIndex()) {
                if (item is ApiForumSpecialPostsItem && item.post?.id == postId) {
                    removePosition = i
                    break
                }
            }
            if (removePosition != -1) {
                adapter.list.removeAt(removePosition)
                // Notifies a single removal rather than a full refresh, so other rows keep their
                // positions and state.
                adapter.notifyItemRemoved(removePosition)
            }
        }
    }

    private fun handleLikeResult(it: ApiForumLikeResult) {
        // An empty data field means failure and shows the server message; "add" and "del" adjust
        // every entry of that post, since the loop does not break.
        if (TextUtils.isEmpty(it.data)) {
            ToastUtils.showShort(it.message)
        } else if (it.data == "add") {
            for ((i, item) in adapter.list.withIndex()) {
                if (item is ApiForumSpecialPostsItem && item.post != null && item.post?.id == it.postId) {
                    // The post is replaced by a copy, e.g. likeN 5 becomes 6 with liked true,
                    // while a null likeN stays null.
                    item.post = item.post?.copy(
                        likeN = item.post?.likeN?.plus(1),
                        liked = true
                    )
                    // Payload 1 marks a like change here, and the follow update uses payload 2.
                    adapter.notifyItemChanged(i, 1)
                }
            }
        } else if (it.data == "del") {
            for ((i, item) in adapter.list.withIndex()) {
                if (item is ApiForumSpecialPostsItem && item.post != null && item.post?.id == it.postId) {
                    // Mirrors the "add" branch, e.g. likeN 6 becomes 5 with liked false.
                    item.post = item.post?.copy(
                        likeN = item.post?.likeN?.minus(1),
                        liked = false
                    )
                    adapter.notifyItemChanged(i, 1)
                }
            }
        } else {
            ToastUtils.showShort(it.message)
        }
    }

    private fun handleFollowResult(it: ApiFollowUserResult) {
        var followed = false
        for ((i, item) in adapter.list.withIndex()) {
            // Every listed post by the followed user that is not yet followed is set to 1, so
            // duplicates across posts stay consistent.
            if (item is ApiForumSpecialPostsItem && item.post != null && item.post?.user_id == it.userId && item.post?.follow_user == 0) {
                item.post = item.post?.copy(
                    follow_user = 1
                )
                adapter.notifyItemChanged(i, 2)
                followed = true
            }
        }
        // The success toast shows only when at least one entry changed.
        if (followed) {
            ToastUtils.showShort(getString(CommunityR.string.follow_success))
        }
    }

    private fun isAtBottom(view: RecyclerView?): Boolean {
        if (view == null) return false
        // Compares the visible extent plus the offset with the total range, e.g. 800 plus 1200
        // against 2000 counts as the bottom.
        return view.computeVerticalScrollExtent() + view.computeVerticalScrollOffset() >= view.computeVerticalScrollRange()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLoginSuccessEvent(loginSuccessEvent: LoginSuccessEvent) {
        loadFirstPage()
    }

    companion object

}
