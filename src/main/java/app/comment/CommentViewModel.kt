/*
 * Turns comment-screen requests into LiveData state. Each public method launches a coroutine in
 * viewModelScope, awaits one suspend call on the repository and sorts the ApiResponse into Success
 * or Failure before writing the matching mutable field. Only read-only LiveData views are public,
 * so observers read state but never write it. The page, like and delete calls send failures to
 * errorMessage. The list load reports through Action states, and a failed post still yields a
 * postResult value.
 */
package app.comment

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.comment2.ApiLikeCommentResultWrapper
import app.result.Action
import app.result.ApiResponse
import app.result.exhaustive
import com.sysato.comic.comment.model.ApiDeleteCommentResultWrapper
import com.sysato.comic.kotlin.ApiPostResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

// 评论列表的 ViewModel
class CommentViewModel(
    private val repository: CommentRepository = CommentRepository(CommentApiService.getService())
) : ViewModel() {

    /**
     * Each list load sets this true. Only the empty load-more branch sets it back to false; every
     * other outcome leaves it true.
     */
    private val mutableLoading = MutableLiveData<Boolean>()
    val loading: LiveData<Boolean> = mutableLoading

    private val mutableCommentList = MutableLiveData<Action>()
    val commentList: LiveData<Action> = mutableCommentList

    private val mutableLikeResult = MutableLiveData<ApiLikeCommentResultWrapper>()
    val likeResult: LiveData<ApiLikeCommentResultWrapper> = mutableLikeResult

    private val mutableDeleteResult = MutableLiveData<ApiDeleteCommentResultWrapper>()
    val deleteResult: LiveData<ApiDeleteCommentResultWrapper> = mutableDeleteResult

    private val mutablePostResult = MutableLiveData<ApiPostResult>()
    val postResult: LiveData<ApiPostResult> = mutablePostResult

    private val mutableErrorMessage = MutableLiveData<String>()
    val errorMessage: LiveData<String> = mutableErrorMessage

    private val mutablePage = MutableLiveData<ApiPostResult>()
    val page: LiveData<ApiPostResult> = mutablePage

    /**
     * The page number is passed to repository.addBlackList. On success its ApiPostResult goes to
     * page; on failure the exception message goes to errorMessage.
     */
    fun loadPage(page: Int) {
        viewModelScope.launch {
            when (val response = repository.addBlackList(page)) {
                is ApiResponse.Success -> {
                    mutablePage.value = response.data
                }
                is ApiResponse.Failure -> {
                    mutableErrorMessage.value = response.exception.message
                }
            }
        }
    }

    // 删除当前评论
    fun deleteComment(commentId: String) {
        viewModelScope.launch {
            when (val response = repository.deleteComment(commentId)) {
                is ApiResponse.Success -> {
                    // An ApiResponse.Success can still carry isSuccess false. In that case the
                    // server's message goes to errorMessage and deleteResult keeps its last value.
                    if (response.data.isSuccess) {
                        // The wrapper pairs the requested commentId with the server data, so
                        // observers get the id that was sent.
                        mutableDeleteResult.value = ApiDeleteCommentResultWrapper(commentId, response.data)
                    } else {
                        mutableErrorMessage.value = response.data.message
                    }
                }
                is ApiResponse.Failure -> {
                    mutableErrorMessage.value = response.exception.message
                }
            }.exhaustive
        }
    }

    // 加载评论列表
    fun loadComments(offset: Int, order: String, objectId: Int, objectType: Int, type: Int) {
        // offset 0 marks a refresh, so it shows Loading; any other offset is load-more and emits
        // FinishedState instead. It is posted, and the coroutine is queued after it on the main
        // thread, so this state comes before the answer even when the answer is there at once.
        if (offset == 0) {
            mutableCommentList.postValue(Action.Loading())
        } else {
            mutableCommentList.postValue(Action.FinishedState())
        }
        // Main is named explicitly, so the plain value assignments below run on the main thread,
        // as MutableLiveData requires.
        viewModelScope.launch(Dispatchers.Main) {
            mutableLoading.value = true
            when (val response = repository.getEpisodeComment(offset, order, objectId, objectType, type)) {
                is ApiResponse.Success -> {
                    // 根据评论列表是否为空分别处理
                    val data = response.data.data
                    // A null list and an empty list are treated the same. At offset 0, an empty
                    // list gives EmptyState. At offset 20, an empty list gives DoneState.
                    if (data.isNullOrEmpty()) {
                        if (offset == 0) {
                            // 刷新评论列表的时候，返回空列表，发送空提示
                            mutableCommentList.value = Action.EmptyState()
                        } else {
                            // 加载更多时，评论列表为空，说明已经到底，发送到底提示
                            mutableLoading.value = false
                            mutableCommentList.value = Action.DoneState()
                        }
                    } else {
                        // SuccessState wraps the whole response body, not only the list.
                        mutableCommentList.value = Action.SuccessState(response.data)
                    }
                }
                is ApiResponse.Failure -> {
                    // On failure, offset 0 gives ErrorState and a later offset gives Cancelled.
                    // Neither branch resets loading.
                    if (offset == 0) {
                        // 首次加载失败，发送错误结果
                        mutableCommentList.value = Action.ErrorState()
                    } else {
                        // 加载更多时，加载失败，发送取消
                        mutableCommentList.value = Action.Cancelled()
                    }
                }
            }
        }
    }

    // 点赞评论
    fun likeComment(commentId: String) {
        viewModelScope.launch {
            when (val response = repository.likeComment(commentId)) {
                is ApiResponse.Success -> {
                    // This follows deleteComment's logic: a body with isSuccess false routes its
                    // message to errorMessage instead of likeResult.
                    if (response.data.isSuccess) {
                        mutableLikeResult.value = ApiLikeCommentResultWrapper(commentId, response.data)
                    } else {
                        mutableErrorMessage.value = response.data.message
                    }
                }
                is ApiResponse.Failure -> {
                    mutableErrorMessage.value = response.exception.message
                }
            }
        }
    }

    // 发布评论
    fun postComment(type: Int, id: Int, content: String) {
        viewModelScope.launch {
            when (val response = repository.sendComment(type, id, content)) {
                is ApiResponse.Success -> {
                    // postResult receives the server body as-is, whatever its content.
                    mutablePostResult.value = response.data
                }
                is ApiResponse.Failure -> {
                    // On a transport failure a local result is built instead, so observers of
                    // postResult still get a value. toInt() keeps only the low 32 bits of the
                    // millisecond clock, so that number can be negative.
                    mutablePostResult.value = ApiPostResult("error", "",
                        System.currentTimeMillis().toInt(), 0)
                }
            }
        }
    }
}
