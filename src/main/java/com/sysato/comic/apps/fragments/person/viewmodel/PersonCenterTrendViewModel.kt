/*
 * Loads a user's trend feed page by page and publishes each step as a UiState in
 * personCenterTrends. getTrends first posts a loading state chosen by page number, then awaits the
 * repository call. It then maps the result to success, empty or error states, treating page 0 as a
 * first load and any other page as loading more.
 */
package com.sysato.comic.apps.fragments.person.viewmodel

import app.network3.HttpClientManager
import androidx.fragment.app.x_2
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.sysato.comic.apps.fragments.person.entity.PersonCenterTrends
import api.ApiService
import app.result.ApiResponse as Result
import state.UiState
import kotlinx.coroutines.launch

class PersonCenterTrendViewModel : ViewModel() {
    val repository = PersonCenterTrendRepository(HttpClientManager.getInstance().createService(ApiService::class.java))

    /**
     * Must be assigned before getTrends is called; reading an unassigned lateinit property throws
     * UninitializedPropertyAccessException.
     */
    lateinit var personCenterTrends : MutableLiveData<UiState<PersonCenterTrends>>
    var trends: LiveData<UiState<PersonCenterTrends>>? = null

    fun getTrends(userId: Int, page: Int) {
        viewModelScope.launch {
            if (page == 0) {
                personCenterTrends.value = UiState.Loading()
            } else {
                personCenterTrends.value = UiState.LoadingMore()
            }
            repository.getPersonTrends(userId, page).let { result ->
                when (result) {
                    is Result.Success -> {
                        if (result.data.data?.list != null && result.data.data?.list!!.size > 0) {
                            personCenterTrends.value = UiState.Success(result.data)
                        } else {
                            // An empty or missing list becomes Empty only on page 0; on page 2,
                            // say, a zero-length list still yields Success carrying that response.
                            if (page == 0) {
                                personCenterTrends.value = UiState.Empty()
                            } else {
                                personCenterTrends.value = UiState.Success(result.data)
                            }
                        }
                    }

                    is Result.Failure -> {
                        if (page == 0) {
                            x_2.b(null, 1, null, personCenterTrends)
                        } else {
                            // Failures past page 0 become LoadMoreError rather than going through
                            // the first-load failure path.
                            personCenterTrends.value = UiState.LoadMoreError()
                        }
                    }
                }
            }
        }
    }
}
