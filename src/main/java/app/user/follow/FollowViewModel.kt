/*
 * Runs follow and unfollow actions and loads paged lists of fans and follows, calling
 * UserFollowService from viewModelScope and publishing the outcomes through LiveData. Follow and
 * unfollow both write followResult, so one observer sees the outcome of either call, tagged with
 * the userId it was for. Each list loader first emits a start state and then a result state, and
 * picks both by whether the page is the first one (page 0). loadFollowing and loadFollowers share
 * followsEvents, so their events arrive on one stream.
 */
package app.user.follow

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.api.ForumUserApi
import app.result.Action
import app.result.ApiResponse
import com.blankj.utilcode.util.ToastUtils
import com.sysato.comic.apps.fragments.person.entity.PersonCenterFollows
import com.sysato.comic.community.model.ApiFollowUserResult
import kotlinx.coroutines.launch

class FollowViewModel : ViewModel() {
    /**
     * The service is built here from ForumUserApi.create(), and every request below goes through
     * this one instance.
     */
    private val repository = UserFollowService(ForumUserApi.create())
    private val _fansEvents = MutableLiveData<Action>()
    val fansEvents: LiveData<Action> = _fansEvents

    private val _followResult = MutableLiveData<ApiFollowUserResult>()
    val followResult: LiveData<ApiFollowUserResult> = _followResult

    private val _followFlag = MutableLiveData<Boolean>()
    val followFlag: LiveData<Boolean> = _followFlag

    fun followUser(userId: Int) {
        viewModelScope.launch {
            when (val response = repository.followUserSafely(userId)) {
                is ApiResponse.Success -> {
                    // Writes the requested userId into response.data in place before publishing
                    // it, so observers can tell which user the result is for.
                    response.data.userId = userId
                    _followResult.value = response.data
                    // A Success response can still have isSuccess false; the result is published
                    // either way, and in that case its message is also shown as a toast.
                    if (!response.data.isSuccess) {
                        ToastUtils.showShort(response.data.message)
                    }
                }

                is ApiResponse.Failure -> {
                    // A failed call publishes a built result marked "error" for the same userId
                    // and sets followFlag to true; only these failure branches write followFlag.
                    _followResult.value =
                        ApiFollowUserResult("error", "", System.currentTimeMillis().toInt(), 0, userId)
                    _followFlag.value = true
                }
            }
        }
    }

    /**
     * Follows the same steps as followUser but calls unfollowUserSafely, and it publishes to the
     * same followResult.
     */
    fun unfollowUser(userId: Int) {
        viewModelScope.launch {
            when (val response = repository.unfollowUserSafely(userId)) {
                is ApiResponse.Success -> {
                    response.data.userId = userId
                    _followResult.value = response.data
                    if (!response.data.isSuccess) {
                        ToastUtils.showShort(response.data.message)
                    }
                }

                is ApiResponse.Failure -> {
                    _followResult.value =
                        ApiFollowUserResult("error", "", System.currentTimeMillis().toInt(), 0, userId)
                    _followFlag.value = true
                }
            }
        }
    }

    fun loadFans(userId: Int, page: Int) {
        viewModelScope.launch {
            // Page 0 emits Loading and any later page emits FinishedState before the request, so
            // the first event tells an initial load from a load-more.
            if (page == 0) {
                _fansEvents.value = Action.Loading()
            } else {
                _fansEvents.value = Action.FinishedState()
            }
            val result = repository.fetchFansSafely(userId, page)
            if (result is ApiResponse.Success) {
                val data: PersonCenterFollows = result.data
                // Null or empty data counts as an empty state only on page 0; on a later page,
                // e.g. page 3 with no items, SuccessState is emitted with the empty data.
                if (!data.data.isNullOrEmpty()) {
                    _fansEvents.value = Action.SuccessState(data)
                } else if (page == 0) {
                    _fansEvents.value = Action.EmptyState()
                } else {
                    _fansEvents.value = Action.SuccessState(data)
                }
            } else if (result is ApiResponse.Failure) {
                // A failure maps to EmptyState2 on the first page and to Cancelled on later pages.
                if (page == 0) {
                    _fansEvents.value = Action.EmptyState2()
                } else {
                    _fansEvents.value = Action.Cancelled()
                }
            }
        }
    }

    /**
     * Shared by loadFollowing and loadFollowers, so the call that finishes last sets the current
     * value.
     */
    private val _followsEvents = MutableLiveData<Action>()
    val followsEvents: LiveData<Action> = _followsEvents

    fun loadFollowing(userId: Int, page: Int) {
        viewModelScope.launch {
            if (page == 0) {
                _followsEvents.value = Action.Loading()
            } else {
                _followsEvents.value = Action.FinishedState()
            }
            // Passes 0 as the third argument, and loadFollowers passes 1; the state rules of the
            // two methods are the same.
            val result = repository.fetchFollowsSafely(userId, page, 0)
            if (result is ApiResponse.Success) {
                val data: PersonCenterFollows = result.data
                if (!data.data.isNullOrEmpty()) {
                    _followsEvents.value = Action.SuccessState(data)
                } else if (page == 0) {
                    _followsEvents.value = Action.EmptyState()
                } else {
                    _followsEvents.value = Action.SuccessState(data)
                }
            } else if (result is ApiResponse.Failure) {
                if (page == 0) {
                    _followsEvents.value = Action.EmptyState2()
                } else {
                    _followsEvents.value = Action.Cancelled()
                }
            }
        }
    }

    fun loadFollowers(userId: Int, page: Int) {
        viewModelScope.launch {
            if (page == 0) {
                _followsEvents.value = Action.Loading()
            } else {
                _followsEvents.value = Action.FinishedState()
            }
            val result = repository.fetchFollowsSafely(userId, page, 1)
            if (result is ApiResponse.Success) {
                val data: PersonCenterFollows = result.data
                if (!data.data.isNullOrEmpty()) {
                    _followsEvents.value = Action.SuccessState(data)
                } else if (page == 0) {
                    _followsEvents.value = Action.EmptyState()
                } else {
                    _followsEvents.value = Action.SuccessState(data)
                }
            } else if (result is ApiResponse.Failure) {
                if (page == 0) {
                    _followsEvents.value = Action.EmptyState2()
                } else {
                    _followsEvents.value = Action.Cancelled()
                }
            }
        }
    }
}
