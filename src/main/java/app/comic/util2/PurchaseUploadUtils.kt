/*
 * Reports a completed in-app purchase to Facebook app events and the share tracker once per order.
 * uploadPurchase parses the purchase JSON, skips orders already in the purchase table, prunes old
 * rows at most once a day and then asks the billing manager for product details. The callback logs
 * one event per detail and records the order id last. A preference holds the last prune time in
 * seconds.
 */
package app.comic.util2

import android.content.Context
import android.os.Bundle
import app.account2.UserSession
import app.analytics.ShareTrackerHub
import app.billing2.BillingManager
import app.context.AppContext
import app.context.getPackageName

import app.storage.Preferences
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.ProductDetails
import com.facebook.appevents.AppEventsLogger
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.sysato.comic.db.Purchase.PurchaseDao
import org.json.JSONException
import java.math.BigDecimal
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Currency
import java.util.Locale

abstract class PurchaseUploadUtils {


    companion object {
        /**
         * 上次删除支付历史记录的时间（秒）。uploadPurchase 每天最多删除一次超过12个月的记录
         */
        private fun getDeletePurchaseHistoryTime(): Long {
            // The value is zero when it was never set, so the first upload prunes.
            return Preferences.getLong("delete_purchase_history_time", 0L)
        }


        private fun setDeletePurchaseHistoryTime(time: Long) {
            Preferences.putLong("delete_purchase_history_time", time)
        }

        fun uploadPurchase(context: Context, purchaseOriginJson: String, manager: BillingManager) {
            //获取商品信息
            if (purchaseOriginJson.isEmpty()) {
                // An empty payload is ignored and nothing is logged.
                return
            }

            val purchase: Purchase
            try {
                // Only the JSON is parsed, with an empty signature; malformed JSON is logged to
                // Crashlytics together with the raw payload and then dropped.
                purchase = Purchase(purchaseOriginJson, "")
            } catch (e: JSONException) {
                FirebaseCrashlytics.getInstance().log("PurchaseUploadUtils logPurchase Error, purchaseOriginJson: $purchaseOriginJson")
                FirebaseCrashlytics.getInstance().recordException(e)
                return
            }
            //检查是否已上报过
            val result = PurchaseDao.getInstance().exists(purchase.orderId)
            // The order id prevents double logging. It is stored only at the end of logIapPurchase.
            if (result) {
                //已经插入过，不需要再次上报
                return
            }
            // Seconds, to match the stored prune time.
            val currentTime = System.currentTimeMillis() / 1000
            //每天最多清理一次12个月以前的记录
            if (currentTime - getDeletePurchaseHistoryTime() > 24 * 3600) {
                // The cutoff is 24*3600*30*12 = 31,104,000 seconds, which is 360 days before now.
                PurchaseDao.getInstance().deleteBefore(currentTime - 24 * 3600 * 30 * 12)
                setDeletePurchaseHistoryTime(currentTime)
            }
            val skuIdList = ArrayList<String>()
            skuIdList.addAll(purchase.products)

            // Logging and recording the order id both happen in this callback, after the query
            // returns.
            manager.querySkuDetails(skuIdList, "inapp") {
                skuDetails: List<ProductDetails>? -> logPurchaseItems(purchase, context, skuDetails)
            }
        }

        private fun logPurchaseItems(purchase: Purchase, context: Context, skuDetails: List<ProductDetails>?) {
            // With no details nothing is logged and the order id is not stored, so a later upload
            // of the same purchase is tried again.
            if (skuDetails.isNullOrEmpty()) {
                return
            }
            for ((x, skuDetail) in skuDetails.withIndex()) {
                // Details are matched to the purchase's products by position.
                logIapPurchase(purchase.products[x], skuDetail, purchase, context)
            }
        }

        private fun logIapPurchase(sku: String,
                                   skuDetail: ProductDetails,
                                   purchase: Purchase,
                                   context: Context) {
            // Facebook purchase parameters, all stored as strings; missing offer data becomes 0 or
            // the text null.
            val params = Bundle(12)
            params.putCharSequence("fb_iap_product_id", sku)
            params.putCharSequence("fb_iap_purchase_time", purchase.purchaseTime.toString())
            params.putCharSequence("fb_iap_purchase_token", purchase.purchaseToken)
            params.putCharSequence("fb_iap_package_name", AppContext.getPackageName())
            params.putCharSequence("fb_iap_subs_auto_renewing", purchase.isAutoRenewing.toString())
            params.putCharSequence("fb_iap_product_type", skuDetail.productType)
            params.putCharSequence("fb_iap_product_title", skuDetail.title)
            params.putCharSequence("fb_iap_product_description", skuDetail.description)
            params.putCharSequence("fb_intro_price_amount_micros", (skuDetail.oneTimePurchaseOfferDetails?.priceAmountMicros ?: 0L).toString())
            params.putCharSequence("fb_intro_price_cycles", (skuDetail.oneTimePurchaseOfferDetails?.priceCurrencyCode).toString())
            // Converts micros to currency units, for example 1990000 micros becomes 1.99.
            val purchaseAmount = BigDecimal((skuDetail.oneTimePurchaseOfferDetails?.priceAmountMicros ?: 0L) / 1000000.0)
            // Currency.getInstance throws IllegalArgumentException for an unknown code. "USD" is
            // used only when there is no one-time offer.
            val currency = skuDetail.oneTimePurchaseOfferDetails?.priceCurrencyCode?:"USD"
            val currencyId = Currency.getInstance(currency)
            AppEventsLogger.newLogger(context).logPurchase(purchaseAmount, currencyId, params)
            // Products whose id contains vip are typed vip, and all others are typed rice.
            var type = "rice"
            if (sku.contains("vip")) {
                type = "vip"
            }
            try {
                // Formats to two decimals with a US decimal point and parses the result back; for
                // example, 2 becomes 2.00 and then 2.0 as a Double.
                val money =
                    DecimalFormat("#.00", DecimalFormatSymbols.getInstance(Locale.US))
                        .format(purchaseAmount.toString().toDouble()).toDouble()
                ShareTrackerHub.notifyPurchase(
                    context, sku, type, money, currencyId.toString(),
                    UserSession.getInstance().userId,
                    purchase.orderId,
                    purchase.purchaseTime, purchase.isAutoRenewing
                )
            } catch (e: NumberFormatException) {
            }
            // With several products this runs once per detail.
            PurchaseDao.getInstance().insert(purchase.orderId)
        }
    }
}
