/*
 * Exposes recently-watched results as Action states on LiveData: initWatchRecently creates the
 * LiveData, then loadWatchRecently posts Loading, queries WatchRecentlyApi and posts one final
 * state. Init must run first, since both fields are lateinit.
 */
package app.user.follow

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.api.PersonApi
import app.result.Action
import app.result.ApiResponse
import com.sysato.comic.apps.fragments.person.entity.PersonCenterWatchRecently
import kotlinx.coroutines.launch

class WatchRecentlyViewModel : ViewModel() {

    private val repository = WatchRecentlyApi(PersonApi.create())

    private lateinit var _watchRecently: MutableLiveData<Action>
    lateinit var watchRecently: LiveData<Action>

    /** 初始化 */
    fun initWatchRecently() {
        // Calling this again replaces the LiveData, so observers of the earlier instance receive
        // nothing further.
        _watchRecently = MutableLiveData()
        watchRecently = _watchRecently
    }

    /** 加载最近看过 */
    fun loadWatchRecently(id: Int) {
        viewModelScope.launch {
            _watchRecently.value = Action.Loading()
            when (val response = repository.getWatchRecently(id)) {
                is ApiResponse.Success -> {
                    // A successful reply with a null or empty list becomes EmptyState, kept apart
                    // from EmptyState2, which is used for failures.
                    if ((response.data as PersonCenterWatchRecently).data.isNullOrEmpty()) {
                        _watchRecently.value = Action.EmptyState()
                    } else {
                        _watchRecently.value = Action.SuccessState(response.data)
                    }
                }
                is ApiResponse.Failure -> {
                    _watchRecently.value = Action.EmptyState2()
                }
            }
        }
    }
}
