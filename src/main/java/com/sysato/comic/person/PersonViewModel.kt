package com.sysato.comic.person

import app.network3.HttpClientManager
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import base.data.api.user.ApiService as UserApiService
import com.sysato.comic.account.model.UserProfileResult
import com.sysato.comic.person.model.MyCenterInfoResult
import app.auth.AppConfig
import app.result.ApiResponse as Result
import kotlinx.coroutines.launch

class PersonViewModel : ViewModel() {
    private val repository =
        PersonRepository(HttpClientManager.getInstance().createService(UserApiService::class.java))

    private val myCenterInfo = MutableLiveData<MyCenterInfoResult>()
    val myCenterInfoView get() = myCenterInfo

    private val userProfile = MutableLiveData<UserProfileResult>()
    val userProfileView get() = userProfile

    fun getMyCenterInfo() {
        viewModelScope.launch {
            val result = repository.getMyCenterInfo()
            // Failure posts nothing, so observers keep the last center info.
            when (result) {
                is Result.Success -> {
                    // Invalid payloads are dropped, leaving the previous value in place.
                    if (result.data.isSuccess) {
                        myCenterInfo.postValue(result.data)
                    }
                }

                is Result.Failure -> {
                    /* nothing */
                }
            }
        }
    }

    fun getUserProfile() {
        viewModelScope.launch {
            val token = AppConfig.accessToken
            // Without an access token no request is made and userProfile keeps its old value.
            if (token.isNullOrEmpty()) return@launch
            val result =
                repository.getUserProfile(token)
            when (result) {
                is Result.Success -> {
                    // Failure is ignored, so no error state is exposed for the profile.
                    userProfile.postValue(result.data)
                }

                is Result.Failure -> {
                }
            }
        }
    }
}
