/*
 * Requests the level explanations through ExplanationRepository and passes each stage, as an
 * Action, to _explanationsStateFlow.l. That object is exposed to observers as liveData.
 */
package app.api

import androidx.lifecycle.C_2
import androidx.lifecycle.E_2
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.result.Action
import app.result.ApiResponse
import kotlinx.coroutines.launch

class ExplanationViewModel : ViewModel() {
    private val repository = ExplanationRepository(ForumUserApi.ForumServiceFactory.create())
    private val _explanationsStateFlow = E_2<Action>()
    val liveData: C_2<Action> = _explanationsStateFlow
    fun requestExplanations() {
        // viewModelScope cancels this coroutine when the ViewModel is cleared.
        viewModelScope.launch {
            // Loading always comes first, then exactly one of SuccessState with the response data
            // or ErrorState. Each call starts its own coroutine, so overlapping calls each produce
            // a full sequence.
            _explanationsStateFlow.l(Action.Loading())
            when (val result = repository.getExplanations()) {
                is ApiResponse.Success -> {
                    _explanationsStateFlow.l(Action.SuccessState(result.data))
                }
                is ApiResponse.Failure -> {
                    _explanationsStateFlow.l(Action.ErrorState())
                }
            }
        }
    }
}
