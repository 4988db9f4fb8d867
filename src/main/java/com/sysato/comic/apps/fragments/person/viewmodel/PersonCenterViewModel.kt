/*
 * Holds a viewed user's profile as a UiState and runs profile, follow and blacklist requests
 * against the repository, each inside viewModelScope. getUserInfo fills userInfoState. The follow,
 * unfollow and blacklist calls then edit the cached UserInfo in place through updateFollowState
 * and re-post the same state object, so they change the profile only after a successful load.
 * Failures go out as string resource ids through toastMessage, except refused follow changes,
 * whose server message is shown directly with ToastUtils.
 */
package com.sysato.comic.apps.fragments.person.viewmodel

import app.network3.HttpClientManager
import androidx.fragment.app.x_2
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.blankj.utilcode.util.ToastUtils
import entity.Medal
import entity.UserInfo
import com.sysato.comic.mine.R
import api.ApiService2
import app.result.ApiResponse as Result
import state.UiState
import kotlinx.coroutines.launch

class PersonCenterViewModel : ViewModel() {
    val repository = PersonCenterRepository(HttpClientManager.getInstance().createService(ApiService2::class.java))
    /**
     * Backing mutable state; userInfo exposes it read-only to observers.
     */
    val userInfoState = MutableLiveData<UiState<UserInfo>>()
    val userInfo: LiveData<UiState<UserInfo>> = userInfoState

    /**
     * Carries a string resource id, not text, for the observer to resolve and show.
     */
    val toastMessage = MutableLiveData<Int>()
    val toast: LiveData<Int> = toastMessage

    fun getUserInfo(id: Int) {
        viewModelScope.launch {
            // Loading is posted before the request, so a repeated call replaces any loaded profile
            // until the new result arrives.
            userInfoState.value = UiState.Loading()
            repository.getUserInfo(id).let { result ->
                when (result) {
                    is Result.Success -> {
                        // A successful response with no userInfo takes the same path as a network
                        // failure.
                        if (result.data.userInfo == null) {
                            x_2.b(null, 1, null, userInfoState)
                        } else {
                            userInfoState.value = UiState.Success(result.data.userInfo!!)
                        }
                    }

                    is Result.Failure -> {
                        x_2.b(null, 1, null, userInfoState)
                    }
                }
            }
        }
    }

    fun followUser(id: Int) {
        viewModelScope.launch {
            repository.followUser(id).let { result ->
                when (result) {
                    is Result.Success -> {
                        // A reply can arrive successfully yet report success false; its message is
                        // then shown and the cached follow flag stays as it was.
                        if (result.data.success) {
                            updateFollowState(this@PersonCenterViewModel, true, false)
                        } else {
                            ToastUtils.e(result.data.message)
                        }
                    }

                    is Result.Failure -> {
                        toastMessage.value = R.string.base_res_cmui_all_error_retry
                    }
                }
            }
        }
    }

    fun unFollowUser(id: Int) {
        viewModelScope.launch {
            repository.unFollowUser(id).let { result ->
                when (result) {
                    is Result.Success -> {
                        if (result.data.success) {
                            updateFollowState(this@PersonCenterViewModel, false, false)
                        } else {
                            ToastUtils.e(result.data.message)
                        }
                    }

                    is Result.Failure -> {
                        toastMessage.value = R.string.base_res_cmui_all_error_retry
                    }
                }
            }
        }
    }

    /**
     * Blacklisting also clears followed, since updateFollowState gets false for it and true for
     * blackListed.
     */
    fun addBlackList(id: Int) {
        viewModelScope.launch {
            repository.addBlackList(id).let { result ->
                when (result) {
                    is Result.Success -> {
                        updateFollowState(this@PersonCenterViewModel, false, true)
                        toastMessage.value = R.string.mine_add_black_list_success
                    }

                    is Result.Failure -> {
                        toastMessage.value = R.string.mine_add_black_list_failed
                    }
                }
            }
        }
    }

    fun removeBlackList(id: Int) {
        viewModelScope.launch {
            repository.removeBlackList(id).let { result ->
                when (result) {
                    is Result.Success -> {
                        // Removing from the blacklist sets both followed and blackListed to false,
                        // rather than leaving followed untouched.
                        updateFollowState(this@PersonCenterViewModel, false, false)
                        toastMessage.value = R.string.mine_remove_black_list_success
                    }

                    is Result.Failure -> {
                        toastMessage.value = R.string.mine_remove_black_list_failed
                    }
                }
            }
        }
    }

    /**
     * Replaces the medals list on the loaded user; with no Success state, for example while
     * Loading, nothing changes.
     */
    fun changeUserMedals(medals: ArrayList<Medal>?) {
        viewModelScope.launch {
            (userInfoState.value as? UiState.Success<UserInfo>)?.also { state ->
                state.data.also {
                    it.medals = medals
                }
                // Re-assigning the same state object makes LiveData notify observers even though
                // the reference is unchanged.
                userInfoState.value = state
            }
        }
    }

    companion object {
        // A null flag leaves the corresponding value unchanged.
        fun updateFollowState(viewModel: PersonCenterViewModel, followed: Boolean?, blackListed: Boolean?) {
            (viewModel.userInfoState.value as? UiState.Success<UserInfo>)?.also { state ->
                state.data.also {
                    // Example: followUser passes true and false, so a blacklisted user becomes
                    // followed and not blacklisted in one update.
                    followed?.also { f ->
                        it.followed = f
                    }
                    blackListed?.also { b ->
                        it.blackListed = b
                    }
                }
                viewModel.userInfoState.value = state
            }
        }
    }
}
