package com.sysato.comic.payment

import android.content.Intent
import android.net.Uri
import android.net.http.SslError
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.webkit.SslErrorHandler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import androidx.lifecycle.lifecycleScope
import app.account2.UserSession
import app.activity.BaseToolbarActivity
import app.analytics.ShareTrackerHub
import app.billing.OrderQueryRequest
import app.billing.PayLauncher
import app.billing.PaymentUtils
import app.billing.PurchaseOrderRequests
import app.billing2.BillingManager
import app.comic.util2.AnalyticsEvents
import app.comic.util2.Logger
import app.comic.util2.PaymentOrderChecker
import app.comic.util2.PurchaseUploadUtils
import app.comic.util2.SpmReporter
import callback.ResponseCallback
import org.greenrobot.eventbus.Subscribe
import app.home.model.EarnCurrencyResult
import app.home.model.ShopItemResult
import app.nav.MatchedRoute
import app.nav.UriRequest
import app.router.RouterFacade
import app.router2.CallbackResponse
import com.sysato.comic.page.lifecycle.PageObserver
import app.user.UserPrefs
import app.util.ListMapper
import com.alibaba.fastjson.JSON
import api.ApiUrls
import api.RequestCodes
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.blankj.utilcode.util.ToastUtils
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.sysato.comic.payment.gp.R
import com.sysato.comic.payment.model.Payments
import com.bravovio.web.HttpRequest
import com.bravovio.web.ServiceError
import com.bravovio.webview.QxWebClient
import com.bravovio.webview.QxWebView
import extras.PageSource
import kotlin.coroutines.resume
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import org.greenrobot.eventbus.ThreadMode

class PayGoogleActivity : BaseToolbarActivity(), BillingManager.BillingListener, PageSource {

    /**
     * Page-source extras for tracking. from_spmid is always copied, even when null, while
     * from_web_activity_id is copied only when it is non-empty.
     */
    override fun getExtras(): Bundle {
        val m = Bundle()
        m.putString("from_spmid", intent.getStringExtra("from_spmid"))
        if (!TextUtils.isEmpty(intent.getStringExtra("from_web_activity_id"))) {
            m.putString("from_web_activity_id", intent.getStringExtra("from_web_activity_id"))
        }
        return m
    }

    override fun getSpmId(): String {
        return SpmReporter.buildMainSpm("recharge.0.0")
    }

    override fun enable(): Boolean {
        return true
    }

    /**
     * The view fields are assigned in onCreate. Callbacks that can run before or after that check
     * isInitialized first.
     */
    private lateinit var container: FrameLayout

    private lateinit var webView: QxWebView

    private lateinit var loadingView: View

    private lateinit var errorView: View


    /**
     * Created in onCreate with this activity as its listener, and its connection is ended in
     * onDestroy.
     */
    private lateinit var presenter: BillingManager

    private lateinit var responseCallback: ResponseCallback

    /**
     * If the intent carries no user_token, readIntentExtras closes the page.
     */
    private var userToken: String? = null

    /**
     * Set to true only in onConsumed. finishWithResult reports it both in the result intent and as
     * status 1/0.
     */
    private var hasPaid = false

    private var webViewUrl: String? = null

    private var rechargeType = -1

    /**
     * Maps an item id used by the web page to the shop id that billing uses. Purchases and product
     * queries look ids up here, so an id that is not listed resolves to null.
     */
    private val itemToShopMap = HashMap<String?, String?>()

    /**
     * Reverse of itemToShopMap, so product details built from shop ids can be reported back to the
     * page under its own item ids.
     */
    private val shopToItemMap = HashMap<String?, String?>()

    private val webViewClient: WebViewClient = object : WebViewClient() {
        override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
            super.onReceivedError(view, request, error)
            // Only a failed main-frame load switches to the error view. Failed sub-resources such
            // as images are ignored.
            if (!request.isForMainFrame) return
            loadingView.visibility = View.GONE
            errorView.visibility = View.VISIBLE
            webView.visibility = View.INVISIBLE
            errorView.setOnClickListener { onLoadErrorRetry(this@PayGoogleActivity, it) }
        }

        // The dialog tells of the certificate error; either choice cancels the load.
        override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
            PaymentUtils.showSslErrorDialog(view, this@PayGoogleActivity, handler)
        }

        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            val uri = Uri.parse(url)
            if ("truecolor" == uri.scheme) {
                val host = uri.host
                val path = uri.path
                // dropLastWhile removes trailing empty segments, so "/i9/" still yields two
                // entries.
                val paths = path!!.split("/".toRegex()).dropLastWhile { it.isEmpty() }
                        .toTypedArray()
                val srcId = if (paths.size > 1) paths[1] else null
                if ("payment" == host) {
                    if ("subscription" == srcId) {
                        if (paths.size > 2) {
                            val shopId = paths[2]
                            startPurchase(shopId, "subs")
                        }
                    } else {
                        startPurchase(srcId, "inapp")
                    }
                    return true
                }
            } else {
                // Other URLs are reported and then offered to the router. If the router handles
                // one, meaning a CallbackResponse or a non-fallback MatchedRoute, it opens in a
                // new pay page and the WebView does not load it.
                val eventExtra = Bundle()
                eventExtra.putString("url", url)
                SpmReporter.reportEvent("recharge.action.0", eventExtra)
                try {
                    val response = RouterFacade.resolve(UriRequest(this@PayGoogleActivity, url))
                    if (response != null && response.isSuccess()) {
                        if (response is CallbackResponse) {
                            // Links whose from_page_type is "activity" get the activity spm and
                            // one more activity event. All other links use the recharge spm.
                            if (isFromActivityPage(url)) {
                                PayLauncher.openPayPageWithSpmid(applicationContext, url, SpmReporter.buildMainSpm("activity.0.0"))
                                SpmReporter.reportEvent("activity.0.0", eventExtra)
                            } else {
                                PayLauncher.openPayPageWithSpmid(applicationContext, url, SpmReporter.buildMainSpm("recharge.action.0"))
                            }
                            return true
                        } else if (response is MatchedRoute) {
                            if (!response.isFallback()) {
                                if (isFromActivityPage(url)) {
                                    PayLauncher.openPayPageWithSpmid(applicationContext, url, SpmReporter.buildMainSpm("activity.0.0"))
                                    SpmReporter.reportEvent("activity.0.0", eventExtra)
                                } else {
                                    PayLauncher.openPayPageWithSpmid(applicationContext, url, SpmReporter.buildMainSpm("recharge.action.0"))
                                }
                                return true
                            }
                        }
                    }
                } catch (t: Exception) {
                    FirebaseCrashlytics.getInstance().log("exception from PayGoogle router URI = \$url")
                    FirebaseCrashlytics.getInstance().recordException(t)
                }
            }
            return super.shouldOverrideUrlLoading(view, url)
        }

        // Reloads the normalized webViewUrl from readIntentExtras. Restoring the page's visibility
        // is left to onPageLoaded.
        private fun onLoadErrorRetry(activity: PayGoogleActivity, v: View) {
            activity.loadingView.visibility = View.VISIBLE
            activity.errorView.visibility = View.GONE
            activity.webView.visibility = View.INVISIBLE
            activity.webView.loadUrl(activity.webViewUrl)
        }
    }

    private val qxWebClient: QxWebClient = PayWebBridge()

    /**
     * Uri.getQueryParameter throws on non-hierarchical URIs such as mailto:, and that case lands
     * in the catch and returns false.
     */
    private fun isFromActivityPage(webUrl: String): Boolean {
        return try {
            val u = Uri.parse(webUrl)
            "activity" == u.getQueryParameter("from_page_type")
        } catch (t: Exception) {
            false
        }
    }

    /**
     * Consumes the purchase token sent back under "pay_purchase" when it is non-empty.
     * BillingManager reports the outcome through onConsumed.
     */
    private fun applyPurchaseExtras(result: EarnCurrencyResult) {
        val resultParams = result.params
        if (resultParams != null) {
            val purchaseToken = resultParams.getString("pay_purchase", null)
            if (!TextUtils.isEmpty(purchaseToken)) {
                presenter.consumePurchase(purchaseToken!!)
            }
        }
    }

    /**
     * webViewUrl is normalized through HttpRequest even when the intent has no extras. In that
     * case a null URL is passed in.
     */
    private fun readIntentExtras() {
        intent?.let { intent ->
            if (intent.extras != null) {
                userToken = intent.getStringExtra("user_token")
                webViewUrl = intent.getStringExtra("web_view_url")
                try {
                    // A missing or non-numeric type extra keeps rechargeType at -1.
                    rechargeType = intent.getStringExtra("type")?.toInt() ?: -1
                } catch (ignore: NumberFormatException) {
                }
                // source defaults to "source_unknown" when the extra is absent.
                ShareTrackerHub.notifyInvite(this, intent.extras!!.getString("source", "source_unknown"))
            }
        }
        webViewUrl = HttpRequest.create(webViewUrl).getUriStr()

        // closeWithAnimation does not stop onCreate, so the views and billing are still set up
        // after it.
        if (userToken == null) {
            closeWithAnimation()
        }
    }

    /**
     * skuId is the page's item id and is translated to a shop id here. An unknown id launches the
     * flow with a null id.
     */
    private fun startPurchase(skuId: String?, skuType: String?) {
        presenter.launchPurchaseFlow(this, skuType, itemToShopMap[skuId])
    }

    /**
     * 上传结果
     *
     * @param orderData 订单数据
     */
    private fun processOrder(orderData: String) {
        // The raw purchase JSON and the presenter are handed to PurchaseUploadUtils together.
        PurchaseUploadUtils.uploadPurchase(this, orderData, presenter)
    }

    /**
     * Back is handled on key-down. The result is set before closing, which is the same order used
     * by leavePage and the home menu item.
     */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        if (event.action == KeyEvent.ACTION_DOWN) {
            if (event.keyCode == KeyEvent.KEYCODE_BACK) {
                finishWithResult()
                closeWithAnimation()
                return true
            }
        }
        return super.dispatchKeyEvent(event)
    }

    /**
     * Called by BillingManager after a consume. It shows the success toast and sets hasPaid.
     */
    override fun onConsumed(purchaseToken: String, code: Int) {
        ToastUtils.showShort(getString(R.string.pay_success))
        hasPaid = true
    }

    /**
     * Replaces the page with the fallback URL. This is skipped if onCreate has not assigned the
     * WebView yet.
     */
    override fun onItemUnavailable() {
        if (this::webView.isInitialized) {
            webView.loadUrl(HttpRequest.create(ApiUrls.fallbackUrl).getUriStr())
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The layout must be inflated before the findViewById calls. readIntentExtras must run
        // before any load, because it normalizes webViewUrl.
        setContentView(R.layout.activity_pay_google)

        readIntentExtras()

        container = findViewById(R.id.web_container)
        loadingView = findViewById(R.id.loading_view)
        errorView = findViewById(R.id.error_view)
        webView = findViewById(R.id.web_view)
        webView.setQxWebClient(qxWebClient)
        webView.setWebViewClient(webViewClient)
        webView.settings.javaScriptEnabled = true
        webView.settings.useWideViewPort = true

        responseCallback = ResponseCallback()
        // The guard keeps this activity from being registered twice. The matching unregister
        // happens in onDestroy.
        if (!responseCallback.isRegistered(this)) {
            responseCallback.register(this)
        }

        // The checker is reset before BillingManager is created and before order status is
        // requested.
        PaymentOrderChecker.resetPaymentCheck()
        presenter = BillingManager(this)

        OrderQueryRequest.requestOrderStatus(responseCallback)

        // Add the Stats observer.
        val pageStatObserver = PageObserver(this, "46")
        lifecycle.addObserver(pageStatObserver)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_pay_google, menu)
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * The WebView is detached from its container before its children are removed and it is
     * destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()

        if (this::webView.isInitialized) {
            container.removeView(webView)
            webView.removeAllViews()
            webView.destroyWebView()
        }

        responseCallback?.unregister(this)

        if (this::presenter.isInitialized) {
            presenter.endConnection()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Opens the purchase URL in a new pay page with an empty spm id.
            R.id.menu_purchase -> {
                PayLauncher.openPayPageWithSpmid(applicationContext, ApiUrls.getPurchaseUrl(), "")
                return true
            }
            android.R.id.home -> {
                finishWithResult()
                closeWithAnimation()
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    /**
     * On "success" both maps are rebuilt from scratch, with the last entry winning for a repeated
     * id, and only then is the page loaded. Example: data [{itemId "a", shopId "s"}] gives
     * itemToShopMap {a=s} and shopToItemMap {s=a}. Any other status leaves the maps and the page
     * unchanged.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPaymentItemsEvent(result: ShopItemResult) {
        if ("success" == result.status) {
            itemToShopMap.clear()
            shopToItemMap.clear()
            if (result.data != null) {
                for (item in result.data!!) {
                    itemToShopMap[item.itemId] = item.shopId
                    shopToItemMap[item.shopId] = item.itemId
                }
            }
            webView.loadUrl(webViewUrl)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPostEvent(result: EarnCurrencyResult) {

        // Only purchase-verification results are handled. Every other service code is ignored.
        if (RequestCodes.VERIFY_PURCHASE != result.serviceCode) {
            return
        }

        if (result.isSuccess) {
            result.params?.let { params ->
                val isAutoSubs = params.getBoolean("is_auto_subs", false)
                // Bundle.getString with a default returns "" when the key is missing or holds
                // null, so the !! in processOrder does not throw.
                val orderData = result.params!!.getString("pay_origin_json", "")

                val state = result.params!!.getInt("state", 1)
                // state 2 only shows the pending toast, with no consume or upload. A missing state
                // counts as 1.
                if (state == 2) {
                    ToastUtils.showShort(getString(R.string.pay_pending))
                } else {
                    // Subscriptions skip consuming and the currency event, but their order is
                    // still uploaded.
                    if (!isAutoSubs) {
                        applyPurchaseExtras(result)
                        result.earnVirtualCurrency?.let { virtualCurrency ->
                            virtualCurrency.virtualCurrencyName?.let {
                                AnalyticsEvents.logEarnVirtualCurrency(it, virtualCurrency.value)
                            }
                        }
                    }
                    processOrder(orderData!!)
                }
            }
        } else if ("error" == result.status && -2002 == result.errorCode) {
            applyPurchaseExtras(result)
            result.params?.let { params ->
                val orderData = params.getString("pay_origin_json", "")
                processOrder(orderData!!)
            }
        } else {
            // Any other outcome queries purchases again 60000 ms, one minute, later.
            handler.postDelayed({
                // 付款得到非成功回调时，延迟一分钟后再查询一次订单
                requeryPayState(this)
            }, 60000L)
        }
    }

    private fun requeryPayState(activity: PayGoogleActivity) {
        // Asks BillingManager for purchases again. onPurchasesLoaded is the listener method that
        // receives the purchase lists.
        activity.presenter.queryPurchases()
    }

    /**
     * A verification failure only shows a toast. A PURCHASE_ITEMS failure shows the error view
     * with a retry. Other codes are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRequestError(error: ServiceError) {
        if (RequestCodes.VERIFY_PURCHASE == error.code) {
            ToastUtils.showShort(getString(R.string.pay_request_failed))
        } else if (RequestCodes.PURCHASE_ITEMS == error.code) {
            loadingView.visibility = View.GONE
            errorView.visibility = View.VISIBLE
            errorView.setOnClickListener { onRequestErrorRetry(this, it) }
        }
    }

    private fun onRequestErrorRetry(activity: PayGoogleActivity, v: View) {
        activity.loadingView.visibility = View.VISIBLE
        activity.errorView.visibility = View.GONE
        // A failed PURCHASE_ITEMS request is retried by issuing the order status request again, the
        // same call made in onCreate.
        OrderQueryRequest.requestOrderStatus(activity.responseCallback)
    }

    override fun onServiceReady() {}
    /**
     * Re-uploads purchases found by the query. A non-renewing purchase whose first product id
     * contains "auto", such as "vip_auto_m", is skipped. Any other one shows the pending-order
     * toast and is sent as a purchase order.
     */
    override fun onPurchasesLoaded(purchases: MutableList<Purchase>, result401: Boolean) {

        if (purchases.isNotEmpty()) {
            for (purchase in purchases) {
                // Auto-renewing purchases are sent with sendSubsOrder; all others go through
                // sendPurchaseOrder.
                if (purchase.isAutoRenewing) {
                    PurchaseOrderRequests.sendSubsOrder(purchase,
                            PaymentUtils.buildHistoryOrder(purchase),
                            responseCallback)
                } else {
                    val sku = purchase.products[0]

                    if (sku.contains("auto")) {
                        continue
                    }

                    ToastUtils.showShort(getString(R.string.upload_pending_order))
                    PurchaseOrderRequests.sendPurchaseOrder(purchase,
                            PaymentUtils.buildHistoryOrder(purchase),
                            responseCallback)
                }
            }
        }
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onStop() {
        super.onStop()
    }

    /**
     * Receives callbacks from the web page through QxWebView. getToken returns the current
     * session's access token, not the intent's user_token.
     */
    inner class PayWebBridge : QxWebClient() {
        override fun getToken(): String {
            return UserSession.getInstance().accessToken
        }

        override fun popupKeyboard(defaultHint: String, btnHint: String, isRefinedLogin: Boolean) {
        }

        override fun interceptClose(confirmMessage: String?): Boolean {
            return false
        }

        /**
         * fromType is not used. The page is closed with a result, the same as pressing back.
         */
        fun onLeave(fromType: Int) {
            leavePage()
        }

        fun onShowAd(adMode: Int) {}
        /**
         * Finishes directly without finishWithResult, so this path sets no result and reports no
         * status event.
         */
        override fun onWindowClosed() {
            finish()
        }

        override fun onTitleReceived(title: String) {
            setTitle(title)
        }

        /**
         * Shows the error view when the bridge reports a load error. Its retry reloads webViewUrl
         * through onWebErrorRetry.
         */
        override fun onLoadError() {
            if (this@PayGoogleActivity::loadingView.isInitialized) {
                loadingView.visibility = View.GONE
                errorView.visibility = View.VISIBLE
                webView.visibility = View.INVISIBLE
                errorView.setOnClickListener { onWebErrorRetry(this@PayGoogleActivity, it) }
            }
        }

        override fun onPageLoaded() {
            if (this@PayGoogleActivity::loadingView.isInitialized) {
                loadingView.visibility = View.GONE
                webView.visibility = View.VISIBLE
            }
        }

        /**
         * Queries in-app products and then subscriptions one after the other on the main thread.
         * The merged list is then reported to the page in a single call. An empty id array returns
         * without calling the page back.
         */
        override fun requestProductsInfo(requestId: Int, productIds: Array<String>) {
            if (productIds.isEmpty()) {
                return
            }
            lifecycleScope.launch(Dispatchers.Main) {
                val skuDetailsResults = ArrayList<Any>()
                queryProductDetails(productIds.asList(), "inapp")?.let { skuDetailsResults.addAll(it) }
                queryProductDetails(productIds.asList(), "subs")?.let { skuDetailsResults.addAll(it) }
                notifyProductInfos(skuDetailsResults, requestId)
            }
        }

        /**
         * The page's item ids are mapped to shop ids through itemToShopMap. The coroutine suspends
         * until BillingManager's callback resumes it with the loaded details.
         */
        suspend fun queryProductDetails(ids: List<String>, sku: String) = suspendCancellableCoroutine<List<Any>?> {
            if (this@PayGoogleActivity::presenter.isInitialized) {
                presenter.querySkuDetails(
                        ListMapper.resolveValues(ids, itemToShopMap),
                        sku,
                        object : BillingManager.SkuDetailsCallback {
                            override fun onSkuDetailsLoaded(skuDetailsList: MutableList<ProductDetails>) {
                                it.resume(skuDetailsList)
                            }
                        })
            }
        }

        /**
         * Only ProductDetails entries are converted, with shopToItemMap turning shop ids back into
         * item ids. The JSON is passed to the page's callbackGetProductInfosResult together with
         * requestId. An empty or null list sends nothing to the page.
         */
        private fun notifyProductInfos(skuDetailsList: List<Any>?, requestId: Int) {
            if (!skuDetailsList.isNullOrEmpty()) {
                // The cast is needed because the maps are declared with nullable keys and values.
                @Suppress("UNCHECKED_CAST")
                val productInfos = Payments.fromProductDetails(skuDetailsList.filterIsInstance<ProductDetails>(), shopToItemMap as HashMap<String, String>)
                val jsonString = JSON.toJSONString(productInfos)
                if (this@PayGoogleActivity::webView.isInitialized) {
                    webView.loadUrl(String.format("javascript: callbackGetProductInfosResult(%d, '%s');", requestId, jsonString))
                }
            }
        }

        override fun showTitle() {
            // no-op
        }

        override fun hideTitle() {
            // no-op
        }

        fun getUserInfo(): String {
            return UserPrefs.toJsonString(applicationContext)
        }

        private fun onWebErrorRetry(activity: PayGoogleActivity, v: View) {
            activity.loadingView.visibility = View.VISIBLE
            activity.errorView.visibility = View.GONE
            activity.webView.visibility = View.INVISIBLE

            activity.webView.loadUrl(activity.webViewUrl)
        }
    }

    private fun leavePage() {
        finishWithResult()
        closeWithAnimation()
    }

    /**
     * Result code 1005 carries pay_success and type. Example: after onConsumed, hasPaid is true,
     * so the intent holds pay_success=true and the status event and the refresh notice both get 1.
     */
    private fun finishWithResult() {
        val intent = Intent()
        intent.putExtra("pay_success", hasPaid)
        intent.putExtra("type", rechargeType)
        setResult(1005, intent)

        Logger.debug(TAG, "dispatchKeyEvent: mHasPay= $hasPaid")
        Logger.debug(TAG, "dispatchKeyEvent: mRechargeType= $rechargeType")

        val eventExtra = Bundle()
        eventExtra.putInt("status", if (hasPaid) 1 else 0)
        eventExtra.putString("from_spmid", this.intent.getStringExtra("from_spmid"))
        if (!TextUtils.isEmpty(this.intent.getStringExtra("from_web_activity_id"))) {
            eventExtra.putString("from_web_activity_id", this.intent.getStringExtra("from_web_activity_id"))
        }
        SpmReporter.reportEvent("recharge.recharge_status.0", eventExtra)

        ShareTrackerHub.notifyRefresh(this@PayGoogleActivity, if (hasPaid) 1 else 0)
    }

    companion object {
        private val TAG = Logger.buildTag("PayGoogleActivity")
    }

}
