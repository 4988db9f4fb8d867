/*
 * Loads a user's recently watched list through a repository built over the shared HTTP client's
 * ApiService and publishes each stage as a UiState in LiveData. getWatchRecently sets Loading,
 * then Empty or Success depending on the returned list, and hands failures with the LiveData to
 * x_2.b.
 */
package com.sysato.comic.apps.fragments.person.viewmodel

import app.network3.HttpClientManager
import androidx.fragment.app.x_2
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.sysato.comic.apps.fragments.person.entity.PersonCenterWatchRecently
import api.ApiService
import app.result.ApiResponse as Result
import state.UiState
import kotlinx.coroutines.launch

class PersonCenterWatchRecentlyViewModel : ViewModel() {

    lateinit var _watchRecently: MutableLiveData<UiState<PersonCenterWatchRecently>>
    lateinit var watchRecentlyData: LiveData<UiState<PersonCenterWatchRecently>>
    private val repository: PersonCenterWatchRecentlyRepository

    init {
        val webService =
            HttpClientManager.getInstance().createService(ApiService::class.java)
        repository = PersonCenterWatchRecentlyRepository(webService)
    }

    /**
     * Each call launches in viewModelScope, so the request ends with this ViewModel; overlapping
     * calls may finish in any order, and the last one to finish sets the final state.
     */
    fun getWatchRecently(userId: Int) {
        viewModelScope.launch {
            _watchRecently.value = UiState.Loading()
            when (val response = repository.getWatchRecently(userId)) {
                is Result.Success -> {
                    // A null list and an empty list both give Empty, so Success always carries at
                    // least one item.
                    if (response.data.list.isNullOrEmpty()) {
                        _watchRecently.value = UiState.Empty()
                    } else {
                        _watchRecently.value = UiState.Success(response.data)
                    }
                }
                is Result.Failure -> {
                    x_2.b(null, 1, null, _watchRecently)
                }
            }
        }
    }
}
