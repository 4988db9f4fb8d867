/*
 * Registers an account by email and password and publishes the repository's answer. register
 * launches a coroutine in viewModelScope; Success posts the returned data, and Error posts null.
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

class RegisterViewModel : ViewModel() {

    private val repository = LoginRepository()
    /**
     * The nullable type lets a failed registration be stored as null, so observers must treat null
     * as failure.
     */
    private val mutableResult = MutableLiveData<LoginResult?>()
    val result: LiveData<LoginResult?> = mutableResult

    fun register(user_email: String, password: String) {
        viewModelScope.launch {
            when (val res = repository.register(user_email, password)) {
                is Result.Success -> {
                    mutableResult.value = res.data
                }
                is Result.Error -> {
                    mutableResult.value = null
                }
            }.exhaustive
        }
    }
}
