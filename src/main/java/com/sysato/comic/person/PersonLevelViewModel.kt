/*
 * Fetches the level explanation through a repository and exposes its progress as UiState.
 * getExplanations posts Loading, then Success carrying the returned data, or Error on failure.
 */
package com.sysato.comic.person

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.sysato.comic.person.model.PersonLevelResult
import app.api.ForumUserApi
import app.result.ApiResponse as Result
import state.UiState
import kotlinx.coroutines.launch

class PersonLevelViewModel : ViewModel() {
    private val repository = PersonLevelRepository(ForumUserApi.create())

    val explanationState = MutableLiveData<UiState<PersonLevelResult>>()
    val explanations: LiveData<UiState<PersonLevelResult>> get() = explanationState

    fun getExplanations() {
        viewModelScope.launch {
            // Posted before the request starts. Two posts made before the main thread runs deliver
            // only the last one, so observers may skip Loading.
            explanationState.postValue(UiState.Loading())
            when (val result = repository.getExplanations()) {
                is Result.Success -> {
                    explanationState.postValue(UiState.Success(result.data))
                }
                is Result.Failure -> {
                    // The failure's details are dropped, and observers only get a bare Error.
                    explanationState.postValue(UiState.Error())
                }
            }
        }
    }
}
