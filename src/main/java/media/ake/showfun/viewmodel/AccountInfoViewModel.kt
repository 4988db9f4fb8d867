package media.ake.showfun.viewmodel

import androidx.lifecycle.LiveData

import app.core.data.account.AccountInfo
import app.core.data.account.LoginStatus

import e.o.e0
import e.o.w

import media.ake.showfun.manager.AccountManager

class AccountInfoViewModel : e0() {
    private val loginLiveData = w<Boolean>()

    /**
     * The manager's LiveData is looked up on first access, and the same instance is returned after
     * that.
     */
    private val accountInfoDelegate = lazy {
        AccountManager.userInfoLiveData
    }
    private val loginStatusDelegate = lazy {
        AccountManager.configLiveData
    }

    fun getAccountInfo(): LiveData<AccountInfo> {
        return accountInfoDelegate.value
    }

    fun getLoginStatus(): LiveData<LoginStatus> {
        return loginStatusDelegate.value
    }

    fun updateAccountInfo() {
        // Only the success flag goes into loginLiveData.
        AccountManager.updateAccountInfoByNet { isOk, info ->
            loginLiveData.m(isOk)
        }
    }
}
