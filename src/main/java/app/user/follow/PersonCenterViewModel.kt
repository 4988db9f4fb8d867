/*
 * Holds the profile shown on a person-center screen as an Action in LiveData, and applies follow,
 * unfollow, blacklist and medal changes to it. loadUserInfo has to run first, because every later
 * change only patches the profile when the current value is a SuccessState. A patch changes the
 * same PersonCenterUserInfo object and sets it again so that observers redraw. Each network call
 * runs through UserRelationRepository on viewModelScope. Other outcomes go to toastMessage as
 * string resource ids, except a follow or unfollow the server rejects, whose own message is shown
 * directly with ToastUtils.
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
import com.sysato.comic.apps.fragments.person.entity.PersonCenterUserInfo
import com.sysato.comic.apps.fragments.person.entity.PersonCenterUserInfoMedal
import com.sysato.comic.apps.fragments.person.entity.PersonCenterUserInfoResult
import com.sysato.comic.community.model.ApiFollowUserResult
import com.sysato.comic.mine.R
import kotlinx.coroutines.launch

class PersonCenterViewModel : ViewModel() {

    private val userRelationRepository = UserRelationRepository(ForumUserApi.create())

    /**
     * Holds Loading while a fetch runs, then SuccessState with a PersonCenterUserInfo, or
     * EmptyState2.
     */
    private val _personCenterUserInfo = MutableLiveData<Action>()
    val personCenterUserInfo: LiveData<Action> = _personCenterUserInfo

    // 用于消息提示的 LiveData
    private val _toastMessage = MutableLiveData<Int>()
    val toastMessage: LiveData<Int> = _toastMessage

    // Updates the loaded user info in place; a null flag leaves that field unchanged
    private fun updateUserState(isFollowed: Boolean?, isBlack: Boolean?) {
        // If the profile is still loading or empty, the change is dropped without notice, so a
        // relation change that finishes before the profile loads does not show until the next
        // load.
        val currentState = _personCenterUserInfo.value
        if (currentState is Action.SuccessState) {
            if (isFollowed != null) {
                (currentState.data as PersonCenterUserInfo).is_followed = isFollowed
            }
            if (isBlack != null) {
                (currentState.data as PersonCenterUserInfo).is_black = isBlack
            }
            // Setting the same object again still notifies observers, because LiveData dispatches
            // every setValue. Without this line, the changed flags would not reach the view.
            _personCenterUserInfo.value = currentState
        }
    }

    fun addToBlackList(userId: Int) {
        viewModelScope.launch {
            when (userRelationRepository.addBlackList(userId)) {
                is ApiResponse.Success<*> -> {
                    // Blacklisting also clears the follow flag locally, so a followed user ends up
                    // with is_followed false and is_black true.
                    updateUserState(isFollowed = false, isBlack = true)
                    _toastMessage.value = R.string.add_black_list_success
                }

                is ApiResponse.Failure -> {
                    _toastMessage.value = R.string.add_black_list_failed
                }
            }
        }
    }

    fun updateMedals(medals: ArrayList<PersonCenterUserInfoMedal>) {
        viewModelScope.launch {
            val currentState = _personCenterUserInfo.value
            // Like updateUserState, this only applies to a profile that has already loaded.
            if (currentState is Action.SuccessState) {
                (currentState.data as PersonCenterUserInfo).medals = medals
                _personCenterUserInfo.value = currentState
            }
        }
    }

    fun followUser(userId: Int) {
        viewModelScope.launch {
            when (val result = userRelationRepository.followUser(userId)) {
                is ApiResponse.Success<*> -> {
                    // Success only means the request completed. The server can still refuse
                    // through isSuccess, and then its own message is shown instead of a resource
                    // id.
                    if ((result.data as ApiFollowUserResult).isSuccess) {
                        updateUserState(isFollowed = true, isBlack = false)
                    } else {
                        ToastUtils.showShort((result.data as ApiFollowUserResult).message)
                    }
                }

                is ApiResponse.Failure -> {
                    // A transport failure uses the shared request_failed string from the base
                    // resource module.
                    _toastMessage.value = com.bravovio.comic.base.res.R.string.request_failed
                }
            }
        }
    }

    fun loadUserInfo(userId: Int) {
        viewModelScope.launch {
            // Emitting Loading first also clears any profile shown before, so patches arriving
            // during a reload are dropped.
            _personCenterUserInfo.value = Action.Loading()

            when (val result = userRelationRepository.getUserInfo(userId)) {
                is ApiResponse.Success<*> -> {
                    val data = (result.data as PersonCenterUserInfoResult).data
                    // A missing user and a network failure both end in EmptyState2, so the view
                    // cannot tell them apart.
                    if (data == null) {
                        _personCenterUserInfo.value = Action.EmptyState2()
                    } else _personCenterUserInfo.value = Action.SuccessState(data)
                }

                is ApiResponse.Failure -> {
                    _personCenterUserInfo.value = Action.EmptyState2()
                }
            }
        }
    }

    fun removeFromBlackList(userId: Int) {
        viewModelScope.launch {
            when (userRelationRepository.removeBlackList(userId)) {
                is ApiResponse.Success<*> -> {
                    // Leaving the blacklist does not restore a follow, so both flags end up false.
                    updateUserState(isFollowed = false, isBlack = false)
                    _toastMessage.value = R.string.remove_black_list_success
                }

                is ApiResponse.Failure -> {
                    _toastMessage.value = R.string.remove_black_list_failed
                }
            }
        }
    }

    fun unFollowUser(userId: Int) {
        viewModelScope.launch {
            when (val result = userRelationRepository.unFollowUser(userId)) {
                is ApiResponse.Success<*> -> {
                    if ((result.data as ApiFollowUserResult).isSuccess) {
                        // Unfollowing also sets is_black to false.
                        updateUserState(isFollowed = false, isBlack = false)
                    } else {
                        ToastUtils.showShort((result.data as ApiFollowUserResult).message)
                    }
                }

                is ApiResponse.Failure -> {
                    _toastMessage.value = com.bravovio.comic.base.res.R.string.request_failed
                }
            }
        }
    }
}
