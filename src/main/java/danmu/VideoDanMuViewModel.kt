package danmu

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.danmu.PostRepository
import app.result.ApiResponse
import kotlinx.coroutines.launch
import media.ake.base.player.model.ApiPostResult
import media.service.DanMuService

/**
 * Sends the danmu dialog's text: the server's answer goes to sendState (a call that fails as an
 * unsuccessful answer with its reason), and whether it went through to sendResult.
 */
class VideoDanMuViewModel : ViewModel() {
    val sendState = MutableLiveData<ApiPostResult>()
    val sendResult = MutableLiveData<Boolean>()
    private val repository by lazy { PostRepository(DanMuService.create()) }

    fun sendDanMu(episodeId: String, position: Long, text: String) {
        viewModelScope.launch {
            val answer = when (val response = repository.requestPost(text, position, episodeId)) {
                is ApiResponse.Success -> response.data
                is ApiResponse.Failure -> ApiPostResult(message = response.exception.cause?.message ?: response.exception.message, status = null)
            }
            sendResult.value = answer.isSuccess
            sendState.value = answer
        }
    }
}
