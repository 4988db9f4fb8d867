/*
 * Loads the new-user recommendation in the background and exposes it as read-only LiveData for the
 * UI to observe. getNewUserRecommend launches a coroutine in viewModelScope, asks the repository
 * for data keyed by the current VIP status through safeApiCall, and writes the outcome to the
 * private MutableLiveData.
 */
package com.sysato.comic.activity.viewmodel

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import api.AppApiService
import com.sysato.comic.kotlin.safeApiCall
import com.sysato.comic.models.NewUserRecommendResult
import kotlinx.coroutines.launch
import app.result.ApiResponse as Result
import app.network3.HttpClientManager
import vip.VipTextHelper

class AppViewModel : ViewModel() {

    private val repository = AppRepository(HttpClientManager.getInstance().createService(AppApiService::class.java))
    private val newUserRecommendData = MutableLiveData<NewUserRecommendResult>()

    val newUserRecommendLiveData: LiveData<NewUserRecommendResult> = newUserRecommendData

    fun getNewUserRecommend(context: Context) {
        viewModelScope.launch {
            val result = safeApiCall(call = {
                repository.newUserRecommendRequest(VipTextHelper.getVipStatus())
            }, errorMessage = "getMyCenterInfo error")

            if (result is Result.Success) {
                newUserRecommendData.value = result.value
            } else if (result is Result.Failure) {
                // A failed call still posts a value, built from the current time in milliseconds
                // narrowed to Int, so observers get an update on failure as well as on success.
                newUserRecommendData.value =
                    NewUserRecommendResult(System.currentTimeMillis().toInt())
            }
        }
    }

}
