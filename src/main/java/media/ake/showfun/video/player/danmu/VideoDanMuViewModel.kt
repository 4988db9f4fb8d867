/*
 * Sends danmaku from a coroutine in viewModelScope, so the work is cancelled when the ViewModel is
 * cleared; accepted replies go to result, and rejected replies and failed calls go to error.
 */
package media.ake.showfun.video.player.danmu

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.module.common.video.api.DanMuService
import kotlinx.coroutines.launch
import network.UploadResult as Result
import media.ake.showfun.model.ApiPostResult

class VideoDanMuViewModel : ViewModel() {
    private val repository = VideoDanMuRepository(DanMuService.create())

    private val _result = MutableLiveData<ApiPostResult>()
    val result: LiveData<ApiPostResult> = _result

    private val _error = MutableLiveData<String>()
    val error: LiveData<String> = _error


    fun sendDanMu(episodeId: String, time: Long, content: String) {
        viewModelScope.launch {
            when (val result = repository.sendDanMu(episodeId, time, content)) {
                is Result.Success -> {
                    result.data.apply {
                        // A reply the server marks as failed routes its message to error rather
                        // than result.
                        if (this.isSuccess) {
                            _result.value = this
                        } else {
                            _error.value = this.message
                        }
                    }
                }
                is Result.Error -> {
                    // A failed call posts an empty string, so observers get an error event with no
                    // text.
                    _error.value = ""
                }
            }
        }
    }
}
