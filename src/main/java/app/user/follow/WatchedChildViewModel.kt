/*
 * Loads pages of a watched sub-list into one LiveData of Action states. Page 0 is the first load
 * and later pages are appends, so each outcome is reported differently depending on the page.
 */
package app.user.follow

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.api.PersonApi
import app.result.Action
import app.result.ApiResponse
import com.sysato.comic.apps.fragments.person.entity.PersonCenterWatchedChild
import kotlinx.coroutines.launch

class WatchedChildViewModel : ViewModel() {

    private val repository = WatchedChildApi(PersonApi.create())

    private val mutableWatchedChild = MutableLiveData<Action>()
    val watchedChild: LiveData<Action> = mutableWatchedChild

    /** 加载看过的子列表 */
    fun loadWatchedChild(type: Int, id: Int, page: Int) {
        viewModelScope.launch {
            // Only the first page shows Loading; later pages emit FinishedState before the request
            // is made.
            if (page == 0) mutableWatchedChild.value = Action.Loading()
            else mutableWatchedChild.value = Action.FinishedState()
            when (val response = repository.getWatchedChildList(type, id, page)) {
                is ApiResponse.Success -> {
                    val watchedChild = response.data as PersonCenterWatchedChild
                    // This reads as null data, or empty data on page 0. Null data gives EmptyState
                    // on any page, while an empty list on page 2 falls through to SuccessState.
                    if (watchedChild.data == null || watchedChild.data.isNullOrEmpty() && page == 0) mutableWatchedChild.value = Action.EmptyState()
                    else mutableWatchedChild.value = Action.SuccessState(response.data)
                }
                is ApiResponse.Failure -> {
                    if (page == 0) mutableWatchedChild.value = Action.EmptyState2()
                    else mutableWatchedChild.value = Action.Cancelled()
                }
            }
        }
    }
}
