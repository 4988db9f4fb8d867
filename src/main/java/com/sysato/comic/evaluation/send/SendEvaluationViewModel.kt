/*
 * Runs two repository calls on viewModelScope and exposes their outcomes through read-only
 * LiveData views over private mutable fields. send raises sending around its call and then reports
 * sendSuccess, sendError or a toast with the server message. loadEvaluation moves evaluationStatus
 * to 2, then to 4 with the payload on success, or to 1 on any failure.
 */
package com.sysato.comic.evaluation.send

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.blankj.utilcode.util.ToastUtils
import com.sysato.comic.kotlin.safeApiCall
import kotlinx.coroutines.launch
import com.sysato.comic.evaluation.send.model.EvaluationData
import app.result.ApiResponse as Result
class SendEvaluationViewModel : ViewModel() {
    private val repository: SendEvaluationRepository = SendEvaluationRepository()

    private val evaluationStatus = MutableLiveData<Int>()
    val evaluationStatusLiveData: LiveData<Int>
        get() = evaluationStatus

    private val evaluationResult = MutableLiveData<EvaluationData>()
    val evaluationResultLiveData: LiveData<EvaluationData>
        get() = evaluationResult

    private val sendSuccess = MutableLiveData<Boolean>()
    val sendSuccessLiveData: LiveData<Boolean>
        get() = sendSuccess

    private val sending = MutableLiveData<Boolean>()
    val sendingLiveData: LiveData<Boolean>
        get() = sending

    private val sendError = MutableLiveData<Boolean>()
    val sendErrorLiveData: LiveData<Boolean>
        get() = sendError

    /**
     * sending is set synchronously with value, so this must be called on the main thread. It is
     * reset with postValue before the result is inspected, whatever the outcome.
     */
    fun send(commentId: Int, score: Int, content: String) {
        sending.value = true
        viewModelScope.launch {
            val result = safeApiCall(call = { repository.sendEvaluationSafely(commentId, score, content) }, errorMessage = "Error in sendEvaluation")
            sending.postValue(false)
            when (result) {
                is Result.Success -> {
                    // A Success whose payload reports isSuccess false counts neither as a success
                    // nor as a sendError. Only a toast is shown, and sendSuccess and sendError
                    // keep their previous values.
                    if (result.data.isSuccess) {
                        sendSuccess.postValue(true)
                    } else {
                        ToastUtils.showShort(result.data.message)
                    }
                }
                is Result.Failure -> {
                    sendError.postValue(true)
                }
            }
        }
    }

    fun loadEvaluation(evaluationId: Int) {
        viewModelScope.launch {
            // Set with value inside the coroutine, while later updates use postValue. On success
            // the status 4 is posted before the data, so an observer of the status alone cannot
            // rely on evaluationResult already holding the new payload.
            evaluationStatus.value = 2
            val result = safeApiCall(call = { repository.getEvaluationSafely(evaluationId) }, errorMessage = "Error in getEvaluation")
            when (result) {
                is Result.Success -> {
                    if (result.data.isSuccess) {
                        evaluationStatus.postValue(4)
                        evaluationResult.postValue(result.data.data)
                    } else {
                        evaluationStatus.postValue(1)
                    }
                }

                is Result.Failure -> {
                    evaluationStatus.postValue(1)
                }
            }
        }
    }
}
