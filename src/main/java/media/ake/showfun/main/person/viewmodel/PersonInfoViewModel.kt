/*
 * Loads a user's info by id into observable LiveData and also re-exposes the account LiveData held
 * by AccountManager. getUserInfoById launches in viewModelScope, so a request still in flight is
 * cancelled when the ViewModel is cleared. Calling it twice starts two requests, and whichever
 * finishes last sets the value.
 */
package media.ake.showfun.main.person.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.shared.core.db.AccountInfo
import network.UploadResult as Result
import kotlinx.coroutines.launch
import media.ake.showfun.main.person.model.GetUserInfoResult
import media.ake.showfun.manager.AccountManager

class PersonInfoViewModel : ViewModel() {
    private val personInfoRepository = PersonInfoRepository()
    private val _userInfoResult = MutableLiveData<GetUserInfoResult>()
    val userInfoResultData: LiveData<GetUserInfoResult> = _userInfoResult
    /**
     * Taken once at construction; this ViewModel never writes to it.
     */
    val accountLiveData: LiveData<AccountInfo?> = AccountManager.getUserInfoLiveData()

    fun getUserInfoById(id: Int) {
        viewModelScope.launch {
            val userInfoResultData = personInfoRepository.getUserInfoById(id)
            when (userInfoResultData) {
                is Result.Success -> {
                    val getUserInfoResult = userInfoResultData.data
                    _userInfoResult.value = getUserInfoResult
                }

                is Result.Error -> {
                    // On failure observers receive GetUserInfoResult(0, 0, "", "error", null)
                    // rather than an exception.
                    val getUserInfoResult =
                        GetUserInfoResult(0, 0, "", "error", null)
                    _userInfoResult.value = getUserInfoResult
                }
            }
        }
    }
}
