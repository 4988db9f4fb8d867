/*
 * Hosts a payment web page and turns its custom-scheme links into Play Billing purchases. On
 * create it loads the page, registers on its own event bus and asks ComicApi for the purchasable
 * items. Those items fill two index-aligned lists, which later map a link's item id to a store
 * product id. Purchases handed to onPurchasesUpdated are uploaded to the server. The upload result
 * in onPostEvent either consumes the purchase or schedules a fresh purchase query a minute later,
 * and pressing back returns to the caller whether any purchase succeeded.
 */
package com.sysato.comic.kun;

import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.android.billingclient.api.f;
import com.sysato.comic.R;
import com.sysato.comic.activity.TitleBarActivity;
import com.sysato.comic.apps.LoginActivity;
import com.sysato.comic.billing.PurchaseManager;
import com.sysato.comic.config.RequestCodes;
import com.sysato.comic.logics.AppPreferences;
import com.sysato.comic.logics.api.ComicApi;
import com.sysato.comic.models.HistoryOrder;
import com.sysato.comic.models.PaymentItemResult;
import com.sysato.comic.models.PaymentItemResult.PaymentItemResultData;
import com.sysato.comic.models.PostResult;
import com.sysato.comic.models.UserSession;
import com.bravovio.card.RecentCard;
import com.bravovio.util.SecurityUtils;
import com.bravovio.web.RequestError;
import com.bravovio.webview.QxWebClientListener;
import com.bravovio.webview.QxWebView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PayGoogleActivity extends TitleBarActivity implements PurchaseManager.PurchaseListener {

    private String userToken;
    private String webViewUrl;
    private FrameLayout webViewContainer;
    private View loadingView;
    private View loadingErrorView;
    private QxWebView webView;
    /**
     * Set only by onPurchaseSuccess and sent back in the "pay_success" extra when back closes the
     * screen; once true it is never reset.
     */
    private boolean paySuccess;

    private PurchaseManager billingHelper;
    /**
     * Despite the name, holds the itemId of every payment item starting with vip, rice or
     * liangpiao; entry n here pairs with entry n of inappIds.
     */
    private final List<String> subscriptionIds = new ArrayList<>();
    /**
     * Holds the productId of the same items in the same order as subscriptionIds, so
     * purchaseProduct can translate an itemId by position.
     */
    private final List<String> inappIds = new ArrayList<>();

    private WebViewClient webViewClient = new WebViewClient() {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Uri uri = Uri.parse(url);
            if ("truecolor".equals(uri.getScheme())) {
                final String host = uri.getHost();
                String path = uri.getPath();
                String productId = null;
                // The leading slash makes sp[0] empty, which is why the id is read from index 1.
                String[] sp = path.split("/");
                if (sp.length > 1) {
                    productId = sp[1];
                }
                if ("payment".equals(host)) {
                    if ("subscription".equals(productId)) {
                        if (sp.length > 2) {
                            // A subscription link without a third segment starts no purchase but
                            // is still intercepted below.
                            purchaseProduct(sp[2], subscriptionIds, inappIds);
                        }
                    } else {
                        purchaseProduct(productId, subscriptionIds, inappIds);
                    }
                    // Returning true stops the WebView from trying to load the payment link
                    // itself, whether or not a purchase was launched.
                    return true;
                }
            }
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            // Only a failure of the page itself switches to the error view; failed subresources
            // leave the page visible.
            if (request.isForMainFrame()) {
                loadingView.setVisibility(View.GONE);
                loadingErrorView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // The SslErrorHandler is handed to AppPreferences.handleSslError and super is not
            // called, so the outcome rests on that method.
            AppPreferences.handleSslError(view, PayGoogleActivity.this, handler);
        }
    };

    /**
     * Callbacks from QxWebView; most are empty, while title, page-finished, close and login events
     * drive this activity.
     */
    private QxWebClientListener qxWebClient = new QxWebClientListener() {
        @Override
        public void onProgressChanged(int progress) {

        }

        @Override
        public void openPage(String title, String url, boolean isDialog) {

        }

        @Override
        public void onReceivedTitle(String title) {
            setTitle(title);
        }

        @Override
        public void onPageStarted() {

        }

        @Override
        public void onPageFinished() {
            // Hides the spinner once the page finishes; an error view already shown is left as is.
            if (loadingView != null) {
                loadingView.setVisibility(View.GONE);
            }
        }

        @Override
        public void onCloseWindow() {
            finish();
        }

        @Override
        public void onShowCustomView() {

        }

        @Override
        public void onHideCustomView() {

        }

        @Override
        public boolean shouldOverrideUrl(String url) {
            return false;
        }

        @Override
        public String getUserToken() {
            // Supplies the current session token, not the user_token extra read in initViews.
            return UserSession.getInstance().token;
        }

        @Override
        public String getClientInfo() {
            return AppPreferences.getClientInfo(getApplicationContext());
        }

        @Override
        public void onLoginRequired(int loginPayCode) {
            Intent intent = new Intent(PayGoogleActivity.this, LoginActivity.class);
            // The request code comes from the web view, so the login result is delivered under
            // whatever code it passed.
            startActivityForResult(intent, loginPayCode);
            overridePendingTransition(R.anim.right_in, R.anim.left_out);
        }

    };

    /**
     * Handles the server's answer to a purchase upload. On success the purchase is recorded in
     * RecentCard and consumed unless extras are missing or mark it is_auto_subs. An error with
     * code -2002 is also consumed. Any other status schedules billingHelper.queryPurchases after
     * 60000 ms, one minute.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPostEvent(PostResult postResult) {
        if (RequestCodes.UPLOAD_GOOGLE_PURCHASE == postResult.requestType) {
            if ("success".equals(postResult.status)) {
                RecentCard.record("purchase");
                final Bundle bundle = postResult.extras;
                if (bundle != null && !bundle.getBoolean("is_auto_subs", false)) {
                    handlePostResult(postResult);
                }
            } else if ("error".equals(postResult.status) && postResult.errorCode == -2002) {
                handlePostResult(postResult);
            } else {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        billingHelper.queryPurchases();
                    }
                }, 60000);
            }
        }
    }

    /**
     * Consumes by the "pay_purchase" extra; a missing or empty value leaves the purchase
     * unconsumed.
     */
    private void handlePostResult(PostResult postResult) {
        final Bundle bundle = postResult.extras;
        if (bundle != null) {
            String goodsId = bundle.getString("pay_purchase", null);
            if (TextUtils.isEmpty(goodsId)) {
                return;
            }
            billingHelper.consumePurchase(goodsId);
        }
    }

    /**
     * Each prefix is scanned over the whole array, so entries are grouped vip first, then rice,
     * then liangpiao, and a second event appends the items again instead of replacing them.
     * Example: [rice2→p2, vip1→p1_subs] gives ["vip1","rice2"] and ["p1_subs","p2"].
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPaymentItemsEvent(PaymentItemResult paymentItemResult) {
        if ("success".equals(paymentItemResult.status)) {
            if (paymentItemResult.data != null) {
                final PaymentItemResultData[] paymentItemResultData = paymentItemResult.data;
                if (paymentItemResultData.length > 0) {
                    addProductIds(paymentItemResultData, "vip", subscriptionIds);
                    addProductIds(paymentItemResultData, "rice", subscriptionIds);
                    addProductIds(paymentItemResultData, "liangpiao", subscriptionIds);
                    addProductNames(paymentItemResultData, "vip", inappIds);
                    addProductNames(paymentItemResultData, "rice", inappIds);
                    addProductNames(paymentItemResultData, "liangpiao", inappIds);
                }
            }
        }
    }

    /**
     * Only upload failures are shown to the user; other request errors on this bus are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRequestError(RequestError requestError) {
        if (RequestCodes.UPLOAD_GOOGLE_PURCHASE == requestError.requestType) {
            showToastRes(getApplicationContext(), R.string.billing_upload_fail);
        }
    }

    private void checkLoginAndReward() {
        // Only asks ComicApi for the purchasable items, handing it this activity's eventBus;
        // onPaymentItemsEvent is the subscriber for PaymentItemResult.
        ComicApi.getPurchaseItems(eventBus);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_pay_web_view);
        initViews();

        webViewContainer = (FrameLayout) findViewById(R.id.parent_web_view);
        loadingView = findViewById(R.id.web_loading_view);
        loadingErrorView = findViewById(R.id.web_loading_error_view);
        // Retrying hides the error view, shows the spinner again and reloads the same URL.
        loadingErrorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadingView.setVisibility(View.VISIBLE);
                loadingErrorView.setVisibility(View.GONE);
                webView.loadPage(webViewUrl);
            }
        });
        webView = (QxWebView) findViewById(R.id.web_view);
        webView.loadPage(webViewUrl);
        webView.setQxWebClient(qxWebClient);
        webView.setWebViewClient(webViewClient);
        webView.getSettings().setJavaScriptEnabled(true);

        // 注册订阅
        eventBus = new org.greenrobot.eventbus.EventBus();
        // Registration has to come before checkLoginAndReward so this activity is already a
        // subscriber when a reply is posted.
        if (!eventBus.isRegistered(this)) {
            eventBus.register(this);
        }

        // Created with this activity as listener, so billing callbacks arrive in the
        // PurchaseListener methods below.
        billingHelper = new PurchaseManager(this, this);
        checkLoginAndReward();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The web view is detached from its container before being released.
        if (webView != null) {
            webViewContainer.removeView(webView);
            webView.removeAllViews();
            webView.release();
        }

        handler.removeCallbacks(null);

        if (eventBus != null) {
            eventBus.unregister(this);
        }
        if (billingHelper != null) {
            billingHelper.release();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    private void initViews() {
        // Reads user_token and web_view_url from the launching intent; without a token the
        // activity closes.
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            userToken = bundle.getString("user_token", null);
            webViewUrl = bundle.getString("web_view_url", null);
        }

        if (userToken == null) {
            closeActivity();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean ret = false;
        int keyCode = event.getKeyCode();
        int action = event.getAction();
        // Only the key-down of back is consumed, so every other event, including back's key-up,
        // goes through normal dispatch.
        if ((action == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK)) {
            Intent intent = new Intent();
            intent.putExtra("pay_success", paySuccess);
            // Result code 1005 carries pay_success, true if any purchase succeeded while this
            // screen was open.
            setResult(1005, intent);
            closeActivity();
            ret = true;
        } else {
            ret = super.dispatchKeyEvent(event);
        }
        return ret;
    }

    @Override
    public void onBillingSetupFinished() {

    }

    @Override
    public void onPurchaseSuccess(String productId, int state) {
        // Only flags success for the back-key result; productId and state are not used.
        showToastRes(getApplicationContext(), R.string.billing_success);
        paySuccess = true;
    }

    @Override
    public void onPurchasesUpdated(List<f> purchases) {
        // An empty or null list is ignored; otherwise each purchase is uploaded, and purchase.d()
        // picks reportGoogleSubscription or reportGooglePurchase, only the latter showing the
        // uploading toast.
        if (purchases == null || purchases.isEmpty()) {
            return;
        }

        for (f purchase : purchases) {
            if (purchase.d()) {
                ComicApi.reportGoogleSubscription(purchase, buildHistoryOrder(purchase), eventBus);
            } else {
                showToastRes(getApplicationContext(), R.string.billing_upload);
                ComicApi.reportGooglePurchase(purchase, buildHistoryOrder(purchase), eventBus);
            }
        }
    }

    private HistoryOrder buildHistoryOrder(f purchase) {
        // Fills the order record that goes with each upload: orderId from a(), and encryptKey plus
        // both encrypted fields all derived from b().
        HistoryOrder historyOrder = new HistoryOrder();
        historyOrder.orderId = purchase.a();
        historyOrder.encryptKey = String.valueOf(purchase.b());
        historyOrder.encryptedData = SecurityUtils.encrypt(purchase.e(), purchase.b());
        historyOrder.encryptedSignature = SecurityUtils.encrypt(purchase.f(), purchase.b());
        return historyOrder;
    }

    private void addProductIds(final PaymentItemResultData[] paymentItemResultData, final String key, final List<String> productIds) {
        // Appends itemIds starting with the prefix, in array order; items with a null itemId are
        // skipped.
        for (final PaymentItemResultData paymentItem : paymentItemResultData) {
            if (paymentItem.itemId != null && paymentItem.itemId.startsWith(key)) {
                productIds.add(paymentItem.itemId);
            }
        }
    }

    private void addProductNames(final PaymentItemResultData[] paymentItemResultData, final String key, final List<String> productNames) {
        // Uses exactly the same filter as addProductIds but appends productId, which is what keeps
        // the two lists aligned by index.
        for (final PaymentItemResultData paymentItem : paymentItemResultData) {
            if (paymentItem.itemId != null && paymentItem.itemId.startsWith(key)) {
                productNames.add(paymentItem.productId);
            }
        }
    }

    private void purchaseProduct(final String productId, final List<String> productIds, final List<String> productNames) {
        // Finds the position of productId in productIds and buys the name at that position in
        // productNames; with duplicates the first match wins. Example: ids ["vip1","rice2"], names
        // ["p1_subs","p2"], productId "rice2" gives index 1, name p2, type inapp.
        int index = 0;
        for (String givenId : productIds) {
            if (productId.equals(givenId)) {
                break;
            }
            index++;
        }

        // When no id matches, index ends equal to productIds.size(), which equals
        // productNames.size() when both were filled by onPaymentItemsEvent, so nothing launches.
        if (index < productNames.size()) {
            final String productName = productNames.get(index);
            // The billing type comes from the product name: any name containing "subs" is bought
            // as a subscription, every other as an in-app item.
            final String productType = productName.contains("subs") ? "subs" : "inapp";
            billingHelper.launchBillingFlow(productType, productName);
        }
    }
}
