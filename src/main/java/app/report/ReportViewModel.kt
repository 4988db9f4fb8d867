/*
 * Sends a report and gives the UI three LiveData streams: loading, the successful result, and an
 * error flag. Each call starts its own coroutine, which is cancelled when the ViewModel is
 * cleared.
 */
package app.report

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.result.ApiResponse
import app.result.ApiService
import com.bravovio.request.ApiResult
import kotlinx.coroutines.launch

class ReportViewModel : ViewModel() {

    private val repository = ReportRepository(ApiService.create())

    private val resultData = MutableLiveData<ApiResult>()
    val result: LiveData<ApiResult> = resultData

    private val errorData = MutableLiveData<Boolean>()
    val error: LiveData<Boolean> = errorData

    private val loadingData = MutableLiveData<Boolean>()
    val loading: LiveData<Boolean> = loadingData

    fun sendEvaluation(
        reportId: Int,
        reportType: Int,
        reason: Int,
        content: String
    ) {
        // Loading is set to true before the request and back to false after it, whatever the
        // outcome.
        viewModelScope.launch {
            loadingData.value = true
            val apiResult = repository.sendReport(reportId, reportType, reason, content)
            loadingData.value = false
            // The error flag is only ever posted as true. Nothing here resets it or clears the
            // last result.
            when (apiResult) {
                is ApiResponse.Success -> resultData.postValue(apiResult.data)
                is ApiResponse.Failure -> errorData.postValue(true)
            }

        }
    }

}
