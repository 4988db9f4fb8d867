/*
 * Pages through a user's watched entries of one type via a repository over the shared ApiService,
 * exposing progress as UiState through a read-only LiveData view of a private MutableLiveData.
 * Page 0 is treated as a fresh load and any later page as loading more. That choice changes the
 * in-progress state and how empty results and failures are reported.
 */
package com.sysato.comic.apps.fragments.person.viewmodel

import app.network3.HttpClientManager
import androidx.fragment.app.x_2
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.sysato.comic.apps.fragments.person.entity.PersonCenterWatchedChild
import api.ApiService
import app.result.ApiResponse as Result
import state.UiState
import kotlinx.coroutines.launch

class PersonCenterWatchedChildViewModel : ViewModel() {
    private val repository: PersonCenterWatchedChildRepository
    private val watchedChild = MutableLiveData<UiState<PersonCenterWatchedChild>>()
    val watchedChildData: LiveData<UiState<PersonCenterWatchedChild>> = watchedChild

    init {
        val webService =
            HttpClientManager.getInstance().createService(ApiService::class.java)
        repository = PersonCenterWatchedChildRepository(webService)
    }

    fun getWatchedChildList(userId: Int, watchedType: Int, page: Int) {
        viewModelScope.launch {
            // Page 0 sets Loading and any other page sets LoadingMore, so the view can tell a full
            // reload from an appended page.
            if (page == 0) {
                watchedChild.value = UiState.Loading()
            } else {
                watchedChild.value = UiState.LoadingMore()
            }
            when (val response = repository.getWatchedChildList(userId, watchedType, page)) {
                is Result.Success -> {
                    // A null list is always empty; an empty list only counts as empty on the first page
                    if (response.data.list == null || response.data.list.isNullOrEmpty() && page == 0) {
                        watchedChild.value = UiState.Empty()
                    } else {
                        watchedChild.value = UiState.Success(response.data)
                    }
                }
                is Result.Failure -> {
                    // A failure on the first page goes to x_2.b with the LiveData; on later pages
                    // it is reported as LoadMoreError instead.
                    if (page == 0) x_2.b(null, 1, null, watchedChild)
                    else watchedChild.value = UiState.LoadMoreError()
                }
            }
        }
    }
}
