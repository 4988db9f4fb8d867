/*
 * Loads one page of calendar items through DayUpdateRepository and publishes the outcome as an
 * Action on results, plus a Boolean on loading. The start state is set at once on the calling
 * thread, then the request runs in viewModelScope and its outcome is posted. Whether page is 0
 * chooses between the first-page and later-page version of each state.
 */
package dayupdate2

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.net.calendar.CalendarService
import app.result.Action
import app.result.ApiResponse
import app.result.ObjectUtils
import kotlinx.coroutines.launch

class DayUpdateViewModel : ViewModel() {
    /**
     * Each ViewModel builds its own service and repository.
     */
    private val repository = DayUpdateRepository(CalendarService.create())
    
    private val _loading = MutableLiveData<Boolean>()
    val loading: LiveData<Boolean> = _loading
    
    private val _results = MutableLiveData<Action>()
    val results: LiveData<Action> = _results
    
    fun load(contentType: Int, day: Int, page: Int, gender: Int) {
        if (page == 0) {
            // setValue is used here, not postValue, so observers see the start state before the
            // coroutine posts anything.
            _results.value = Action.Loading()
        } else {
            _results.value = Action.FinishedState()
        }
        
        viewModelScope.launch {
            // Posted true on every request; the only false comes from an empty later page.
            _loading.postValue(true)
            val response = repository.fetchResult(
                contentType = contentType,
                day = day,
                page = page,
                gender = gender
            )
            
            when (response) {
                is ApiResponse.Success -> {
                    val data = response.data
                    // A response that arrived but is not isSuccess is reported exactly like a
                    // Failure.
                    if (data.isSuccess) {
                        val items = data.data
                        // Null and empty are treated alike: an empty first page shows the empty
                        // view, and an empty later page marks the list finished.
                        if (items == null || items.isEmpty()) {
                            if (page == 0) {
                                _results.postValue(Action.EmptyState())
                            } else {
                                _results.postValue(Action.DoneState())
                                _loading.postValue(false)
                            }
                        } else {
                            _results.postValue(Action.SuccessState(data.data))
                        }
                    } else {
                        if (page == 0) {
                            _results.postValue(Action.EmptyState2())
                        } else {
                            _results.postValue(Action.Cancelled())
                        }
                    }
                }
                is ApiResponse.Failure -> {
                    if (page == 0) {
                        _results.postValue(Action.EmptyState2())
                    } else {
                        _results.postValue(Action.Cancelled())
                    }
                }
            }
            ObjectUtils.identity(Unit)
        }
    }
}
