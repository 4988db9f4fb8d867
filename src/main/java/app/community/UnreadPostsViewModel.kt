package app.community

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.auth.AppConfig
import app.result.ApiService
import kotlinx.coroutines.launch

/**
 * Whether posts newer than the community's last read time have come in on the follow tab.
 */
class UnreadPostsViewModel : ViewModel() {
    private val unreadLive = MutableLiveData<Boolean>()

    fun getUnreadCountLiveData(): LiveData<Boolean> = unreadLive

    /** time is the last read time (seconds) the follow or recommend list stored; a failed request leaves the value alone. */
    fun loadUnreadPosts(time: Int) {
        viewModelScope.launch {
            try {
                val result = ApiService.create().unreadPosts(time, AppConfig.accessToken ?: "")
                if (result.isSuccess) {
                    unreadLive.postValue((result.data?.count ?: 0) > 0)
                }
            } catch (e: Exception) {
            }
        }
    }
}
