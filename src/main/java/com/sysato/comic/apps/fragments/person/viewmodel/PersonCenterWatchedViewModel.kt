/*
 * Fetches a user's watched summary through a repository over the shared ApiService and publishes
 * it as UiState. getWatchedData sets Loading, then chooses Empty or Success by scanning the counts
 * of the returned entries, and hands failures with the LiveData to x_2.b. A list that exists but
 * has every count null or zero is reported as Empty, the same as a missing list.
 */
package com.sysato.comic.apps.fragments.person.viewmodel

import app.network3.HttpClientManager
import androidx.fragment.app.x_2
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.sysato.comic.apps.fragments.person.entity.PersonCenterWatched
import api.ApiService
import app.result.ApiResponse as Result
import state.UiState
import kotlinx.coroutines.launch

class PersonCenterWatchedViewModel : ViewModel() {

    lateinit var _watchedData: MutableLiveData<UiState<PersonCenterWatched>>
    lateinit var watchedDataLiveData: LiveData<UiState<PersonCenterWatched>>
    private val repository: PersonCenterWatchedRepository

    init {
        val webService =
            HttpClientManager.getInstance().createService(ApiService::class.java)
        repository = PersonCenterWatchedRepository(webService)
    }

    fun getWatchedData(userId: Int) {
        viewModelScope.launch {
            _watchedData.value = UiState.Loading()
            when (val response = repository.getWatchedData(userId)) {
                is Result.Success -> {
                    if (response.data.list.isNullOrEmpty()) {
                        _watchedData.value = UiState.Empty()
                    } else {
                        // Only a success when at least one entry has a positive count
                        var isSuccess = false
                        // The labelled run lets return@breaking leave forEach at the first
                        // positive count; a plain return@forEach would only skip to the next
                        // element.
                        run breaking@{
                            // The !! holds because the isNullOrEmpty check above has already ruled
                            // out a null list.
                            response.data.list!!.forEach {
                                // A null count is read as 0, so counts [null, 0, 3] give Success
                                // while [null, 0] give Empty.
                                if ((it.count ?: 0) > 0) {
                                    isSuccess = true
                                    return@breaking
                                }
                            }
                        }
                        if (isSuccess) {
                            _watchedData.value = UiState.Success(response.data)
                        } else {
                            _watchedData.value = UiState.Empty()
                        }
                    }
                }
                is Result.Failure -> {
                    x_2.b(null, 1, null, _watchedData)
                }
            }
        }
    }
}
