/*
 * Runs an email and password login through LoginRepository in the ViewModel's coroutine scope and
 * exposes the outcome as LiveData, so a screen observes result instead of calling the network
 * itself.
 */
package media.ake.showfun.main.login.fragment.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import network.UploadResult as Result
import kotlinx.coroutines.launch
import media.ake.showfun.main.login.fragment.entity.LoginResult
import media.ake.showfun.util.exhaustive

class LoginAccountViewModel : ViewModel() {
    private val repository = LoginRepository()

    private val liveResult = MutableLiveData<LoginResult?>()
    val result: LiveData<LoginResult?> = liveResult

    fun login(userEmail: String, password: String) {
        // viewModelScope cancels the request when the ViewModel is cleared, and it runs on the
        // main thread, which is why assigning value directly is allowed here.
        viewModelScope.launch {
            // A failed request publishes null
            when (val response = repository.login(userEmail, password)) {
                is Result.Success -> {
                    liveResult.value = response.data
                }
                is Result.Error -> {
                    liveResult.value = null
                }
            }.exhaustive
        }
    }
}
