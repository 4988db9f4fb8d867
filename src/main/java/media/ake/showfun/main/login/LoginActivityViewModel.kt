/*
 * Holds the requested login page as LiveData, which LoginActivity observes to move its pager.
 */
package media.ake.showfun.main.login

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import media.ake.app.main.login.LoginPage

class LoginActivityViewModel : ViewModel() {

    private val pageState = MutableLiveData<LoginPage>()
    val page: LiveData<LoginPage> = pageState

    fun setPage(page: LoginPage) {
        // The value is set inside viewModelScope, so it is assigned on the main thread.
        viewModelScope.launch {
            pageState.value = page
        }
    }
}
