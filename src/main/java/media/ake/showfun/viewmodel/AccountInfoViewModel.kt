/*
 * Hands the UI account info and login status LiveData taken from AccountManager, and starts a
 * network refresh whose success flag is posted to loginLiveData.
 */
package media.ake.showfun.viewmodel

import androidx.lifecycle.LiveData

import app.shared.core.db.AccountInfo
import app.shared.core.db.LoginStatus

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import media.ake.showfun.manager.AccountManager

class AccountInfoViewModel : ViewModel() {
    private val loginLiveData = MutableLiveData<Boolean>()

    /**
     * The lookup runs on first access, and later calls return the same LiveData.
     */
    private val accountInfoDelegate = lazy {
        AccountManager.getUserInfoLiveData()
    }
    private val loginStatusDelegate = lazy {
        AccountManager.getConfigLiveData()
    }

    fun getAccountInfo(): LiveData<AccountInfo?> {
        return accountInfoDelegate.value
    }

    fun getLoginStatus(): LiveData<LoginStatus?> {
        return loginStatusDelegate.value
    }

    fun updateAccountInfo() {
        // postValue can be called from any thread, and only the success flag of the result is
        // kept.
        AccountManager.updateAccountInfoByNet { isOk, info ->
            loginLiveData.postValue(isOk)
        }
    }
}
