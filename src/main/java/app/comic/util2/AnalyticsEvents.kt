/*
 * Sends fixed-shape analytics events through a single Firebase Analytics instance. Each method
 * builds a Bundle of one or two parameters and logs it under a standard event name, except the ad
 * impression, which uses a custom name. The instance is created from the application context when
 * the object is first touched, so the application must be available by then.
 */
package app.comic.util2

import android.os.Bundle
import app.context.AppContext
import com.google.firebase.analytics.FirebaseAnalytics

object AnalyticsEvents {

    private val analytics = FirebaseAnalytics.getInstance(AppContext.getApplication())

    /**
     * 登录日志事件
     */
    fun logLogin(method: String) {
        analytics.logEvent(FirebaseAnalytics.Event.LOGIN, Bundle().apply {
            putString(FirebaseAnalytics.Param.METHOD, method)
        })
    }

    /**
     * 注册日志事件
     */
    fun logSignUp(method: String) {
        analytics.logEvent(FirebaseAnalytics.Event.SIGN_UP, Bundle().apply {
            putString(FirebaseAnalytics.Param.METHOD, method)
        })
    }

    /**
     * 搜索日志事件
     */
    fun logSearch(searchTerm: String) {
        analytics.logEvent(FirebaseAnalytics.Event.SEARCH, Bundle().apply {
            putString(FirebaseAnalytics.Param.SEARCH_TERM, searchTerm)
        })
    }

    /**
     * 分享日志事件
     * @param method 分享方式
     * @param itemId 分享内容ID
     */
    @JvmStatic
    fun logShare(method: String, itemId: String) {
        analytics.logEvent(FirebaseAnalytics.Event.SHARE, Bundle().apply {
            putString(FirebaseAnalytics.Param.METHOD, method)
            putString(FirebaseAnalytics.Param.ITEM_ID, itemId)
        })
    }

    /**
     * 虚拟货币获取记录
     */
    @JvmStatic
    fun logEarnVirtualCurrency(
        virtualCurrencyName: String,
        amount: Int
    ) {
        analytics.logEvent(
            FirebaseAnalytics.Event.EARN_VIRTUAL_CURRENCY,
            Bundle().apply {
                putString(FirebaseAnalytics.Param.VIRTUAL_CURRENCY_NAME, virtualCurrencyName)
                // The amount goes in as an Int under the standard value parameter, and no currency
                // parameter is added.
                putInt(FirebaseAnalytics.Param.VALUE, amount)
            }
        )
    }

    /**
     * 广告展示记录
     */
    @JvmStatic
    fun logAdImpression() {
        analytics.logEvent(
            "ad_impression",
            Bundle().apply {
                // The platform parameter is the fixed value all, so the event carries no
                // per-network detail.
                putString("ad_platform", "all")
            }
        )
    }

    /**
     * 消费虚拟货币记录
     */
    @JvmStatic
    fun logSpendVirtualCurrency(
        virtualCurrencyName: String,
        amount: Int
    ) {
        analytics.logEvent(
            FirebaseAnalytics.Event.SPEND_VIRTUAL_CURRENCY,
            Bundle().apply {
                putString(FirebaseAnalytics.Param.VIRTUAL_CURRENCY_NAME, virtualCurrencyName)
                // Same keys as the earn event, under the spend event name.
                putInt(FirebaseAnalytics.Param.VALUE, amount)
            }
        )
    }
}
