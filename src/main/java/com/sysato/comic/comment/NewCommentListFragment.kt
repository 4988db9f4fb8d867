/*
 * Shows a paged, sortable list of comments for one of four sources (an episode, a related item, a
 * video player or a detail page) and routes every user action on a comment back through
 * CommentViewModel. onCreate picks the source from the arguments, and onViewCreated wires the
 * RecyclerView, the LiveData observers and the item callbacks before the first load. Results
 * arrive through commentList and fill the shared comments list, and page, loading and order decide
 * which page comes next. Like, delete and detail-screen results go out as EventBus CommentEvents,
 * and onCommentEvent applies them back to the list.
 */
package com.sysato.comic.comment

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupMenu
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.account2.UserSession
import app.args.FragmentArgs.getBooleanArgument
import app.args.FragmentArgs.getIntArgument
import app.comment.CommentNavigator
import app.comment.CommentViewModel
import app.comment.event.CommentEvent
import app.comment.event.CommentType
import app.comment2.CommentHeader
import app.comic.util2.LoadStateListener
import app.comic.util2.SpmReporter
import app.comic.util2.ToggleListener
import app.dialog4.BlockReportDialog
import app.dialog4.ConfirmDialog
import app.font.LanguageUtils
import app.list.status.ListStatusAdapter
import app.list.status.showEmpty
import app.list.status.hasStatusItem
import app.list.status.removeStatusItem
import app.list.status.removeStatusItemAnimated
import app.list.status.showErrorMore
import app.list.status.showLoading
import app.list.status.showErrorPlaceholder
import app.list.status.showNoMore
import app.paging.EndlessScrollListener
import app.result.Action
import app.result.exhaustive
import com.blankj.utilcode.util.ToastUtils
import com.sysato.comic.activity.EpisodeCommentDetailActivity
import com.sysato.comic.apps.BaseDialogActivity
import com.sysato.comic.comment.model.ApiGetCommentResult
import com.sysato.comic.comment.model.CommentItem
import comment.ui.CommentAdapter
import comment.ui.CommentHeaderAdapter
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Implements ToggleListener so a host can ask for a refresh, and receives EventBus events between
 * onAttach and onDetach.
 */
class NewCommentListFragment : Fragment(), ToggleListener {
    /**
     * Holds the rows shown by the adapter: a CommentHeader followed by CommentItems once a
     * non-empty first page has loaded. Every change here is followed by a matching adapter notify
     * call.
     */
    private val comments = mutableListOf<Any>()
    /**
     * The two lambdas are the adapter's retry actions: one reloads from the first page and the
     * other requests the next page.
     */
    private val adapter = ListStatusAdapter({ this.reloadComments() }, { this.loadNextPage() })
    private lateinit var viewModel: CommentViewModel

    private var source: CommentSource = CommentSource.DETAIL

    /**
     * -1 marks an id that was not passed. detailId, episodeId and relatedId are all sent on every
     * load request.
     */
    private var detailId: Int = -1
    private var episodeId: Int = -1
    private var relatedId: Int = -1
    private var refreshEnabled: Boolean = true
    /**
     * Sort key sent with each request, either "hot" or "new"; the header callbacks change it and
     * then reload.
     */
    private var order: String = "hot"

    /**
     * Number of the next page to request; 0 means the next success is treated as a fresh first
     * page.
     */
    private var page = 0
    private var canLoadMore = false
    /**
     * Set while a next-page request is pending and cleared on the next SuccessState, so scrolling
     * does not send the same request twice.
     */
    private var loading = false

    private var callback: LoadStateListener? = null

    private lateinit var recyclerView: RecyclerView
    private lateinit var swipeRefreshLayout: SwipeRefreshLayout

    private enum class CommentSource {
        DETAIL,
        PLAYER_VIDEO,
        EPISODE,
        RELATED
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Each id is read through the FragmentArgs helpers from the arguments and the saved state,
        // with -1 as the default.
        detailId = getIntArgument(this@NewCommentListFragment, savedInstanceState, "detail_id", -1)
        episodeId = getIntArgument(this@NewCommentListFragment, savedInstanceState, "episode_id", -1)
        relatedId = getIntArgument(this@NewCommentListFragment, savedInstanceState, "related_id", -1)
        refreshEnabled = getBooleanArgument(this@NewCommentListFragment, savedInstanceState, "refresh_enable", true)

        // Unlike the ids, order is read only from the arguments, so a sort chosen later in the
        // header is not restored from saved state.
        order = arguments?.getString("order") ?: "hot"

        // The checks run in priority order, so an episode id wins over a related id, which wins
        // over cartoon_type 2. For example, episode_id 5 together with related_id 7 gives EPISODE.
        source = when {
            episodeId != -1 -> CommentSource.EPISODE
            relatedId != -1 -> CommentSource.RELATED
            getIntArgument(this@NewCommentListFragment, savedInstanceState, "cartoon_type", -1) == 2 -> CommentSource.PLAYER_VIDEO
            else -> CommentSource.DETAIL
        }
    }

    /**
     * Registers one view binder per row type. It must run after observeViewModel, because the
     * callbacks use viewModel.
     */
    private fun setupItemActions() {
        adapter.items = comments
        // Each header callback stores the new order before reloading, so the request and the
        // header rebuilt on page 0 both carry the chosen value.
        val headerAdapter = CommentHeaderAdapter(
            { order = "hot"; reloadComments() },
            { order = "new"; reloadComments() }
        )
        adapter.register(CommentHeader::class.java, headerAdapter)

        // The five callbacks handle, in order: a comment tap, a profile tap, a like, the delete
        // menu and the more-actions menu. Each one reads the CommentItem from the tapped view's
        // tag and ignores views without one.
        val commentAdapter = CommentAdapter(
            { view: View ->
                if (view.tag is CommentItem) {
                    val tag = view.tag as CommentItem
                    val intent = Intent()
                    intent.setClass(requireContext(), EpisodeCommentDetailActivity::class.java)
                    intent.putExtra("intent_extra_first_param", tag.id)
                    intent.putExtra("isRelate", if (source == CommentSource.RELATED) "1" else "0")
                    // Request code 1000 is the one onActivityResult checks to tell this screen's
                    // results apart.
                    startActivityForResult(intent, 1000)
                    // The click report carries the ids that identify the source: a related id for
                    // RELATED, cartoon and episode ids for EPISODE, and only the cartoon id
                    // otherwise.
                    val extraBundle = when(source) {
                        CommentSource.RELATED -> Bundle().apply {
                            putString("related_id", relatedId.toString())
                        }
                        CommentSource.EPISODE -> Bundle().apply {
                            putString("cartoon_id", detailId.toString())
                            putString("episode_id", episodeId.toString())
                        }
                        CommentSource.DETAIL, CommentSource.PLAYER_VIDEO -> Bundle().apply {
                            putString("cartoon_id", detailId.toString())
                        }
                    }
                    SpmReporter.reportClick("episode_comment.item.0", extraBundle)
                }
            },
            { view: View ->
                if (LanguageUtils.helper.canOpenProfile()) {
                    if (view.tag is CommentItem) {
                        val tag = view.tag as CommentItem
                        // A comment with no userId opens nothing.
                        tag.userId?.let { CommentNavigator.openUserProfile(requireContext(), it) }
                    }
                }
            },
            { view: View ->
                if (!UserSession.hasAccessToken()) {
                    requireContext().let {
                        if (it is BaseDialogActivity) {
                            it.showLoginPrompt()
                        }
                    }
                    return@CommentAdapter
                }
                if (view.tag is CommentItem) {
                    val tag = view.tag as CommentItem
                    // Already-liked comments only get a toast. The visible count changes later,
                    // when likeResult posts a Reply event that onCommentEvent handles.
                    if (tag.isLiked()) {
                        ToastUtils.showShort(getString(com.bravovio.comic.base.res.R.string.comment_already_liked))
                    } else {
                        viewModel.likeComment(tag.id)
                    }
                }
            },
            { view: View ->
                if (view.tag is CommentItem) {
                    val tag = view.tag as CommentItem
                    val popup = PopupMenu(requireContext(), view)
                    popup.menuInflater.inflate(R.menu.menu_comment_delete, popup.menu)
                    popup.setOnMenuItemClickListener {
                        if (it.itemId == R.id.action_delete) {
                            // The row is not removed here; it goes when deleteResult posts a Topic
                            // event carrying the deleted id.
                            viewModel.deleteComment(tag.id)
                            popup.dismiss()
                            callback?.onLoadFailed()
                            return@setOnMenuItemClickListener true
                        }
                        false
                    }
                    popup.show()
                }
            },
            { view: View ->
                if (view.tag is CommentItem) {
                    val tag = view.tag as CommentItem
                    // RELATED comments go straight to the comment report screen without a login
                    // check. The other sources need a token and offer block or report through a
                    // dialog.
                    when(source) {
                        CommentSource.EPISODE,
                        CommentSource.DETAIL,
                        CommentSource.PLAYER_VIDEO -> {
                            if (!UserSession.hasAccessToken()) {
                                (requireContext() as BaseDialogActivity).showLoginPrompt()
                                return@CommentAdapter
                            }
                            BlockReportDialog.create(
                                {
                                    ConfirmDialog
                                        .newInstance {
                                            // The block action runs only after the confirm dialog
                                            // accepts. A null userId is sent as -1.
                                            viewModel.loadPage(tag.userId ?: -1)
                                        }
                                        .show(childFragmentManager, "block_confirm")
                                },
                                {
                                    CommentNavigator.reportCommunity(requireContext(), tag.id)
                                }
                            ).show(childFragmentManager, "comment_more_action")
                        }
                        CommentSource.RELATED -> {
                            CommentNavigator.reportComment(requireContext(), tag.id)
                        }
                    }
                }
            }
        )
        adapter.register(CommentItem::class.java, commentAdapter)
    }

    /**
     * Resets paging and empties the list at once, so old rows disappear before the request runs.
     * Because page is 0, the next SuccessState rebuilds the header and the first page.
     */
    fun reloadComments() {
        page = 0
        comments.clear()
        adapter.notifyDataSetChanged()
        viewModel.loadComments(page, order, episodeId, relatedId, detailId)
    }

    private fun setupRecyclerView() {

        recyclerView.setHasFixedSize(true)
        recyclerView.layoutManager = LinearLayoutManager(requireContext())
        // onLoadMore passes only when the list holds more than just the header row, canLoadMore is
        // set, and no next-page request is in flight.
        recyclerView.addOnScrollListener(object : EndlessScrollListener(2) {
            override fun onLoadMore() {
                if (!(comments.size > 1 && canLoadMore)) {
                    return
                }
                if (loading) {
                    return
                }
                loadNextPage()
            }
        })
        recyclerView.adapter = adapter
    }

    private fun observeViewModel() {
        // The ViewModel is scoped to this fragment, while the observers use viewLifecycleOwner so
        // they stop when the view is destroyed.
        viewModel = ViewModelProvider(this).get(CommentViewModel::class.java)

        viewModel.loading.observe(viewLifecycleOwner) {
            canLoadMore =  it
        }

        // The page result is used only for feedback: a toast, and on success a full reload so the
        // list reflects the change.
        viewModel.page.observe(viewLifecycleOwner) {
            if (it.isSuccess) {
                ToastUtils.showShort(com.sysato.comic.base.ui.R.string.operation_success)
                reloadComments()
            } else {
                ToastUtils.showShort(com.sysato.comic.base.ui.R.string.operation_failed)
            }
        }

        // Each non-success state swaps the adapter's status row; SuccessState is the only branch
        // that changes comments.
        viewModel.commentList.observe(viewLifecycleOwner) { result ->
            when (result) {
                is Action.EmptyState, is Action.EmptyState2 -> {
                    adapter.showEmpty()
                }
                is Action.ErrorState -> {
                    adapter.showErrorPlaceholder()
                }
                is Action.Cancelled -> {
                    adapter.showErrorMore()
                }
                is Action.Loading -> {
                    adapter.showNoMore()
                }
                is Action.FinishedState -> {
                    adapter.showLoading()
                }
                is Action.SuccessState -> {
                    loading = false
                    // With page 0 the list was just cleared by reloadComments, so the header is
                    // added in front of the data. An empty first page adds neither header nor
                    // rows.
                    if (page == 0) {
                        adapter.removeStatusItem()
                        val model = result.data as ApiGetCommentResult
                        // The next request uses the server's page number plus one. For example, a
                        // response with currentPage 0 makes page 1, and the next scroll requests
                        // 1.
                        page = model.currentPage + 1

                        model.data?.let {
                            if (it.isNotEmpty()) {
                                comments.add(CommentHeader(order))
                                comments.addAll(it)
                                adapter.notifyDataSetChanged()
                            }
                        }
                    } else {
                        adapter.removeStatusItemAnimated()
                        val model = result.data as ApiGetCommentResult
                        page = model.currentPage + 1
                        model.data?.let {
                            if (it.isNotEmpty()) {
                                // The item count is captured before addAll, so the insert starts
                                // at the old end of the list. For example, a header plus 20
                                // comments gives 21, and 10 new rows notify positions 21 to 30.
                                val n = adapter.itemCount
                                comments.addAll(it)
                                adapter.notifyItemRangeInserted(n, it.size)
                            }
                        }
                    }
                }
                is Action.DoneState -> {
                    adapter.removeStatusItemAnimated()
                }
            }.exhaustive
        }

        viewModel.errorMessage.observe(viewLifecycleOwner) {
            ToastUtils.showShort(it)
        }

        // Likes are broadcast as Reply events, so every list subscribed to EventBus updates the
        // same comment, including this one.
        viewModel.likeResult.observe(viewLifecycleOwner) {
            EventBus.getDefault().post(CommentEvent(CommentType.Reply, it.id))
        }

        viewModel.deleteResult.observe(viewLifecycleOwner) { wrapper ->
            EventBus.getDefault().post(CommentEvent(CommentType.Topic, wrapper.id))
        }
    }

    /**
     * Keeps the current page and order and only marks a request as in flight.
     */
    private fun loadNextPage() {
        loading = true
        viewModel.loadComments(page, order, episodeId, relatedId, detailId)
    }

    private fun onRefreshGesture() {
        // The spinner is hidden right away, because loading progress is shown by the adapter's
        // status row instead.
        swipeRefreshLayout.isRefreshing = false
        reloadComments()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_new_comment_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout)
        swipeRefreshLayout.setOnRefreshListener { onRefreshGesture() }
        swipeRefreshLayout.isEnabled = refreshEnabled

        recyclerView = view.findViewById(R.id.recycler_view)

        setupRecyclerView()
        // observeViewModel must run before setupItemActions and reloadComments, since both use the
        // lateinit viewModel that it assigns.
        observeViewModel()
        setupItemActions()

        reloadComments()
    }

    /**
     * Showing the list always reloads it. Hiding it reloads only when a status row, such as an
     * empty, error or loading placeholder, is on screen.
     */
    override fun onToggle(toggle: Boolean) {
        if (toggle) {
            reloadComments()
        } else {
            if (adapter.hasStatusItem()) {
                reloadComments()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Both result codes from the comment detail screen trigger a full list refresh.
        if (requestCode == 1000) {
            when (resultCode) {
                1018 -> {
                    // Posting a Review event reaches onCommentEvent here and in any other
                    // subscribed list, which runs reloadComments.
                    EventBus.getDefault().post(CommentEvent(CommentType.Review, ""))
                }
                1019 -> {
                    EventBus.getDefault().post(CommentEvent(CommentType.Review, ""))
                }
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Registering here pairs with unregistering in onDetach, so events are received across the
        // whole attached period, including before the view exists.
        EventBus.getDefault().register(this)
        if (context is LoadStateListener) {
            callback = context
        }
    }

    override fun onDetach() {
        super.onDetach()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCommentEvent(event: CommentEvent) {
        when (event.commentType) {
            CommentType.Reply -> {
                // Every CommentItem with the matching id is marked liked and its count is raised
                // by one from its current likeCount.
                comments.forEachIndexed { index, o ->
                    if (o is CommentItem && o.id == event.id) {
                        o.isLike = 1
                        o._likeCount = o.likeCount + 1
                        adapter.notifyItemChanged(index)
                    }
                }
            }
            CommentType.Topic -> {
                var index = -1
                // The loop does not stop early, so when several rows share the id, index ends on
                // the last one and only that row is removed.
                comments.forEachIndexed { i, o ->
                    if (o is CommentItem && o.id == event.id) {
                        index = i
                    }
                }

                if (index != -1) {
                    comments.removeAt(index)
                    adapter.notifyItemRemoved(index)
                }
                // Unit gives this branch a value so the when can be used as an expression with
                // exhaustive.
                Unit
            }
            CommentType.Review -> {
                reloadComments()
            }
        }.exhaustive
    }
}
