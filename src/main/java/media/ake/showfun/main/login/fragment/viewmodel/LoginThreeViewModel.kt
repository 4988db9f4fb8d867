package media.ake.showfun.main.login.fragment.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import network.UploadResult as Result
import kotlinx.coroutines.launch
import media.ake.showfun.main.login.fragment.entity.LoginResult
import media.ake.showfun.util.exhaustive

/**
 * Both providers share one LiveData, so observers cannot tell which login produced a value.
 */
class LoginThreeViewModel : ViewModel() {

    private val repository = LoginRepository()
    private val mutableResult = MutableLiveData<LoginResult>()
    val result: LiveData<LoginResult> = mutableResult

    fun loginFacebook(
        email: String?, name: String?, userId: String?,
        token: String?, expires: Long?
    ) {
        // viewModelScope runs on the main thread, where setting value is required, and cancels on
        // clear.
        viewModelScope.launch {
            when (val res = repository.loginFacebook(email, name, userId, token, expires)) {
                is Result.Success -> {
                    mutableResult.value = res.data
                }
                is Result.Error -> {
                    // Null marks failure, so observers must check for it despite the non-null type
                    // argument.
                    mutableResult.value = null
                }
            }.exhaustive
        }
    }

    fun loginGoogle(
        email: String?, name: String?, token: String?,
        photoSize: String?, photoToken: String?
    ) {
        viewModelScope.launch {
            when (val res = repository.loginGoogle(email, name, token, photoSize, photoToken)) {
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
