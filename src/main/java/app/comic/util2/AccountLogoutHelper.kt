/*
 * Logs the user out by asking the router for the account service under a fixed tag; if no service
 * is found, nothing happens.
 */
package app.comic.util2

import android.content.Context
import app.account.AccountLogoutListener
import app.router.RouterFacade

/**
 *  * 轻量的账户登出封装：
 *  * 通过路由获取账户信息服务并调用其 logout(context)。
 *  
 */
object AccountLogoutHelper {
    @JvmStatic
    fun logout(context: Context) {
        val svc = RouterFacade.getService(
            AccountLogoutListener::class.java,
            "account_info_manager_service"
        )
        svc?.logout(context)
    }
}
