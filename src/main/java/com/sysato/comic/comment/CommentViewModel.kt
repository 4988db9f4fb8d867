/*
 * Loads an episode's comments page by page and runs the comment actions (block a user, delete,
 * like, send) through CommentRepository. Each public method launches a coroutine in
 * viewModelScope, wraps the repository call in safeApiCall and branches on the Success or Failure
 * it returns. Only private MutableLiveData fields are written, and the UI observes their read-only
 * LiveData views. Paging states go to comments, the results of each action go to their own stream,
 * and failures from block, delete and like share the error stream.
 */
package com.sysato.comic.comment

import androidx.fragment.app.x_2
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.sysato.comic.comment.model.ApiGetCommentResult
import com.sysato.comic.kotlin.ApiPostResult
import com.sysato.comic.kotlin.safeApiCall
import app.result.ApiResponse as Result
import state.UiState
import kotlinx.coroutines.launch
import api.CommentApiService
import event.DeleteCommentEvent
import event.LikeCommentEvent
import app.network3.HttpClientManager

class CommentViewModel : ViewModel() {
    /**
     * Built once per ViewModel from the service that the HttpClientManager singleton creates.
     */
    private val repository: CommentRepository =
        CommentRepository(HttpClientManager.getInstance().createService(CommentApiService::class.java))
    private val mutableLoading: MutableLiveData<Boolean> =
        MutableLiveData<Boolean>()
    val loading: LiveData<Boolean> = mutableLoading

    /**
     * Holds Loading or LoadingMore while a request runs, then Success, Empty, EndOfList or Error
     * for the page requested.
     */
    private val mutableComments: MutableLiveData<UiState<ApiGetCommentResult>> =
        MutableLiveData()
    val comments: LiveData<UiState<ApiGetCommentResult>> = mutableComments

    private val mutableLikeEvent: MutableLiveData<LikeCommentEvent> = MutableLiveData()
    val likeEvent: LiveData<LikeCommentEvent> = mutableLikeEvent

    private val mutableDeleteEvent: MutableLiveData<DeleteCommentEvent> = MutableLiveData()
    val deleteEvent: LiveData<DeleteCommentEvent> = mutableDeleteEvent

    private val mutableSendResult: MutableLiveData<ApiPostResult> = MutableLiveData()
    val sendResult: LiveData<ApiPostResult> = mutableSendResult

    /**
     * Shared by addBlock, deleteComment and likeComment; the value is an exception message or a
     * server message, either of which may be null.
     */
    private val mutableError: MutableLiveData<String> = MutableLiveData()
    val error: LiveData<String> = mutableError

    private val mutableBlockResult: MutableLiveData<ApiPostResult> = MutableLiveData()
    val blockResult: LiveData<ApiPostResult> = mutableBlockResult

    fun loadComments(
        page: Int,
        order: String,
        episodeId: Int,
        orderType: Int,
        limit: Int
    ) {
        // Page 0 is treated as the first load and any other page as an append. For example, page 0
        // posts Loading and page 2 posts LoadingMore.
        if (page == 0) {
            mutableComments.postValue(UiState.Loading())
        } else {
            mutableComments.postValue(UiState.LoadingMore())
        }
        // viewModelScope is cancelled when the ViewModel is cleared, so a pending request stops
        // without writing to the LiveData.
        viewModelScope.launch {
            mutableLoading.value = true
            when (val response =
                safeApiCall(
                    {
                        repository.getCommentsRequest(
                            page,
                            order,
                            episodeId,
                            orderType,
                            limit
                        )
                    },
                    "Error in getEpisodeComment"
                )
            ) {
                is Result.Success -> {
                    // A null or empty list on page 0 means there are no comments at all. On a
                    // later page it means the previous page was the last one.
                    if (response.data.list.isNullOrEmpty()) {
                        if (page == 0) {
                            mutableComments.value = UiState.Empty()
                        } else {
                            mutableLoading.value = false
                            mutableComments.value = UiState.EndOfList()
                        }
                    } else {
                        // Only this page's response is passed on; combining it with earlier pages
                        // is left to the observer.
                        mutableComments.value = UiState.Success(response.data)
                    }
                }
                is Result.Failure -> {
                    if (page == 0) {
                        x_2.b(null, 1, null, mutableComments)
                    } else {
                        // A failure while loading a later page is reported as Error.
                        mutableComments.value = UiState.Error()
                    }
                }
            }
        }
    }

    fun addBlock(blockUid: Int) {
        viewModelScope.launch {
            when (val response = safeApiCall(
                { repository.addBlockRequest(blockUid) },
                "Error in addBlock $blockUid"
            )) {
                is Result.Success -> {
                    // The result is forwarded as-is, without the success-flag check that delete
                    // and like make.
                    mutableBlockResult.value = response.data
                }
                is Result.Failure -> {
                    mutableError.value = response.exception.message
                }
            }
        }
    }

    fun deleteComment(commentId: String) {
        viewModelScope.launch {
            when (
                val response = safeApiCall({ repository.deleteCommentRequest(commentId) }, "Error in deleteComment")
            ) {
                is Result.Success -> {
                    // A Success result only means the call completed; the server's success flag
                    // decides, and if it is false the server's message goes to error.
                    if (response.data.success) {
                        // The event carries commentId along with the response, so observers can
                        // tell which comment was deleted.
                        mutableDeleteEvent.value = DeleteCommentEvent(commentId, response.data)
                    } else {
                        mutableError.value = response.data.message
                    }
                }
                is Result.Failure -> {
                    mutableError.value = response.exception.message
                }
            }
        }
    }

    fun likeComment(commentId: String) {
        viewModelScope.launch {
            when (
                val response =
                    safeApiCall({ repository.likeCommentRequest(commentId) }, "Error in likeComment")
            ) {
                is Result.Success -> {
                    if (response.data.success) {
                        // The event carries commentId along with the response, so observers can
                        // tell which comment was liked.
                        mutableLikeEvent.value = LikeCommentEvent(commentId, response.data)
                    } else {
                        mutableError.value = response.data.message
                    }
                }
                is Result.Failure -> {
                    mutableError.value = response.exception.message
                }
            }
        }
    }

    fun sendComment(
        episodeId: Int,
        threadId: Int,
        content: String
    ) {
        viewModelScope.launch {
            when (
                val result = safeApiCall(
                    { repository.sendCommentRequest(episodeId, threadId, content) },
                    "sendComment error"
                )
            ) {
                is Result.Success -> {
                    // Unlike the other actions, sendComment reports both outcomes through
                    // sendResult and never writes to error.
                    mutableSendResult.value = result.data
                }
                is Result.Failure -> {
                    // On failure, a new ApiPostResult is built from the current time truncated to
                    // Int, and it is posted to the same stream as a success.
                    mutableSendResult.value =
                        ApiPostResult(System.currentTimeMillis().toInt())
                }
            }
        }
    }

}
