/*
 * Holds three pieces of state for the person screen: center info, user profile and
 * purchase-derived person data, each in its own MutableLiveData. The first two loaders run in
 * viewModelScope, call a repository over the user API service and post only successful results; on
 * failure they leave the old value in place. loadPersonData instead goes through a callback
 * request. Nothing loads until a caller invokes a loader.
 */
package com.sysato.comic.person

import app.network3.HttpClientManager
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import base.data.api.user.ApiService as UserApiService
import com.sysato.comic.account.model.UserProfileResult
import com.sysato.comic.person.model.MyCenterInfoResult
import com.sysato.comic.person.model.PersonDataResult
import com.sysato.comic.logics.api.ApiRequests
import com.sysato.comic.models.PurchaseRecordResult.PurchaseRecord
import com.bravovio.web.ListResult
import callback.ResponseCallback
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
            when (result) {
                is Result.Success -> {
                    // A transport success is not enough, because the response's own isSuccess flag
                    // must also be true; otherwise nothing is posted and observers keep the
                    // previous value.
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
            // With no stored access token the request is skipped entirely, and userProfile keeps
            // whatever it held.
            if (token.isNullOrEmpty()) return@launch
            val result =
                repository.getUserProfile(token)
            when (result) {
                is Result.Success -> {
                    userProfile.postValue(result.data)
                }

                is Result.Failure -> {
                }
            }
        }
    }

    private val personData = MutableLiveData<PersonDataResult>()

    /** The old "Me" page's data (NewPersonActivity). */
    fun personData(): LiveData<PersonDataResult> = personData

    /** The reader's latest purchase records (the records page's first page); a failed request gives none. */
    fun loadPersonData() {
        ApiRequests.requestPurchaseRecords(object : ResponseCallback() {
            override fun onResult(result: Any?) {
                // A result that is not a ListResult, or that has null items, yields null. Items of
                // other types are filtered out, so a non-null list may still be empty.
                val records = (result as? ListResult)?.items?.filterIsInstance<PurchaseRecord>()
                // A null records value is passed on as null, not as an empty list. A non-null list
                // is copied into a new ArrayList.
                personData.postValue(PersonDataResult(records?.let { ArrayList(it) }))
            }
        })
    }
}
