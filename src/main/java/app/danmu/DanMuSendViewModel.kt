/*
 * sendDanMu launches in viewModelScope, so a request still running is cancelled when the view
 * model is cleared. The outcome goes to exactly one of two LiveData that the screen observes.
 */
package app.danmu

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.result.ApiResponse
import kotlinx.coroutines.launch
import media.ake.base.player.model.ApiPostResult
import media.service.DanMuService

/** Sends a danmaku through PostRepository: the server's answer, or the reason it could not be sent. */
class DanMuSendViewModel : ViewModel() {
    private val result = MutableLiveData<ApiPostResult>()
    private val error = MutableLiveData<String?>()
    /**
     * The service and repository are built on first use, not when the view model is created.
     */
    private val repository by lazy { PostRepository(DanMuService.create()) }

    fun sendResult(): LiveData<ApiPostResult> = result

    fun sendError(): LiveData<String?> = error

    fun sendDanMu(episodeId: String, position: Long, text: String) {
        viewModelScope.launch {
            // Setting value directly works because viewModelScope runs on the main thread. The
            // error text prefers the cause's message and falls back to the exception's own, which
            // may be null.
            when (val response = repository.requestPost(text, position, episodeId)) {
                is ApiResponse.Success -> result.value = response.data
                is ApiResponse.Failure -> error.value = response.exception.cause?.message ?: response.exception.message
            }
        }
    }
}
