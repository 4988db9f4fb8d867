/*
 * Loads home recommendation data and replacement results from HomeRecommendRepository inside
 * viewModelScope and reports the outcomes through three LiveData streams. loadRecommend moves
 * recommendData through Loading and then exactly one of SuccessState, EmptyState or ErrorState.
 * replaceRecommend fills replaceData on success and otherwise writes a string to messageData. Each
 * public stream is a read-only view of a private MutableLiveData that only these coroutines write.
 */
package app.home.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.home.api.HomeService
import app.result.ApiResponse as ApiResult
import app.result.Action
import app.result.exhaustive
import com.sysato.comic.home.homerecommend.model.ApiHomeReplaceResult
import kotlinx.coroutines.launch

class HomeRecommendViewModel : ViewModel() {
    private val repository = HomeRecommendRepository(HomeService.create())

    private val recommendLiveData: MutableLiveData<Action> = MutableLiveData()
    val recommendData: LiveData<Action> = recommendLiveData

    private val replaceLiveData: MutableLiveData<ApiHomeReplaceResult> = MutableLiveData()
    val replaceData: LiveData<ApiHomeReplaceResult> = replaceLiveData

    private val messageLiveData: MutableLiveData<String> = MutableLiveData()
    val messageData: LiveData<String> = messageLiveData

    // Posted to messageData when the replace request fails
    var lastRequestParam = ""

    fun loadRecommend(channelId: Int, columnId: Int) {
        viewModelScope.launch {
            // Loading is set before the request so observers see it first; assigning value
            // directly works because viewModelScope runs on the main dispatcher.
            recommendLiveData.value = Action.Loading()

            val result = repository.getData(channelId, columnId)
            // A transport Failure and a response whose isSuccess is false both become ErrorState.
            // A successful response whose data is null or empty becomes EmptyState.
            when (result) {
                is ApiResult.Success -> {
                    if (result.data.isSuccess) {
                        if (result.data.data?.isNotEmpty() == true) {
                            recommendLiveData.value = Action.SuccessState(result.data.data)
                        } else {
                            recommendLiveData.value = Action.EmptyState()
                        }
                    } else {
                        recommendLiveData.value = Action.ErrorState()
                    }
                }

                is ApiResult.Failure -> {
                    recommendLiveData.value = Action.ErrorState()
                }
            }.exhaustive
        }
    }

    fun replaceRecommend(requestParam: String) {
        viewModelScope.launch {
            val result = repository.getReplaceData(requestParam)
            when (result) {
                is ApiResult.Success -> {
                    if (result.data.isSuccess) {
                        // Copies the request string into the result before posting it, so
                        // replaceData carries the parameter that produced it.
                        result.data.last_request_param = requestParam
                        replaceLiveData.value = result.data
                    } else {
                        messageLiveData.value = result.data.message
                    }
                }

                is ApiResult.Failure -> {
                    messageLiveData.value = lastRequestParam
                }
            }.exhaustive
        }
    }
}
