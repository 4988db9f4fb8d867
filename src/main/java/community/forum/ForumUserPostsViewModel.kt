/*
 * Exposes forum post actions as LiveData for a screen to observe. Each public method launches a
 * coroutine in viewModelScope, calls ForumRepository, and sorts the ApiResponse into Success or
 * Failure. The result is posted to a private MutableLiveData that observers read through its
 * matching read-only property. Paged loads are reported as Action states, where a zero page
 * argument picks the first-load states and any other value picks the paging states. init must run
 * before reloadUserPosts is called or apiForumUserPostsResult is read.
 */
package community.forum

import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.result.Action
import app.result.ApiResponse.Failure
import app.result.ApiResponse.Success
import app.result.ApiService
import com.blankj.utilcode.util.ToastUtils
import com.sysato.comic.community.model.ApiFollowUserResult
import com.sysato.comic.community.model.ApiForumDeletePostResult
import com.sysato.comic.community.model.ApiForumLikeResult
import com.sysato.comic.community.model.ApiForumSpecialPostsResult
import kotlinx.coroutines.launch

class ForumUserPostsViewModel : ViewModel() {
    private val repository: ForumRepository = ForumRepository(ApiService.create())
    private val loadingLive = MutableLiveData<Boolean>()
    val loading: LiveData<Boolean> = loadingLive
    private val postsLive = MutableLiveData<Action>()
    val postsState: LiveData<Action> = postsLive
    private val likePostLive = MutableLiveData<ApiForumLikeResult>()
    val likePostResult: LiveData<ApiForumLikeResult> = likePostLive
    private val followFlagLive = MutableLiveData<Boolean>()
    val followState: LiveData<Boolean> = followFlagLive
    private val followUserLive = MutableLiveData<ApiFollowUserResult>()
    val followUserResult: LiveData<ApiFollowUserResult> = followUserLive

    /**
     * Both fields are lateinit, so touching either before init throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var _apiForumUserPostsResult: MutableLiveData<Action>
    lateinit var apiForumUserPostsResult: LiveData<Action>

    private val  deleteMessageLive = MutableLiveData<String>()
    val deleteMessage: LiveData<String> = deleteMessageLive

    private val  deletePostLive = MutableLiveData<ApiForumDeletePostResult>()
    val  deletePostResult: LiveData<ApiForumDeletePostResult> = deletePostLive

    /**
     * Each call swaps in a fresh MutableLiveData, so observers attached to the previous
     * apiForumUserPostsResult stop receiving updates; observe only after calling this.
     */
    fun init() {
        _apiForumUserPostsResult = MutableLiveData()
        apiForumUserPostsResult = _apiForumUserPostsResult
    }

    /**
     * A server refusal and a failed call both report through deleteMessage, so observers get one
     * signal for any unsuccessful delete.
     */
    fun deletePost(pid: Int) {
        viewModelScope.launch {
            val response = repository.deletePost(pid)
            if (response is Success) {
                if(response.data.isSuccess) {
                    // The requested id is written onto the response so observers of
                    // deletePostResult know which post to remove from their list.
                    response.data.postId = pid
                    deletePostLive.postValue(response.data)
                } else {
                    deleteMessageLive.postValue(response.data.message ?: "")
                }
            } else if (response is Failure) {
                deleteMessageLive.postValue("")
            }
        }
    }

    fun followUser(userId: Int) {
        viewModelScope.launch {
            val response = repository.followUser(userId)
            if (response is Success) {
                if(response.data.isSuccess) {
                    // Stamping the id lets observers tell which user's follow state changed, since
                    // one LiveData serves every followUser call.
                    response.data.userId = userId
                    followUserLive.postValue(response.data)
                } else {
                    // A refusal is only shown as a toast; followUserResult is not updated, so
                    // observers keep their previous state.
                    ToastUtils.showShort(response.data.message)
                }
            } else if (response is Failure) {
                followFlagLive.postValue(true)
            }
        }
    }

    fun likePost(pid: Int) {
        viewModelScope.launch {
            val response = repository.likeForum(pid)
            if (response is Success) {
                if(response.data.isSuccess) {
                    // Same pattern as deletePost: the id is attached so the matching list item can
                    // update its like state.
                    response.data.postId = pid
                    likePostLive.postValue(response.data)
                } else {
                    ToastUtils.showShort(response.data.message)
                }
            } else if (response is Failure) {
                followFlagLive.postValue(true)
            }
        }
    }

    /**
     * tid is the page its caller asks for: 0 takes the first-load states (Loading, EmptyState,
     * EmptyState2), any other the paging states (FinishedState, DoneState, Cancelled); page is the
     * caller's forum (its sort mode).
     */
    fun loadPosts(tid: Int, page: Int, sort_type: String) {
        // These use value rather than postValue, so this method must be called on the main thread;
        // the state is set before the request starts.
        if (tid == 0) {
            postsLive.value = Action.Loading()
        } else {
            postsLive.value = Action.FinishedState()
        }

        viewModelScope.launch {
            loadingLive.postValue(true)
            val response = repository.getSpecialPosts(page, tid, sort_type)
            if (response is Success) {
                // A null or empty list is the end signal. For example, tid 0 yields Loading then
                // EmptyState, while tid 3 yields FinishedState then DoneState.
                if (response.data.data.isNullOrEmpty()) {
                    if (tid == 0) {
                        postsLive.postValue(Action.EmptyState())
                    } else {
                        loadingLive.postValue(false)
                        postsLive.postValue(Action.DoneState())
                    }
                } else {
                    postsLive.postValue(Action.SuccessState(response.data))
                }
            } else if (response is Failure) {
                // For example, a failed request with tid 0 goes from Loading to EmptyState2, and
                // with tid 2 it goes from FinishedState to Cancelled.
                if (tid == 0) {
                    postsLive.postValue(Action.EmptyState2())
                } else {
                    postsLive.postValue(Action.Cancelled())
                }
            }
        }
    }

    /**
     * This is the user-posts counterpart of loadPosts, keyed by page rather than tid, and it
     * reports into the LiveData created by init.
     */
    fun reloadUserPosts(userId: Int, page: Int) {
        viewModelScope.launch {
            viewModelScope.launch {
                if (page == 0) {
                    _apiForumUserPostsResult.postValue(Action.Loading())
                } else {
                    _apiForumUserPostsResult.postValue(Action.FinishedState())
                }

                val response = repository.getUserPosts(userId, page)
                if (response is Success) {
                    if (response.data.data.isNullOrEmpty()) {
                        if (page == 0) {
                            _apiForumUserPostsResult.postValue(Action.EmptyState())
                        } else {
                            Log.e("qx_ad", "no more")
                            _apiForumUserPostsResult.postValue(Action.SuccessState(response.data))
                        }
                    } else {
                        _apiForumUserPostsResult.postValue(Action.SuccessState(response.data))
                    }
                } else if (response is Failure) {
                    if (page == 0) {
                        _apiForumUserPostsResult.postValue(Action.EmptyState2())
                    } else {
                        _apiForumUserPostsResult.postValue(Action.Cancelled())
                    }
                }
            }
        }
    }
}
