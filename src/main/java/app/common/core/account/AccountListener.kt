package app.common.core.account

/**
 * Told on the main thread when the ShowFun account logs in or out.
 */
interface AccountListener {
    fun onLoginStatusChanged(isLogin: Boolean)
}
