/*
 * Shows a payment web page in a WebView and turns special links on that page into native payments.
 * onCreate reads the token, base URL and title resource from the intent, then initViews sets up
 * the views and asks PaymentService to load products through PayFridayLoadCallback. loadPayUrl
 * builds the page address from the base URL, the token and the prices of the matching products.
 * shouldOverrideUrl starts PaymentService.pay for a product named in a payment link, with
 * PayFridayPaymentCallback taking the result, and recordOrder saves orders through OrderRecorder.
 * The helper listener and client classes get this activity and use its package-visible fields and
 * methods.
 */
package com.sysato.comic.apps;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.sysato.comic.R;
import com.sysato.comic.models.HistoryOrder;

public class PayFridayActivity extends BaseActivity {

    WebView webView;

    View loadingView;

    /**
     * Sent back to the caller under "pay_success" when the back key closes the page.
     */
    boolean paySuccess;

    private View errorView;

    private String userToken;

    private String webViewUrl;

    /**
     * String resource id from the intent. It becomes the title and picks which product prices go
     * into the page URL; zero counts as missing in readIntent.
     */
    private int titleText;

    com.sysato.comic.logics.PaymentProduct[] products;

    /**
     * Set by abort before it stops the page load and closes the activity.
     */
    boolean loadStopped = false;

    public void initViews() {
        setTitle(titleText);

        webView = (WebView) findViewById(R.id.web_view);
        // The layout listener gets this activity so it can work on the views found below.
        webView.getViewTreeObserver().addOnGlobalLayoutListener(new PayFridayLayoutListener(this));

        loadingView = findViewById(R.id.web_loading_view);
        errorView = findViewById(R.id.web_loading_error_view);
        errorView.setOnClickListener(clickListener);

        hideErrorView();
        initWebView();
        // The product list does not come back from this call; it arrives later through
        // PayFridayLoadCallback.
        com.sysato.comic.logics.PaymentService.loadProducts(1, new PayFridayLoadCallback(this));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result goes straight to PaymentService, and super is not called.
        com.sysato.comic.logics.PaymentService.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Loads the page with the token and the prices of the matching products. For example, a base
     * URL U, token "t" and products vip_1 at 1.99, rice_2 at 0.99 and vip_3 at 4.99, with type
     * "vip", give U&access_token=t&price=1.99|4.99.
     */
    void loadPayUrl(com.sysato.comic.logics.PaymentProduct[] products) {
        StringBuilder url = new StringBuilder();
        url.append(webViewUrl);

        // Parameters are joined with '&', so webViewUrl is expected to carry a query already.
        if (!TextUtils.isEmpty(userToken)) {
            url.append("&access_token=").append(userToken);
        }
        
        url.append("&price=");

        // The type is "vip" when titleText is vip_title or pay_title_text, and "rice" for any
        // other title.
        String type = "rice";
        if (titleText == R.string.vip_title) {
            type = "vip";
        } else if (titleText == R.string.pay_title_text) {
            type = "vip";
        }
        
        // prices of the matching products, separated by '|'
        boolean first = true;
        for (com.sysato.comic.logics.PaymentProduct product : products) {
            // The check uses contains, so the type may appear anywhere in the product id. When
            // nothing matches, the URL ends in "&price=" with no value.
            if (product.productId.contains(type)) {
                if (first) {
                    first = false;
                } else {
                    url.append('|');
                }
    
                url.append(product.price);
            }
        }
        
        webView.loadUrl(url.toString());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // readIntent must run before initViews, because setTitle and loadPayUrl depend on
        // titleText, userToken and webViewUrl.
        readIntent();
        setContentView(R.layout.pay_web_view);
        initViews();
    }

    /**
     * Marks the load as stopped and halts the WebView if it exists, then closes the activity.
     */
    final void abort() {
        loadStopped = true;
        if (webView != null) {
            webView.stopLoading();
        }
        exitActivity();
    }

    final void showToast(int resId) {
        Toast.makeText(getApplicationContext(), resId, Toast.LENGTH_SHORT).show();
    }

    public boolean shouldOverrideUrl(String url) {
        boolean handled = false;
        if (!TextUtils.isEmpty(url)) {
            Uri uri = Uri.parse(url);

            String scheme = uri.getScheme();
            String host = uri.getHost();

            // payment links start the native payment for the product in the path
            if (("sampleapp.manga".equals(scheme) || "sampleapp".equals(scheme))
                    && "payment".equals(host)) {
                // The leading '/' of the path is dropped to get the product id.
                String productId = uri.getPath().substring(1);

                com.sysato.comic.logics.PaymentService.pay(1, this, userToken, productId,
                        new PayFridayPaymentCallback(this));

                handled = true;
            } else {
                handled = false;
            }
        }
        return handled;
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        webView.setWebViewClient(webViewClient);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    private void readIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            userToken = intent.getExtras().getString("user_token", null);
            webViewUrl = intent.getExtras().getString("web_view_url", null);
            titleText = intent.getIntExtra("title_text", 0);
        }

        // Any one missing value among the token, the URL and a non-zero title closes the activity.
        if (userToken == null || webViewUrl == null || titleText == 0) {
            exitActivity();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN
                && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent();
            intent.putExtra("pay_success", paySuccess);
            // Result code 1005 carries the payment flag back to the activity that started this
            // one.
            setResult(1005, intent);
            exitActivity();
            // Returning true consumes the back press, so the default back handling does not run as
            // well.
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Copies five fields from the payment order; the caller sets the status.
     */
    private HistoryOrder toHistoryOrder(com.sysato.comic.logics.PayOrderInfo order) {
        HistoryOrder history = new HistoryOrder();

        history.orderId = order.orderId;
        history.productName = order.productName;
        history.price = order.price;
        history.transactionId = order.transactionId;
        history.payInfo = order.payInfo;

        return history;
    }

    /**
     * Saves the order with the given status. Any exception from the conversion or the save is
     * caught and dropped, so callers continue either way.
     */
    void recordOrder(com.sysato.comic.logics.PayOrderInfo order, int status) {
        try {
            HistoryOrder history = toHistoryOrder(order);
            history.status = status;
            com.sysato.comic.logics.OrderRecorder.save(this, history);
        } catch (Exception e) {
        }
    }

    private void hideErrorView() {
        errorView.setVisibility(View.GONE);
    }

    final void hideLoadingView() {
        loadingView.setVisibility(View.GONE);
    }

    final void showErrorView() {
        errorView.setVisibility(View.VISIBLE);
    }

    /**
     * Field initializers run when the activity is built, before onCreate, so initWebView can
     * attach this client.
     */
    private WebViewClient webViewClient = new PayFridayWebViewClient(this);

    private View.OnClickListener clickListener = new PayFridayClickListener(this);

}
