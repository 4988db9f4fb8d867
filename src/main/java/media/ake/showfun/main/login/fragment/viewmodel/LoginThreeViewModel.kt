/*
 * Runs Facebook or Google sign-in through this view model's own LoginRepository and publishes the
 * outcome on one shared LiveData. Each login method launches a coroutine in viewModelScope, which
 * is cancelled when the view model is cleared, then maps the repository's UploadResult: Success
 * posts its data and Error posts null. Both providers write the same result, so observers see only
 * the latest attempt.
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

class LoginThreeViewModel : ViewModel() {

    private val repository = LoginRepository()
    private val mutableResult = MutableLiveData<LoginResult>()
    val result: LiveData<LoginResult> = mutableResult

    fun loginFacebook(
        facebookId: String?, nickname: String?, imageUrl: String?,
        accessToken: String?, expireAt: Long?
    ) {
        viewModelScope.launch {
            when (val res = repository.loginFacebook(facebookId, nickname, imageUrl, accessToken, expireAt)) {
                is Result.Success -> {
                    mutableResult.value = res.data
                }
                is Result.Error -> {
                    // Null is the only failure signal, and the error carried in res is dropped.
                    mutableResult.value = null
                }
            }.exhaustive
        }
    }

    fun loginGoogle(
        email: String?, googleId: String?, name: String?,
        imageUrl: String?, accessToken: String?
    ) {
        viewModelScope.launch {
            when (val res = repository.loginGoogle(email, googleId, name, imageUrl, accessToken)) {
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
