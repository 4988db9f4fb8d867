/*
 * Exposes two LiveData streams that a profile-editing screen can observe: one for a head-image
 * upload and one for saving profile fields. Each public method launches a coroutine in
 * viewModelScope, waits for the repository's wrapped result and publishes it, so unfinished work
 * is cancelled when the ViewModel is cleared. Failures are never surfaced as exceptions or Error
 * values; a placeholder result whose fourth argument is "error" is published instead, so observers
 * must inspect the payload to tell failure from success.
 */
package media.ake.showfun.main.person.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import network.UploadResult as Result
import java.io.File
import kotlinx.coroutines.launch
import media.ake.showfun.main.person.model.ModifyUserInfoResult
import media.ake.showfun.main.person.model.UploadUserImageResult

class ModifyUserInfoViewModel : ViewModel() {
    private val modifyUserInfoRepository = ModifyUserInfoRepository()

    /**
     * Only this class writes the mutable backing fields; observers get the read-only LiveData
     * views.
     */
    private val _uploadResult = MutableLiveData<UploadUserImageResult>()
    val uploadResult: LiveData<UploadUserImageResult> = _uploadResult

    private val _modifyResult = MutableLiveData<ModifyUserInfoResult>()
    val modifyResultData: LiveData<ModifyUserInfoResult> = _modifyResult

    fun uploadUserImage(headImage: File) {
        viewModelScope.launch {
            val uploadResultData =
                modifyUserInfoRepository.uploadUserImage(headImage)
            when (uploadResultData) {
                is Result.Success -> {
                    // Setting value directly is allowed because viewModelScope runs on the main
                    // thread.
                    _uploadResult.value = uploadResultData.data
                }

                is Result.Error -> {
                    // A failed upload still emits, with arguments 0, 0, "", "error", null, so each
                    // completed call produces exactly one emission.
                    val uploadUserImageResult =
                        UploadUserImageResult(0, 0, "", "error", null)
                    _uploadResult.value = uploadUserImageResult
                }
            }
        }
    }

    fun modifyUserInfo(
        nickname: String?,
        imageUrl: String?,
        gender: Int?,
        birthday: String?,
        intro: String?
    ) {
        viewModelScope.launch {
            val modifyResultData =
                modifyUserInfoRepository.modifyUserInfo(nickname, imageUrl, gender, birthday, intro)
            when (modifyResultData) {
                is Result.Success -> {
                    _modifyResult.value = modifyResultData.data
                }

                is Result.Error -> {
                    val modifyUserInfoResult =
                        ModifyUserInfoResult(0, 0, "", "error")
                    _modifyResult.value = modifyUserInfoResult
                }
            }
        }
    }
}
