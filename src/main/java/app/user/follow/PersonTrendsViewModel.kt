/*
 * Loads pages of a user's trends into personCenterTrends as Action states, with page 0 treated as
 * the first load. initPersonCenterTrends must be called before anything observes or loads, because
 * both LiveData properties are lateinit and throw until it runs. Calling it again replaces the
 * LiveData, so earlier observers get no further updates.
 */
package app.user.follow

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.api.PersonApi
import app.result.Action
import app.result.ApiResponse
import kotlinx.coroutines.launch

class PersonTrendsViewModel : ViewModel() {
    private val repository: PersonTrendsRepository

    private lateinit var _personCenterTrends: MutableLiveData<Action>
    lateinit var personCenterTrends: LiveData<Action>

    init {
        repository = PersonTrendsRepository(PersonApi.create())
    }

    fun initPersonCenterTrends(){
        _personCenterTrends = MutableLiveData<Action>()
        personCenterTrends = _personCenterTrends
    }

    fun loadTrends(userId: Int, page: Int) {
        viewModelScope.launch {
            // Only page 0 emits Loading. Later pages emit FinishedState first.
            if (page == 0) {
                _personCenterTrends.value = Action.Loading()
            } else {
                _personCenterTrends.value = Action.FinishedState()
            }

            val result = repository.getPersonTrends(userId, page)
            when (result) {
                is ApiResponse.Success -> {
                    // The elvis operator binds tighter than the comparison here, so a null data or
                    // null trends counts as size 0, which gives false.
                    val isNotEmpty = result.data.data?.trends?.size ?: 0 > 0
                    if (isNotEmpty) {
                        _personCenterTrends.value = Action.SuccessState(result.data)
                    } else if (page == 0) {
                        _personCenterTrends.value = Action.EmptyState()
                    } else {
                        _personCenterTrends.value = Action.SuccessState(result.data)
                    }
                }

                is ApiResponse.Failure -> {
                    // A failed first page gives EmptyState2, while a failed later page gives
                    // Cancelled.
                    if (page == 0) {
                        _personCenterTrends.value = Action.EmptyState2()
                    } else {
                        _personCenterTrends.value = Action.Cancelled()
                    }
                }
            }
        }
    }
}
