/*
 * Backs the comment screen with three LiveData streams (send results, like results and comment
 * pages), each fed by a coroutine in viewModelScope that calls the lazily created
 * CommentRepository and assigns the outcome on the main dispatcher. fetchComments always posts a
 * skeleton page before the request and then one final page, so an observer sees two emissions per
 * call. Throughout, a rootId of 0 selects the first-page variant of each LoadState and any other
 * value the next-page variant.
 */
package media.ake.showfun.comment.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import media.ake.showfun.comment.data.CommentData
import app.shared.core.comment.page.CommentPage
import app.shared.core.state.LoadState
import network.UploadResult as Result
import kotlinx.coroutines.launch
import media.ake.showfun.comment.model.CommentLikeResult
import media.ake.showfun.comment.model.CommentSendResult

class CommentViewModel : ViewModel() {
    /**
     * Created on first use, so a ViewModel that never loads or sends anything never builds a
     * repository.
     */
    private val repository by lazy {
        CommentRepository()
    }

    private val sendResultData = MutableLiveData<CommentSendResult>()
    val sendResult: LiveData<CommentSendResult> = sendResultData

    private val commentListData = MutableLiveData<CommentPage>()
    val commentList: LiveData<CommentPage> = commentListData

    private val likeResultData = MutableLiveData<CommentLikeResult?>()
    val likeResult: LiveData<CommentLikeResult?> = likeResultData

    /**
     * 发送评论
     */
    fun sendComment(
        type: Int,
        id: Int,
        rootId: Int?,
        content: String
    ) {
        // viewModelScope cancels this request when the ViewModel is cleared, and then no result is
        // posted.
        viewModelScope.launch {
            val result = repository.sendComment(type, id, rootId, content)
            if (result is Result.Success) {
                sendResultData.value = result.data
            } else if (result is Result.Error) {
                // A failed request still posts a value, so observers get a reply for every Error;
                // the fixed string "error" marks it apart from real data.
                sendResultData.value =
                    CommentSendResult(0, 0, null, "error")
            }
        }
    }

    /**
     * 评论点赞
     */
    fun likeComment(rootId: Int, commentId: Int) {
        viewModelScope.launch {
            val result = repository.likeComment(rootId, commentId)
            if (result is Result.Success) {
                result.data.likeCount = commentId
                result.data.liked = rootId
                likeResultData.value = result.data
            } else if (result is Result.Error) {
                val likedResult = CommentLikeResult(0, 0, "", "error")
                likedResult.likeCount = commentId
                likedResult.liked = rootId
                likeResultData.value = likedResult
            }
        }
    }

    /**
     * 获取评论列表数据
     */
    fun fetchComments(type: Int, id: Int, rootId: Int, pageSize: Int = 20) {
        viewModelScope.launch {
            // Posted before the request so the UI can show its loading skeleton right away; it is
            // then replaced by exactly one of the pages below.
            commentListData.value = createSkeletonPage(rootId)
            val result = repository.getComment(type, id, rootId, pageSize)
            if (result is Result.Success) {
                val commentResult = result.data
                if (commentResult.isSuccess) {
                    val commentData = commentResult.comment
                    // A null or empty list falls through to createCommentPage, which keeps the
                    // cursor and total but carries no items.
                    if (commentData?.comments != null && commentData.comments.size > 0) {
                        // A full page suggests more may exist: with pageSize 20, 20 items gives
                        // true and 12 gives false, which ends paging.
                        val moreFlag: Boolean = commentData.comments.size >= pageSize
                        commentListData.value =
                            CommentPage(commentData.cursor, commentData.total, LoadState.Success(commentData.comments, moreFlag))
                    } else {
                        commentListData.value = createCommentPage(rootId, commentData)
                    }
                } else {
                    // A response the server marks as unsuccessful is treated the same as a network
                    // Error.
                    commentListData.value = createPlaceholderPage(rootId)
                }
            } else if (result is Result.Error) {
                commentListData.value = createPlaceholderPage(rootId)
            }
        }
    }

    private fun createCommentPage(rootId: Int, commentData: CommentData?): CommentPage {
        return if (rootId == 0) {
            CommentPage(commentData?.cursor, commentData?.total ?: 0, LoadState.FirstPage())
        } else {
            CommentPage(commentData?.cursor, commentData?.total ?: 0, LoadState.NextPage())
        }
    }

    private fun createPlaceholderPage(rootId: Int): CommentPage {
        return if (rootId == 0) {
            CommentPage(loadState = LoadState.PlaceholderFirstPage())
        } else {
            CommentPage(loadState = LoadState.PlaceholderNextPage())
        }
    }

    private fun createSkeletonPage(rootId: Int): CommentPage {
        return if (rootId == 0) {
            CommentPage(loadState = LoadState.SkeletonFirstPage())
        } else {
            CommentPage(loadState = LoadState.SkeletonNextPage())
        }
    }
}
