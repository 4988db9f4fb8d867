/*
 * Holds home recommendation and replace state for the UI, pairing each mutable LiveData with a
 * read-only view for observers. The repository wraps an ApiService created by the shared
 * HttpClientManager. replace runs in viewModelScope, so its coroutine is cancelled when the
 * ViewModel is cleared. Successful replace results go to replaceResultData, and errors go to
 * messageData.
 */
package com.sysato.comic.home.homerecommend

import app.network3.HttpClientManager
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import api.ApiService
import com.sysato.comic.home.homerecommend.model.ApiHomeReplaceResult
import recommend.RecommendItem
import state.UiState
import kotlinx.coroutines.launch
import app.result.ApiResponse as UploadResult
class HomeRecommendViewModel : ViewModel() {
    val repository: HomeRecommendRepository = HomeRecommendRepository(
        HttpClientManager.getInstance().createService(ApiService::class.java)
    )

    /**
     * Left public and mutable because the getHomeRecommendData extension writes it; observers
     * should use recommendData.
     */
    val recommendLiveData = MutableLiveData<UiState<List<RecommendItem>>>()
    val recommendData: LiveData<UiState<List<RecommendItem>>> = recommendLiveData

    private val replaceResultLiveData = MutableLiveData<ApiHomeReplaceResult?>()
    val replaceResultData: LiveData<ApiHomeReplaceResult?> = replaceResultLiveData

    private val messageLiveData = MutableLiveData<String?>()
    val messageData: LiveData<String?> = messageLiveData

    var defaultMessage = ""

    fun replace(requestParam: String) {
        viewModelScope.launch {
            val result = repository.getReplaceData(requestParam)

            when (result) {
                is UploadResult.Success -> {
                    val data = result.value

                    if (data.isSuccess()) {
                        // Stamps the request on the result so observers can tell which replace
                        // call it answers.
                        data.requestParam = requestParam
                        replaceResultLiveData.value = data
                    } else {
                        messageLiveData.value = data.message
                    }
                }
                is UploadResult.Failure -> {
                    // A network-level failure carries no server message, so the caller-set
                    // defaultMessage is posted instead.
                    messageLiveData.value = defaultMessage
                }
            }
        }
    }
}
