/*
 * Exposes the currently-watching summary as Action states: initWatched must first create the
 * lateinit LiveData, then loadWatched posts Loading, requests WatchedApi and settles on one final
 * state.
 */
package app.user.follow

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.api.PersonApi
import app.result.Action
import app.result.ApiResponse
import com.sysato.comic.apps.fragments.person.entity.PersonCenterWatched
import kotlinx.coroutines.launch

class WatchedViewModel : ViewModel() {

    private val repository = WatchedApi(PersonApi.create())

    private lateinit var _watchedData: MutableLiveData<Action>
    lateinit var watchedData: LiveData<Action>

    /** 初始化 */
    fun initWatched() {
        // Calling this again swaps in a new LiveData, detaching observers of the previous one.
        _watchedData = MutableLiveData()
        watchedData = _watchedData
    }

    /** 加载最近在看 */
    fun loadWatched(id: Int) {
        viewModelScope.launch {
            _watchedData.value = Action.Loading()
            when (val response = repository.getWatchedData(id)) {
                is ApiResponse.Success -> {
                    if ((response.data as PersonCenterWatched).data.isNullOrEmpty()) {
                        _watchedData.value = Action.EmptyState()
                    } else {
                        // SuccessState is posted as soon as any item has a positive count, and
                        // return@launch ends the coroutine. With counts [0, null] the loop
                        // finishes and EmptyState follows, while [0, 3] succeeds on the second
                        // item.
                        for (watchedItem in (response.data as PersonCenterWatched).data!!) {
                            if ((watchedItem.count ?: 0) > 0) {
                                _watchedData.value = Action.SuccessState(response.data)
                                return@launch
                            }
                        }
                        _watchedData.value = Action.EmptyState()
                    }
                }
                is ApiResponse.Failure -> {
                    _watchedData.value = Action.EmptyState2()
                }
            }
        }
    }
}
