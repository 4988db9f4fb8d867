/*
 * Reconciles unfinished billing-library purchases with the server for a signed-in user. The first
 * checkNotFinishedOrder call only builds a BillingManager, and later calls ask that same manager
 * to queryPurchases. Each loaded purchase is sent as a subscription order or a one-time order. An
 * EarnCurrencyResult reply goes to onPostPurchaseResult, which logs earned currency and may
 * consume and upload the purchase. endConnection drops the manager, so the next check builds a
 * fresh one.
 */
package app.billing

import android.app.Activity
import android.os.Bundle
import android.text.TextUtils
import app.account2.UserSession
import app.billing2.BillingManager
import app.comic.util2.AnalyticsEvents
import app.comic.util2.PurchaseUploadUtils
import app.context.AppContext
import app.home.model.EarnCurrencyResult
import com.android.billingclient.api.Purchase
import com.bravovio.web.WebResponse

class PurchaseChecker : BillingListener {
    private var mBillingManager: BillingManager? = null

    /**
     * Logging and consuming use separate tests. Currency is logged only on success with a non-null
     * name. Consume and upload also run for status "error" with errorCode -2002, since && binds
     * tighter than ||.
     */
    private fun onPostPurchaseResult(
        data: EarnCurrencyResult,
        params: Bundle?
    ) {
        if (data.isSuccess) {
            val earnVirtualCurrency = data.earnVirtualCurrency
            if (earnVirtualCurrency != null) {
                val virtualCurrencyName = earnVirtualCurrency.virtualCurrencyName
                if (virtualCurrencyName != null) {
                    AnalyticsEvents.logEarnVirtualCurrency(
                        virtualCurrencyName,
                        earnVirtualCurrency.value
                    )
                }
            }
        }
        if (data.isSuccess || "error" == data.status && data.errorCode == -2002) {
            val shouldConsume = params?.getString("pay_purchase", null)
            val originData = params?.getString("pay_origin_json", "") ?: ""
            // With null params the state defaults to 1, which is PURCHASED in the billing library.
            // A missing bundle is therefore treated as not pending and still reaches the upload.
            val state = params?.getInt("state", 1) ?: 1
            if (state != Purchase.PurchaseState.PENDING) {
                // Consuming needs a non-empty token, but the upload below runs whenever a manager
                // exists, even without a token. After endConnection both steps are skipped.
                if (!TextUtils.isEmpty(shouldConsume)) {
                    mBillingManager?.consumePurchase(shouldConsume!!)
                }
                // 上报订单详情
                mBillingManager?.let { PurchaseUploadUtils.uploadPurchase(AppContext.getApplication(), originData, it) }
            }
        }
    }

    override fun checkNotFinishedOrder(activity: Activity) {
        // 如果用户内部还没登录，所有订单查询都不查了
        if (!UserSession.hasAccessToken()) {
            return
        }
        // Only the first call constructs the manager, and this branch makes no queryPurchases call
        // itself.
        if (mBillingManager == null) {
            mBillingManager = BillingManager(object : BillingManager.BillingListener {
                override fun onServiceReady() {
                }

                override fun onItemUnavailable() {
                }

                override fun onConsumed(token: String, responseCode: Int) {
                }

                override fun onPurchasesLoaded(purchases: MutableList<Purchase>?, isExplicitRequest: Boolean) {
                    // A null or empty list ends the callback without any server request.
                    if (purchases.isNullOrEmpty()) return
                    for (purchase in purchases) {
                        // When the purchase auto-renews the purchase goes to sendSubsOrderWithListener,
                        // otherwise to sendPurchaseOrderWithListener; both pass EarnCurrencyResult
                        // data to onPostPurchaseResult.
                        if(purchase.isAutoRenewing) {
                            val order = PaymentUtils.buildHistoryOrder(purchase)
                            PurchaseOrderRequests.sendSubsOrderWithListener(purchase, order) { response: WebResponse ->
                                val result = response.data
                                // Replies whose data is not an EarnCurrencyResult are dropped, and
                                // the purchase is neither consumed nor uploaded.
                                if (result is EarnCurrencyResult) {
                                    onPostPurchaseResult(result, response.params)
                                }
                            }
                        } else {
                            val order = PaymentUtils.buildHistoryOrder(purchase)
                            PurchaseOrderRequests.sendPurchaseOrderWithListener(purchase, order) { response: WebResponse ->
                                val result = response.data
                                if (result is EarnCurrencyResult) {
                                    onPostPurchaseResult(result, response.params)
                                }
                            }
                        }
                    }
                }

            })
        } else {
            mBillingManager?.queryPurchases()
        }
    }

    /**
     * Nulling the field makes the next checkNotFinishedOrder build a new manager. Replies still in
     * flight then skip consume and upload.
     */
    override fun endConnection() {
        mBillingManager?.endConnection()
        mBillingManager = null
    }
}
