/*
 * Loads a user's fans and follows page by page and sends follow or unfollow requests, publishing
 * each outcome through LiveData for the UI to observe. Every public method launches a coroutine in
 * viewModelScope, wraps one repository call in safeApiCall, and maps Result.Success or
 * Result.Failure onto a UiState or an ApiFollowUserResult. Page 0 is treated as a fresh load and
 * any other page as loading more, which changes the loading, empty and failure states. The two
 * follows loaders write to the same LiveData, and follow and unfollow also share one.
 */
package com.sysato.comic.apps.fragments.person.viewmodel

import androidx.fragment.app.x_2
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.blankj.utilcode.util.ToastUtils
import com.sysato.comic.apps.fragments.person.entity.PersonCenterFollows
import com.sysato.comic.community.model.ApiFollowUserResult
import com.sysato.comic.kotlin.safeApiCall
import hc.ApiService2
import app.network3.HttpClientManager
import app.result.ApiResponse as Result
import ia.UiState
import kotlinx.coroutines.launch

class PersonCenterFansAndFollowsViewModel : ViewModel() {
    /**
     * Built once per ViewModel over the ApiService2 instance from HttpClientManager, and every
     * request in this class goes through it.
     */
    private val repository = PersonCenterFansAndFollowRepository(
        HttpClientManager.getInstance().createService(ApiService2::class.java) as ApiService2
    )

    private val fansResult = MutableLiveData<UiState<PersonCenterFollows>>()
    val fansLiveData: LiveData<UiState<PersonCenterFollows>> = fansResult

    /**
     * Set to true only in the failure branches of followUser and unFollowUser, and never reset to
     * false in this class.
     */
    private val followChanged = MutableLiveData<Boolean>()
    val followChangedLiveData: LiveData<Boolean> = followChanged

    /**
     * Written by both getUserFollowsAll and getUserFollowsAuthor, so observers cannot tell which
     * of the two produced a given state.
     */
    private val followsResult = MutableLiveData<UiState<PersonCenterFollows>>()
    val followsLiveData: LiveData<UiState<PersonCenterFollows>> = followsResult

    /**
     * Written by both followUser and unFollowUser, and each result is stamped with followUserId so
     * an observer can match it to a user.
     */
    private val followUserResult = MutableLiveData<ApiFollowUserResult>()
    val followUserLiveData: LiveData<ApiFollowUserResult> = followUserResult

    /**
     * On success the server's result is published even when it reports no success, and the message
     * is also shown as a toast. On failure a new result is published for the same user and
     * followChanged is raised.
     */
    fun followUser(authorMobileId: Int) {
        viewModelScope.launch {
            val result = safeApiCall(call = { repository.followUser(authorMobileId) }, errorMessage = "Error in followUser: $authorMobileId")
            if (result is Result.Success) {
                val followResultValue = result.data
                // Set before publishing so observers receive the id with the value.
                followResultValue.followUserId = authorMobileId
                followUserResult.value = followResultValue
                if (!followResultValue.isSuccess()) {
                    ToastUtils.e(followResultValue.message())
                }
            } else if (result is Result.Failure) {
                followUserResult.value = ApiFollowUserResult(System.currentTimeMillis().toInt(), authorMobileId)
                followChanged.value = true
            }
        }
    }

    /**
     * Page 0 first emits Loading and any other page emits LoadingMore, so a call with page 2 shows
     * LoadingMore before the request returns.
     */
    fun getUserFans(userId: Int, page: Int) {
        viewModelScope.launch {
            if (page == 0) {
                fansResult.value = UiState.Loading()
            } else {
                fansResult.value = UiState.LoadingMore()
            }
            when (val result = safeApiCall(call = { repository.getUserFans(userId, page) }, errorMessage = "getUserFans error")) {
                is Result.Success -> {
                    // A null or empty list gives Empty only on page 0, while on a later page it
                    // still gives Success with the empty data.
                    if (!result.data.list.isNullOrEmpty()) {
                        fansResult.value = UiState.Success(result.data)
                    } else {
                        if (page == 0) {
                            fansResult.value = UiState.Empty()
                        } else {
                            // 加载更多的时候已经没有更多数据了
                            fansResult.value = UiState.Success(result.data)
                        }
                    }
                }
                is Result.Failure -> {
                    // A failed first page is passed with fansResult to x_2.b, while a failed later
                    // page publishes UiState.Error directly.
                    if (page == 0) {
                        x_2.b(null, 1, null, fansResult)
                    } else {
                        fansResult.value = UiState.Error()
                    }
                }
            }
        }
    }

    /**
     * Handles states exactly as getUserFans does, but on followsResult and with 0 as the third
     * repository argument.
     */
    fun getUserFollowsAll(userId: Int, page: Int) {
        viewModelScope.launch {
            if (page == 0) {
                followsResult.value = UiState.Loading()
            } else {
                followsResult.value = UiState.LoadingMore()
            }
            when (val result = safeApiCall(call = { repository.getUserFollows(userId, page, 0) }, errorMessage = "getUserFans error")) {
                is Result.Success -> {
                    if (!result.data.list.isNullOrEmpty()) {
                        followsResult.value = UiState.Success(result.data)
                    } else {
                        if (page == 0) {
                            followsResult.value = UiState.Empty()
                        } else {
                            followsResult.value = UiState.Success(result.data)
                        }
                    }
                }
                is Result.Failure -> {
                    if (page == 0) {
                        x_2.b(null, 1, null, followsResult)
                    } else {
                        followsResult.value = UiState.Error()
                    }
                }
            }
        }
    }

    /**
     * Identical to getUserFollowsAll except that it passes 1 as the third argument to
     * getUserFollows.
     */
    fun getUserFollowsAuthor(userId: Int, page: Int) {
        viewModelScope.launch {
            if (page == 0) {
                followsResult.value = UiState.Loading()
            } else {
                followsResult.value = UiState.LoadingMore()
            }
            when (val result = safeApiCall(call = { repository.getUserFollows(userId, page, 1) }, errorMessage = "getUserFans error")) {
                is Result.Success -> {
                    if (!result.data.list.isNullOrEmpty()) {
                        followsResult.value = UiState.Success(result.data)
                    } else {
                        if (page == 0) {
                            followsResult.value = UiState.Empty()
                        } else {
                            followsResult.value = UiState.Success(result.data)
                        }
                    }
                }
                is Result.Failure -> {
                    if (page == 0) {
                        x_2.b(null, 1, null, followsResult)
                    } else {
                        followsResult.value = UiState.Error()
                    }
                }
            }
        }
    }

    /**
     * Mirrors followUser step for step and publishes to the same followUserLiveData, so one
     * observer receives both follow and unfollow outcomes.
     */
    fun unFollowUser(authorMobileId: Int) {
        viewModelScope.launch {
            val result = safeApiCall(call = { repository.unFollowUser(authorMobileId) }, errorMessage = "Error in unFollowUser: $authorMobileId")
            if (result is Result.Success) {
                val unFollowResultValue = result.data
                unFollowResultValue.followUserId = authorMobileId
                followUserResult.value = unFollowResultValue
                if (!unFollowResultValue.isSuccess()) {
                    ToastUtils.e(unFollowResultValue.message())
                }
            } else if (result is Result.Failure) {
                // Uses the same failure path as followUser: a fresh result for this user is
                // published and followChanged is set to true.
                followUserResult.value = ApiFollowUserResult(System.currentTimeMillis().toInt(), authorMobileId)
                followChanged.value = true
            }
        }
    }
}
