/*
 * Loads post pages through PostListRepository and reports the state as LiveData. posts flags
 * loading, loadMore carries an Action for the list, and timestamp2 holds the first page's
 * timestamp. loadType 0 is handled as a fresh load and any other value as a follow-up page, which
 * decides the Actions sent on empty results and on failure.
 */
package app.community.feed

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.result.Action
import app.result.ApiResponse
import kotlinx.coroutines.launch

class PostListViewModel : ViewModel() {

    private val repository = PostListRepository()

    private val _posts = MutableLiveData<Boolean>()
    val posts: LiveData<Boolean> = _posts

    private val _loadMore = MutableLiveData<Action>()
    val loadMore: LiveData<Action> = _loadMore

    private val _timestamp = MutableLiveData<Int>()
    val timestamp2: LiveData<Int> = _timestamp

    fun loadPosts(page: Int, loadType: Int, sortType: String) {
        // This is set synchronously before the coroutine starts, so observers see Loading for
        // loadType 0, or FinishedState otherwise, before any posted value.
        _loadMore.value = if (loadType == 0) Action.Loading() else Action.FinishedState()
        viewModelScope.launch {
            _posts.postValue(true)
            val response = repository.getPostList(page, loadType, sortType)
            if (response is ApiResponse.Success) {
                val result = response.data
                // An empty first load sends EmptyState and leaves posts true; an empty later page
                // sets posts to false and sends DoneState.
                if (result.data.isEmpty()) {
                    if (loadType == 0) {
                        _loadMore.postValue(Action.EmptyState())
                    } else {
                        _posts.postValue(false)
                        _loadMore.postValue(Action.DoneState())
                    }
                } else {
                    // Only the first load stores the timestamp, so loadType 1 with posts still
                    // sends SuccessState but leaves timestamp2 unchanged.
                    if (loadType == 0) {
                        _timestamp.postValue(result.timestamp)
                    }
                    _loadMore.postValue(Action.SuccessState(result.data))
                }
            } else if (response is ApiResponse.Failure) {
                if (loadType == 0) {
                    _loadMore.postValue(Action.EmptyState2())
                } else {
                    _loadMore.postValue(Action.Cancelled())
                }
            }
        }
    }

}
