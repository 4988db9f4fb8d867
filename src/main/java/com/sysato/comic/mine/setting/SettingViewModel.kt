/*
 * Sends a user's coupon, birthday and sign-in alert settings to the server and reports the outcome
 * through LiveData. setUserAlertSetting runs the repository call in viewModelScope, sets loading
 * true then false around it, and then posts a UserSettingState pairing the caller's type with
 * SUCCESS or FAILED.
 */
package com.sysato.comic.mine.setting

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import base.data.api.user.ApiService as UserApiService
import kotlinx.coroutines.launch
import model.UserSettingState
import app.result.ApiResponse as Result
import app.network3.HttpClientManager

class SettingViewModel : ViewModel() {

    private val repository = SettingRepository(
        HttpClientManager.getInstance().createService(UserApiService::class.java)
    )

    private val mutableSettingResult = MutableLiveData<UserSettingState>()
    val settingResult: MutableLiveData<UserSettingState> = mutableSettingResult

    private val mutableLoading = MutableLiveData<Boolean>()
    val loading: MutableLiveData<Boolean> = mutableLoading

    /**
     * type is not sent to the server; it is only echoed in the posted state so observers can tell
     * which toggle the result is for.
     */
    fun setUserAlertSetting(
        coupon: Int,
        birthday: Int,
        sign: Int,
        type: UserSettingType
    ) {
        // viewModelScope runs on the main thread, so setValue can be called directly.
        viewModelScope.launch {
            mutableLoading.setValue(true)
            val resultData = repository.setUserAlertSetting(coupon, birthday, sign)
            mutableLoading.setValue(false)

            when (resultData) {
                is Result.Success -> {
                    val result = resultData.data
                    // A Success response can still carry a rejected body: isSuccess false posts
                    // FAILED, the same as a Failure.
                    if (result.isSuccess) {
                        mutableSettingResult.setValue(UserSettingState(type, UserSettingResult.SUCCESS))
                    } else {
                        mutableSettingResult.setValue(UserSettingState(type, UserSettingResult.FAILED))
                    }
                }
                is Result.Failure -> {
                    mutableSettingResult.setValue(UserSettingState(type, UserSettingResult.FAILED))
                }
            }
        }
    }
}
