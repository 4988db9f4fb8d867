/*
 * Keeps the signed-in account in a local database, and init must run first because every data
 * method calls checkInitialized and throws until the database is set. login stores the token in
 * both the database and PrefsUtil, then records a logged-in status. logout clears tokens and users
 * and records logged-out. Each status write posts a notifier to the main thread, which calls every
 * registered listener under the shared lock. The logged-in check reads the stored token, not the
 * status row, and updateAccountInfoByNet fetches the profile in a coroutine, caches it and sets
 * the crash-report user id, or logs out when no token exists.
 */
package media.ake.showfun.manager

import android.app.Application
import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.lifecycle.LiveData
import com.google.firebase.crashlytics.FirebaseCrashlytics
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import common.utils.PrefsUtil
import network.UploadResult as Result
import media.ake.showfun.db.AccountDatabase
import media.ake.showfun.entity.AccountInfoResult
import media.ake.showfun.viewmodel.AccountRepository
import app.shared.core.db.AccountInfo
import app.shared.core.db.TokenEntity
import app.shared.core.db.LoginStatus
import app.base.core.net.NetAccountInfo
import app.common.core.account.AccountListener
import app.base.core.converter.UserInfoConverter

/**
 * 账号信息管理，包含网络请求逻辑等等
 * 主要处理账号登录和登出，以及获取和缓存账号信息
 */
object AccountManager {
    //==========// 数据库实例 //==========//
    private lateinit var dbInstance: AccountDatabase

    //==========// 网络请求实例 //==========//
    private val repositoryLazy = lazy { AccountRepository() }

    //==========// 登录状态变更监听器 //==========//
    private val listeners = mutableListOf<AccountListener>()

    // 通知登录状态变化的Runnable
    private class LoginStatusNotifier(
        private val loggedIn: Boolean
    ) : Runnable {
        // Runs on the main thread via mainHandler; holding lock keeps addListener and
        // removeListener from changing the list while it is iterated.
        override fun run() {
            synchronized(lock) {
                // 同步所有监听器，确保线程安全
                listeners.forEach { it.onLoginStatusChanged(loggedIn) }
            }
        }
    }

    //==========// 监听器集合的线程安全锁 //==========//
    private val lock = Any()

    //==========// 主线程Handler，用于确保监听器通知在UI线程执行 //==========//
    private val mainHandler = Handler(Looper.getMainLooper())


    //==========// 核心方法 //==========//
    /**
     * 获取 AccountRepository 实例
     */
    private fun getRepository(): AccountRepository {
        return repositoryLazy.value
    }

    fun init(application: Application) {
        dbInstance = AccountDatabase.getDatabase(application)
        dbInstance.run {
            // 初始化登录状态
            val tokenDao = this.getAccountTokenDao()
            // A status row is inserted only when none exists, so a stored logged-in state survives
            // restarts.
            val localStatus = tokenDao.getLoginStatus()
            if (localStatus == null) {
                tokenDao.insertLoginStatus(LoginStatus(loggedIn = false))
            }

            // 设置到全局
            PrefsUtil.saveToken(getToken())
        }
    }

    //==========// 数据访问 //==========//

    fun checkInitialized() {
        // Any data method called before init reaches this check and throws, instead of failing on
        // the unset lateinit.
        if (!::dbInstance.isInitialized) {
            throw IllegalStateException("AccountManager not init, dbInstance is null")
        }
    }

    //==========// 登录状态检查 //==========//
    /**
     * 检查用户是否已登录
     */
    fun isLoggedIn(): Boolean {
        val token = AccountManager.getToken()
        // Both a null and an empty token count as logged out; the LoginStatus row is not consulted
        // here.
        return !token.isNullOrEmpty()
    }

    /**
     * 获取登录状态的LiveData
     */
    fun getConfigLiveData(): LiveData<LoginStatus?> {
        checkInitialized()
        return dbInstance.getAccountTokenDao().getLoginStatusLiveData()
    }

    fun getToken(): String? {
        checkInitialized()
        return dbInstance.getAccountExtraDao().getToken()?.token
    }

    /**
     * 设置登录状态
     */
    fun setLoggedIn(loggedIn: Boolean) {
        checkInitialized()
        dbInstance.getAccountTokenDao().insertLoginStatus(LoginStatus(loggedIn = loggedIn))
        // The notifier is queued on the main looper, so setLoggedIn returns before listeners hear
        // of the change.
        mainHandler.post(LoginStatusNotifier(loggedIn))
    }

    fun logout() {
        checkInitialized()
        dbInstance.apply {
            getAccountExtraDao().deleteAllTokens()
            getAccountDao().deleteAll()
            PrefsUtil.saveToken(null)
            setLoggedIn(false)
            // Crash reports switch to the unlogin prefix while keeping the same suffix used for
            // signed-in users in saveUserInfo.
            FirebaseCrashlytics.getInstance().setUserId("unlogin@${PrefsUtil.userIdSuffix}")
        }
    }

    //==========// 监听器管理 //==========//

    /**
     * 添加监听器
     */
    fun addListener(listener: AccountListener) {
        synchronized(lock) {
            // Duplicate adds are ignored, so each listener is called at most once per status
            // change.
            if (!listeners.contains(listener)) {
                listeners.add(listener)
            }
        }
    }

    /**
     * 移除监听器
     */
    fun removeListener(listener: AccountListener) {
        synchronized(lock) {
            if (listeners.contains(listener)) {
                listeners.remove(listener)
            }
        }
    }

    /**
     * 获取本地缓存的用户信息
     */
    fun getUserInfo(): AccountInfo? {
        checkInitialized()
        return dbInstance.getAccountDao().getCurrentUser()
    }

    fun saveUserInfo(userInfo: AccountInfo) {
        checkInitialized()
        dbInstance.getAccountDao().saveUser(userInfo)

        FirebaseCrashlytics.getInstance().setUserId("${userInfo.userId}@${PrefsUtil.userIdSuffix}")
    }

    /**
     * 获取用户信息的LiveData
     */
    fun getUserInfoLiveData(): LiveData<AccountInfo?> {
        checkInitialized()
        return dbInstance.getAccountDao().getCurrentUserLiveData()
    }

    fun login(token: String) {
        Log.e("AccountManager", "token: <redacted>")
        checkInitialized()
        // The token is persisted before the status flips, so isLoggedIn already returns true when
        // listeners run.
        dbInstance.getAccountExtraDao().insertToken(TokenEntity(token = token))
        PrefsUtil.saveToken(token)
        setLoggedIn(true)
    }

    /**
     * 从网络拉取账号信息并缓存，未登录时执行登出
     */
    fun updateAccountInfoByNet(callback: ((isSuccess: Boolean, accountInfo: AccountInfo?) -> Unit)?) {
        // The callback runs on the coroutine's default background dispatcher, not on the main
        // thread.
        GlobalScope.launch {
            if (!isLoggedIn()) {
                // The callback fires before logout clears the stored tokens and users.
                callback?.invoke(false, null)
                logout()
                return@launch
            }

            val result = getRepository().getUserInfo()
            when (result) {
                is Result.Success -> {
                    val accountInfoResult: AccountInfoResult = result.data
                    val accountInfoRsp: NetAccountInfo? = accountInfoResult.personUserInfo
                    // A transport-level success still reports failure when the response flag is
                    // false or personUserInfo is null, and nothing is cached in that case.
                    if (accountInfoResult.isSuccess && accountInfoRsp != null) {
                        val userInfo = UserInfoConverter.convert(accountInfoRsp)
                        saveUserInfo(userInfo)
                        callback?.invoke(true, userInfo)
                    } else {
                        callback?.invoke(false, null)
                    }
                }
                is Result.Error -> {
                    // Network errors leave the cached user info and token untouched and do not log
                    // out.
                    callback?.invoke(false, null)
                    return@launch
                }
            }
        }
    }
}
