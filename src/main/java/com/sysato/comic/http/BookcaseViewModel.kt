/*
 * Loads two kinds of bookcase data through a repository built over a service from
 * HttpClientManager, and publishes each to its own LiveData. Each load method launches a coroutine
 * in viewModelScope and passes a repository call to safeApiCall, which turns a thrown exception
 * into a Failure. It then casts the success value and sets the matching MutableLiveData to that
 * value's data or to null. Null is posted both when the request fails and when the response's
 * isSuccess() is false. The two loads share no state and can run in any order.
 */
package com.sysato.comic.http

import app.network3.HttpClientManager
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import api.BookcaseApiService
import com.sysato.comic.kotlin.safeApiCall
import com.sysato.comic.models.GetBookCaseBannerDataResult
import com.sysato.comic.models.HistoryListRecommendResult
import app.result.ApiResponse as Result
import kotlinx.coroutines.launch
import entity.BookcaseBannerData
import entity.HistoryRecommendItem

class BookcaseViewModel : ViewModel() {
    private val repository = BookcaseRepository(HttpClientManager.getInstance().createService(BookcaseApiService::class.java))

    val historyRecommendData: MutableLiveData<ArrayList<HistoryRecommendItem>?> = MutableLiveData()
    val historyRecommend: LiveData<ArrayList<HistoryRecommendItem>?> = historyRecommendData

    val bannerData: MutableLiveData<BookcaseBannerData?> = MutableLiveData()
    val banner: LiveData<BookcaseBannerData?> = bannerData

    fun loadHistoryRecommend() {
        viewModelScope.launch {
            // A cancellation exception is rethrown by safeApiCall, so clearing the ViewModel ends
            // the coroutine without posting a value.
            val recommendResult = safeApiCall(repository::getHistoryRecommend, "getHistoryRecommend error")

            when (recommendResult) {
                is Result.Success -> {
                    // This cast runs outside safeApiCall, so a value of another type throws here
                    // rather than becoming a Failure.
                    val recommend = recommendResult.value as HistoryListRecommendResult

                    if (recommend.isSuccess())
                        // viewModelScope runs on the main thread, so setting value directly
                        // notifies observers at once.
                        historyRecommendData.value = recommend.data
                    else
                        historyRecommendData.value = null
                }

                is Result.Failure -> {
                    historyRecommendData.value = null
                }
            }
        }
    }

    fun loadBanners() {
        viewModelScope.launch {
            // Banner data comes from the repository's getUserSignInDays call; its success value is
            // read as GetBookCaseBannerDataResult.
            val result = safeApiCall(repository::getUserSignInDays, "apiGetUserSignInDays error")

            when (result) {
                is Result.Success -> {
                    val data = result.value as GetBookCaseBannerDataResult

                    if (data.isSuccess()) bannerData.value = data.data else bannerData.value = null
                }

                is Result.Failure -> {
                    bannerData.value = null
                }
            }
        }
    }
}
