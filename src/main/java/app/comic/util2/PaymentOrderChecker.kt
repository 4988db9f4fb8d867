/*
 * Limits pending-order checks through the router's billing service to one per 10 seconds, keeping
 * the last check time in state shared with the reset.
 */
package app.comic.util2

import android.app.Activity
import app.billing.BillingListener
import app.router.RouterFacade

/**
 *  * 工具类：通过路由获取支付服务，检查未完成的订单或结束支付连接。
 *  
 */
object PaymentOrderChecker {
    private var lastCheckTime = 0L

    /**
     * 检查支付中的订单
     * @param activity 当前Activity
     */
    fun checkPendingOrders(activity: Activity) {
        // 避免频繁检查，10秒内只检查一次
        if (System.currentTimeMillis() - lastCheckTime > 10000) {
            // The time is recorded before the lookup, so a missing service still starts a new
            // 10-second window.
            lastCheckTime = System.currentTimeMillis()
            RouterFacade.getService(BillingListener::class.java, "router_payment_service")?.checkNotFinishedOrder(activity)
        }
    }

    /**
     * 重置支付检查状态并结束支付连接
     */
    fun resetPaymentCheck() {
        // Zero lets the next checkPendingOrders call through at once.
        lastCheckTime = 0
        RouterFacade.getService(BillingListener::class.java, "router_payment_service")?.endConnection()
    }
}
