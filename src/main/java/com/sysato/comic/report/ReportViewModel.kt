/*
 * Exposes a report action to the UI. Each call launches a coroutine in viewModelScope, raises
 * progress around the repository request, then publishes the response to result on success or sets
 * error to true on failure.
 */
package com.sysato.comic.report

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.result.ApiResponse as ApiResult2
import app.comic.core.network.ApiService
import kotlinx.coroutines.launch

class ReportViewModel : ViewModel() {

    /**
     * The repository is built here from ApiService.get() rather than passed in, so each ViewModel
     * instance owns its own repository.
     */
    private val repository = ReportRepository(ApiService.get())

    private val _result = MutableLiveData<ApiPostReportResult>()
    val result: LiveData<ApiPostReportResult> = _result

    private val _error = MutableLiveData<Boolean>()
    val error: LiveData<Boolean> = _error

    private val _progress = MutableLiveData<Boolean>()
    val progress: LiveData<Boolean> = _progress

    fun report(type: Int, userId: Int, reportId: Int, content: String) {
        viewModelScope.launch {
            _progress.value = true
            val resultResult = repository.report(type, userId, reportId, content)
            // progress is assigned directly with value, while result and error use postValue.
            // Observers therefore see progress turn false before the posted outcome is delivered.
            _progress.value = false
            when (resultResult) {
                is ApiResult2.Success -> {
                    _result.postValue(resultResult.data)
                }
                is ApiResult2.Failure -> {
                    // error is only ever posted as true here and is never reset to false by this
                    // class.
                    _error.postValue(true)
                }
            }
        }
    }
}
