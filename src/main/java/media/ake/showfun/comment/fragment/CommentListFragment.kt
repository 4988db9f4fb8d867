/*
 * Shows a paged list of comments for one video or episode, whose ids come from string arguments,
 * in a RecyclerView fed by CommentViewModel. The order of calls is fixed: onCreate checks the ids,
 * onViewCreated sets up the observers and then the views, and onActivityCreated starts the first
 * fetch. Each commentList emission reports the title and total to commentCallback and turns the
 * load state into the adapter's footer state. Success pages are appended to a shared list and move
 * the page counter forward. Like results either refresh one row or show a toast, and login changes
 * or a dialog callback flag reload from page 0.
 */
package media.ake.showfun.comment.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.os.bundleOf
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bravovio.router.annotation.Router
import com.bravovio.router.annotation.Routers
import media.ake.showfun.comment.R
import media.ake.showfun.comment.binder.CommentItemViewBinder
import media.ake.showfun.comment.dialogfragment.MakeCommentDialogFragment
import media.ake.showfun.comment.model.CommentLikeResult
import media.ake.showfun.comment.viewmodel.CommentViewModel
import media.ake.showfun.manager.AccountManager
import media.ake.showfun.base.BaseFragment
import app.shared.core.comment.data.CommentItem
import media.ake.showfun.main.navigation.TabFragmentFactory
import media.ake.showfun.util.exhaustive
import app.common.core.account.AccountListener
import media.ake.showfun.list.ItemAdapter
import media.ake.showfun.recycler.RecyclerScrollListener
import app.shared.core.state.LoadState
import media.ake.showfun.list.showContent
import media.ake.showfun.list.showEmpty
import media.ake.showfun.list.showError
import media.ake.showfun.list.showNoMore
import media.ake.showfun.list.showLoading
import media.ake.showfun.analytics.Analytics

@Routers(
    desc = "评论列表Fragment",
    routers = [
        Router(
            scheme = "showfun",
            host = "app",
            path = "/comment/fragment/list"
        )
    ]
)
class CommentListFragment : BaseFragment() {
    /**
     * A missing argument or a non-numeric one such as "12a" becomes -1, which validateArguments
     * treats as unset.
     */
    private val videoId: Int by lazy {
        try {
            arguments?.getString("video_id")?.toInt() ?: -1
        } catch (error: NumberFormatException) {
            -1
        }
    }
    private val episodeId: Int by lazy {
        try {
            arguments?.getString("episode_id")?.toInt() ?: -1
        } catch (error: NumberFormatException) {
            -1
        }
    }

    /**
     * At least one id must be 0 or more. For example, videoId -1 with episodeId 3 passes, but both
     * -1 throws, so a fragment built without arguments fails in onCreate.
     */
    private fun validateArguments() {
        if (videoId < 0 && episodeId < 0) {
            throw IllegalArgumentException(
                "videoId and episodeId not set error ，" +
                        "please set videoId or episodeId: videoId:$videoId,episodeId:$episodeId"
            )
        }
    }

    //当前页
    private var page = 0

    /**
     * Called with the comment title string and the total count on every commentList emission,
     * whatever its state.
     */
    var commentCallback: ((String?, Int?) -> Unit)? = null

    private lateinit var viewModel: CommentViewModel

    private var commentContent: TextView? = null

    /**
     * The first callback given to the adapter reloads from page 0, and the second requests the
     * current page.
     */
    private val adapter = ItemAdapter({ loadComments(true) }, { loadComments() })

    /** The comments the list shows, in the order of their pages. */
    private val comments = ArrayList<Any>()

    /**
     * The page counter is not advanced here; only bindComments increments it after a non-empty
     * success. A repeated call before a response therefore asks for the same page again.
     */
    private fun loadComments(refresh: Boolean = false) {
        if (refresh) {
            page = 0
        }
        viewModel.fetchComments(videoId, episodeId, page)
    }

    /**
     * The event is tracked even when the user is logged out. In that case the login screen is
     * shown instead, and nothing happens if the fragment has no context.
     */
    private fun likeComment(commentId: Int, type: Int) {
        Analytics.trackEvent("comment_list.like.0")
        if (AccountManager.isLoggedIn()) {
            viewModel.likeComment(commentId, type)
        } else {
            context?.let {
                TabFragmentFactory.showLogin(it, Analytics.formatSpmId("comment_list.like.0"), childFragmentManager)
            }
        }
    }

    /**
     * A null or empty page shows the empty state and leaves comments and page unchanged, even past
     * page 0. Page 0 replaces the list and later pages append to it. For example, 20 items on page
     * 0 give 20 comments and page 1, and a next page of 10 gives 30 comments and page 2.
     */
    private fun bindComments(commentList: List<CommentItem>?) {
        if (commentList.isNullOrEmpty()) {
            adapter.showEmpty()
        } else {
            if (page == 0) {
                comments.clear()
            } else {
                adapter.showContent()
            }
            comments.addAll(commentList)
            // The adapter is given the same list instance that is cleared and appended above.
            adapter.items = comments
            page++
            adapter.notifyDataSetChanged()
        }
    }

    /**
     * The dialog starts with the input box's current text, and its callback writes the returned
     * text back so a draft is kept. When the callback's first flag is true, the list reloads from
     * page 0.
     */
    private fun showMakeCommentDialog(defaultText: String?) {
        MakeCommentDialogFragment.newInstance(
            videoId,
            episodeId,
            defaultText = defaultText,
            callback = { deleted, text ->
                commentContent?.text = text
                if (deleted) loadComments(true)
            }).show(parentFragmentManager, "send")
    }

    /**
     * The name is passed as the dialog hint, and nothing is written back to the input box.
     */
    private fun showReplyCommentDialog(replayId: Int?, hint: String?) {
        MakeCommentDialogFragment.newInstance(
            videoId, episodeId,
            replyId = replayId,
            hint = hint,
            callback = { deleted, _ ->
                if (deleted) loadComments(true)
            }).show(parentFragmentManager, "reply")
    }

    /**
     * Needs the inflated view, so it runs from onViewCreated. The text field is looked up inside
     * the send bar.
     */
    private fun initView() {
        commentContent = requireView().findViewById<ConstraintLayout>(R.id.comment_send_parent)
            .findViewById<TextView>(R.id.comment_content)
        //把评论的ItemViewBinder注册进adapter里面
        adapter.register(CommentItem::class, CommentItemViewBinder({ replayId, replyName ->
            showReplyCommentDialog(replayId, replyName)
        }, { id, type -> likeComment(id, type) }))
        requireView().findViewById<RecyclerView>(R.id.comment_recycler).run {
            //把布局设置成col模式
            layoutManager = LinearLayoutManager(context)
            //设置适配器
            adapter = this@CommentListFragment.adapter
            //addOnScrollListener添加滚动监听器
            addOnScrollListener(object : RecyclerScrollListener() {
                // The loading flag is set before fetching, and the observer clears it once a state
                // other than Loading arrives.
                override fun onLoadMore() {
                    if (this@CommentListFragment.adapter.canLoadMore()) {
                        this@CommentListFragment.adapter.setLoading(true)
                        loadComments()
                    }
                }
            })
        }

        requireView().findViewById<ConstraintLayout>(R.id.comment_send_parent).setOnClickListener {
            showMakeCommentDialog(commentContent?.text?.toString())
        }
    }

    private fun initViewModel() {
        viewModel = ViewModelProvider(this).get(CommentViewModel::class.java)
        // The title and total are reported before the state is handled, so the caller sees them
        // even on failure.
        viewModel.commentList.observe(viewLifecycleOwner, Observer {
            commentCallback?.invoke(getString(R.string.comment_title), it.total)
            when (val state = it.state) {
                is LoadState.Idle -> adapter.showContent()
                is LoadState.Loading -> adapter.showLoading()
                is LoadState.Failure -> {
                    adapter.showError()
                }
                is LoadState.Empty -> adapter.showEmpty()
                is LoadState.Finished -> {
                    // Finished turns off paging before the no-more footer is shown.
                    adapter.setCanLoadMore(false)
                    adapter.showNoMore()
                }
                is LoadState.Success -> {
                    // Paging is set before binding, so the check below uses this page's hasMore.
                    // The footer set by bindComments is then replaced; for example, empty items
                    // with hasMore false show empty and then no-more.
                    adapter.setCanLoadMore(state.hasMore)
                    bindComments(state.items)
                    if (!adapter.hasMore())
                        adapter.showNoMore()
                    else
                        adapter.showContent()
                }
                is LoadState.Refreshing -> adapter.showLoading()
            }.exhaustive
            // This runs after every state, so only a Loading state leaves the adapter marked as
            // loading.
            adapter.setLoading(it.state is LoadState.Loading)
        })
        viewModel.likeResult.observe(viewLifecycleOwner, Observer { result: CommentLikeResult? ->
            if (result == null) return@Observer
            if (result.isSuccess) {
                //更新对应的item
                for ((index, item) in adapter.items.withIndex()) {
                    if (item !is CommentItem) continue
                    if (item.id == result.liked) {
                        //带payload局部刷新该item
                        adapter.notifyItemChanged(index, result.likeCount)
                        break
                    }
                }
            } else {
                //这里就是点赞和取消点赞都不成功运行的语句
                if (result.message.isNullOrEmpty()) {
                    //为0提示点赞失败，否则提示取消点赞失败
                    Toast.makeText(
                        context,
                        if (result.likeCount == 0) R.string.comment_like_failed else R.string.comment_dislike_failed,
                        Toast.LENGTH_SHORT
                    ).show()
                } else {
                    Toast.makeText(context, result.message, Toast.LENGTH_SHORT).show()
                }
            }
        })
        // Removed again in onDestroy.
        AccountManager.addListener(accountListener)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The first fetch comes after onViewCreated has attached the observers, and it requests
        // page 0 because page starts at 0.
        loadComments()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Creation stops here with an exception when neither id is set.
        validateArguments()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.layout_comment_list, container, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        AccountManager.removeListener(accountListener)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViewModel()
        initView()
    }

    private val accountListener = object : AccountListener {
        override fun onLoginStatusChanged(isLogin: Boolean) {
            // Any change in login status clears the list and reloads from page 0.
            loadComments(true)
        }
    }

    companion object {
        /**
         *参数:
        videoId:视屏ID
        episodeId:当前集ID
        callback:回调函数 参数1：评论的数据 。参数2：状态
         */
        fun newInstance(
            videoId: Int,
            episodeId: Int,
            callback: ((String?, Int?) -> Unit)?
        ): CommentListFragment {
            return CommentListFragment().apply {
                // The ids are stored as strings to match how the lazy properties parse them, while
                // the callback is kept in a field, not in the arguments bundle.
                arguments = bundleOf("video_id" to videoId.toString(), "episode_id" to episodeId.toString())
                commentCallback = callback
            }
        }
    }
}
