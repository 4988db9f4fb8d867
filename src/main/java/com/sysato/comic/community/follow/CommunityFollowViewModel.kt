/*
 * Loads and updates a community feed by calling forum endpoints through a CommunityFollowApi built
 * from a ForumApiService, and publishes each outcome through LiveData pairs: a mutable field plus
 * a read-only view. Every public action launches a coroutine in viewModelScope, passes the
 * repository call through safeApiCall, and branches on the Success or Failure of the result. Paged
 * loads treat page 0 as the first page, which gets Loading, Empty, and an x_2.b call on failure.
 * Later pages get LoadingMore, then EndOfList or Error. getUserPosts writes to
 * _apiForumUserPostsResult, which is lateinit and must be assigned before that method runs.
 */
package com.sysato.comic.community.follow

import app.network3.HttpClientManager
import android.util.Log
import androidx.fragment.app.x_2
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.blankj.utilcode.util.ToastUtils
import com.sysato.comic.community.model.ApiFollowUserResult
import com.sysato.comic.community.model.ApiForumDeletePostResult
import com.sysato.comic.community.model.ApiForumLikeResult
import com.sysato.comic.community.model.ApiForumSpecialPostsResult
import com.sysato.comic.kotlin.safeApiCall
import api.ForumApiService
import app.result.ApiResponse as Result
import api.UiState
import kotlinx.coroutines.launch

class CommunityFollowViewModel : ViewModel() {
    /**
     * Created once per ViewModel and passed as the first argument to every
     * CommunityFollowRepository call below.
     */
    val repository = CommunityFollowApi(HttpClientManager.getInstance().createService(ForumApiService::class.java))
    val specialPostsLoading = MutableLiveData<Boolean>()
    val specialPostsLoadingLive: LiveData<Boolean> = specialPostsLoading
    val specialPostsResult = MutableLiveData<UiState<ApiForumSpecialPostsResult>>()
    val specialPostsResultLive: LiveData<UiState<ApiForumSpecialPostsResult>> =
        specialPostsResult
    val likeResult = MutableLiveData<ApiForumLikeResult>()
    val likeResultLive: LiveData<ApiForumLikeResult> = likeResult
    val networkError = MutableLiveData<Boolean>()
    val networkErrorLive: LiveData<Boolean> = networkError
    val followResult = MutableLiveData<ApiFollowUserResult>()
    val followResultLive: LiveData<ApiFollowUserResult> = followResult
    val deleteError = MutableLiveData<String>()
    val deleteErrorLive: LiveData<String> = deleteError
    val deletePostResult = MutableLiveData<ApiForumDeletePostResult>()
    val deletePostResultLive: LiveData<ApiForumDeletePostResult> = deletePostResult

    /**
     * Being lateinit, touching this before it is assigned throws
     * UninitializedPropertyAccessException, so callers must set it (and usually userPostsLive)
     * before calling getUserPosts.
     */
    lateinit var _apiForumUserPostsResult: MutableLiveData<UiState<ApiForumSpecialPostsResult>>
    lateinit var userPostsLive: LiveData<UiState<ApiForumSpecialPostsResult>>

    /**
     * The page number picks the first state: page 0 posts Loading, while page 3 posts LoadingMore.
     * Every later state is set inside the coroutine.
     */
    fun loadSpecialPosts(page: Int, size: Int, sort_type: String) {
        if (page == 0) {
            // postValue is used here, outside the coroutine. Inside, .value is assigned directly
            // because viewModelScope runs on the main dispatcher.
            specialPostsResult.postValue(
                UiState.Loading()
            )
        } else {
            specialPostsResult.postValue(UiState.LoadingMore())
        }

        viewModelScope.launch {
            specialPostsLoading.value = true
            val async = CommunityFollowRepository.getSpecialPosts(
                repository,
                page,
                size,
                sort_type
            )
            // The string is a label handed to safeApiCall with the call. The when below then
            // handles only its Success and Failure cases.
            val result = async.safeApiCall("Error getSpecialPosts")
            when (result) {
                is Result.Success -> {
                    // isNullOrEmpty makes a null posts list count as empty, the same as a
                    // zero-length one.
                    if (result.data.posts.isNullOrEmpty()) {
                        if (page == 0) {
                            // no data available for beginning
                            specialPostsResult.value = UiState.Empty()
                        } else {
                            // no more data available, end of list
                            specialPostsLoading.value = false
                            // An empty page after the first means the list has ended. This branch
                            // is the only place the loading flag is set back to false.
                            specialPostsResult.value = UiState.EndOfList()
                        }
                    } else {
                        // update list
                        specialPostsResult.value =
                            UiState.Success(result.data)
                    }
                }
                is Result.Failure -> {
                    // On page 0, a failure is handed to x_2.b along with specialPostsResult. On
                    // later pages it publishes UiState.Error instead.
                    if (page == 0) {
                        x_2.b(null, 1, null, specialPostsResult)
                    } else {
                        specialPostsResult.value =
                            UiState.Error()
                    }
                }
            }
        }
    }

    fun deletePost(postId: Int) {
        viewModelScope.launch {
            val async = CommunityFollowRepository.deletePost(
                repository,
                postId
            )
            val result = async.safeApiCall("deletePost error id: $postId")
            when (result) {
                is Result.Success -> {
                    if (result.data.isSuccess) {
                        // The result is tagged with the requested id so observers can tell which
                        // post the response refers to.
                        result.data.postId = postId
                        deletePostResult.value = result.data
                    } else {
                        // A null message becomes an empty string, so observers always receive a
                        // value. A Failure also posts an empty string.
                        deleteError.value = result.data.message ?: ""
                    }
                }
                is Result.Failure -> {
                    deleteError.value = ""
                }
            }
        }
    }

    fun followUser(userId: Int) {
        viewModelScope.launch {
            val followResultAsync = CommunityFollowRepository.followUser(
                repository,
                userId
            )
            val result = followResultAsync.safeApiCall("Error in followUser: $userId")
            when (result) {
                is Result.Success -> {
                    if (result.data.isSuccess) {
                        // The user id is stamped onto the result so observers know which user was
                        // followed.
                        result.data.userId = userId
                        followResult.value = result.data
                    } else {
                        // An unsuccessful response only shows a toast. followResult keeps its
                        // previous value in that case.
                        ToastUtils.e(result.data.message)
                    }
                }
                is Result.Failure -> {
                    // Transport failures set the networkError flag, which forumLike also writes
                    // to.
                    networkError.value = true
                }
            }
        }
    }

    fun forumLike(postId: Int) {
        viewModelScope.launch {
            val forumLikeAsync = CommunityFollowRepository.forumLike(
                repository,
                postId
            )
            val result = forumLikeAsync.safeApiCall("Error apiForumLike")
            when (result) {
                is Result.Success -> {
                    if (result.data.isSuccess) {
                        result.data.postId = postId
                        // Observers of likeResult receive the server result with the liked post's
                        // id attached.
                        likeResult.value = result.data
                    } else {
                        ToastUtils.e(result.data.message)
                    }
                }
                is Result.Failure -> {
                    networkError.value = true
                }
            }
        }
    }

    /**
     * 获取用户帖子数据
     */
    fun getUserPosts(userId: Int, page: Int) {
        viewModelScope.launch {
            viewModelScope.launch {
                // State is assigned directly here: Loading for page 0 and LoadingMore for any
                // other page.
                if (page == 0) {
                    _apiForumUserPostsResult.value =
                        UiState.Loading()
                } else {
                    _apiForumUserPostsResult.value =
                        UiState.LoadingMore()
                }
                val result = CommunityFollowRepository.getUserPosts(
                    repository,
                    userId,
                    page
                ).safeApiCall("getUserPosts error")

                if (result is Result.Success) {
                    if (result.data.posts.isNullOrEmpty()) {
                        if (page == 0) {
                            _apiForumUserPostsResult.value = UiState.Empty()
                        } else {
                            // Unlike loadSpecialPosts, an empty later page here is logged and then
                            // published as Success carrying the empty data, not as EndOfList.
                            Log.e("qx_ad", "no more")
                            _apiForumUserPostsResult.value = UiState.Success(result.data)
                        }
                    } else {
                        _apiForumUserPostsResult.value = UiState.Success(result.data)
                    }
                } else if (result is Result.Failure) {
                    if (page == 0) {
                        // Failure handling mirrors loadSpecialPosts: x_2.b for page 0,
                        // UiState.Error for any later page.
                        x_2.b(null, 1, null, _apiForumUserPostsResult)
                    } else {
                        _apiForumUserPostsResult.value = UiState.Error()
                    }
                }
            }
        }
    }
}
