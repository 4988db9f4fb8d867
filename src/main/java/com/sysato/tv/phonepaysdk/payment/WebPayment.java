/*
 * Runs a payment in a WebView: startPayment loads the product list and then the user's VIP
 * profile. In payment mode it then opens a checkout page for the chosen product inside a layout
 * that replaces the activity's content. Page script reports the order id and the outcome through a
 * JavaScript bridge, while the back key and the on-screen back button report the stored order or a
 * failure. Fields carry state between the steps: products and vipExpire feed the URL, and orderId
 * is filled in by the page.
 */
package com.sysato.tv.phonepaysdk.payment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.sysato.tv.phonepaysdk.api.PaymentApi;
import com.sysato.tv.phonepaysdk.config.AppConfig;
import com.sysato.tv.phonepaysdk.model.ApiPaymentProducts;
import com.sysato.tv.phonepaysdk.model.ApiThirdPartyVip;
import com.sysato.tv.phonepaysdk.model.PayItem;
import com.sysato.tv.phonepaysdk.util.DialogHelper;
import com.bravovio.web.ResponseCallback;
import com.bravovio.web.WebResponse;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class WebPayment extends BasePayment {

    private static final String TAG = WebPayment.class.getSimpleName();

    /**
     * Product list kept from the first request; dispatchProducts and loadWebPayment do nothing
     * while it is null.
     */
    private ApiPaymentProducts products;
    private int productId;
    private String extraData;
    private String accessToken;
    private Activity activity;
    private WebPaymentLayout layout;
    private String orderId;
    private int orderType;
    /**
     * Set by the WebViewClient on a load error and reset before each load. While it is true, page
     * titles are not shown.
     */
    private boolean loadFailed;
    /**
     * VIP expiry string from the profile request. When it is empty or null, VIP-only products are
     * charged the full price.
     */
    private String vipExpire;

    WebPayment() {
    }

    @Override
    protected void startPayment(Activity activity, int productId, String extraData, String accessToken) {
        this.activity = activity;
        this.productId = productId;
        this.extraData = extraData;
        this.accessToken = accessToken;
        loadProducts();
    }

    @Override
    public boolean onBackPressed() {
        checkOrder();
        return true;
    }

    /**
     * Chains two requests. The product list must come back with status "success" and at least one
     * item before the VIP profile is fetched with AppConfig.accessToken, and only a profile with a
     * data object leads to dispatchProducts. Any other reply, including a null response, ends in
     * notifyFailure.
     */
    private void loadProducts() {
        PaymentApi.fetchProducts(accessToken, new ResponseCallback() {
            @Override
            public void onResponse(WebResponse response) {
                if (response != null && response.data instanceof ApiPaymentProducts) {
                    ApiPaymentProducts result = (ApiPaymentProducts) response.data;
                    if ("success".equals(result.status) && result.items != null && result.items.length > 0) {
                        products = result;
                        PaymentApi.fetchVipProfile(AppConfig.accessToken,
                                new ResponseCallback() {
                                    @Override
                                    public void onResponse(WebResponse response) {
                                        if (response != null && response.data != null && response.data instanceof ApiThirdPartyVip) {
                                            ApiThirdPartyVip vip = (ApiThirdPartyVip) response.data;
                                            if (vip.vip != null) {
                                                vipExpire = vip.vip.vipExpireTime;
                                                dispatchProducts();
                                                return;
                                            }
                                        }
                                        notifyFailure();
                                    }
                                });
                        // Returning here keeps the outer failure below from firing while the
                        // profile request is pending; the inner callback reports its own outcome.
                        return;
                    }
                }

                notifyFailure();
            }
        });
    }

    /**
     * If the page gave no order id, the flow ends as a failure; otherwise the order is reported
     * together with its type.
     */
    private void checkOrder() {
        if (TextUtils.isEmpty(orderId)) {
            notifyFailure();
        } else {
            notifyOrder(orderId, orderType);
        }
    }

    /**
     * In select mode each product becomes a PayItem sent through notifyProducts; in payment mode
     * the checkout page is opened instead.
     */
    private void dispatchProducts() {
        if (products != null) {
            if (mode == MODE_SELECT) {
                List<PayItem> list = new ArrayList<>();
                for (ApiPaymentProducts.ProductItem product : products.items) {
                    PayItem item = new PayItem();
                    // The checks below overwrite a field only when the product value is non-empty,
                    // so PayItem keeps its own defaults for empty fields. A non-empty product_name
                    // replaces name.
                    item.id = product.id;
                    item.name = product.name;
                    item.coin = product.qxcoin;
                    item.activityCoin = product.activityCoin;
                    // Concatenating with "" turns a null price into "null", so this check passes
                    // for null and item.price then receives null.
                    if (!TextUtils.isEmpty(product.price + "")) {
                        item.price = product.price;
                    }
                    if (!TextUtils.isEmpty(product.activityPrice)) {
                        item.activityPrice = product.activityPrice;
                    }
                    if (!TextUtils.isEmpty(product.currency)) {
                        item.currency = product.currency;
                    }
                    if (!TextUtils.isEmpty(product.supportCard)) {
                        item.supportCard = product.supportCard;
                    }

                    if (!TextUtils.isEmpty(product.productName)) {
                        item.name = product.productName;
                    }
                    list.add(item);
                }
                if (list.isEmpty()) {
                    notifyFailure();
                } else {
                    notifyProducts(list.toArray(new PayItem[list.size()]));
                }

            } else if (mode == MODE_PAYMENT) {
                loadWebPayment();
            }
        }
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface", "JavascriptInterface"})
    private void loadWebPayment() {
        if (products != null) {
            ApiPaymentProducts.ProductItem payItem = null;
            for (ApiPaymentProducts.ProductItem item : products.items) {
                if (productId == item.id) {
                    payItem = item;
                    break;
                }
            }
            if (payItem != null) {
                // The setFlags call passes FLAG_FULLSCREEN as the mask and its complement as the
                // value, so only that bit changes and it is cleared. Any exception while building
                // the view or the URL, such as one from a null needVip, is caught and reported as
                // a failure.
                try {
                    // leave full-screen mode
                    activity.getWindow().setFlags(
                            ~WindowManager.LayoutParams.FLAG_FULLSCREEN,
                            WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    layout = new WebPaymentLayout(activity);
                    layout.webView.setDrawingCacheEnabled(true);
                    layout.webView.setWebViewClient(webViewClient);
                    layout.webView.setWebChromeClient(chromeClient);
                    layout.webView.getSettings().setJavaScriptEnabled(true);
                    // The bridge is exposed to page script under the name "kankan"; its
                    // _getOrderId and _getCompletedStatus methods are how the page reports back.
                    layout.webView.addJavascriptInterface(new JsOperation(activity), "kankan");
                    layout.backButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            checkOrder();
                        }
                    });
                    // The payment layout replaces the activity's content view, and notifyReady
                    // fires before the page starts loading.
                    activity.setContentView(layout);
                    notifyReady();

                    loadFailed = false;
                    String url = buildPayUrl(payItem);
                    // The token is cleared once the URL is built, so any later buildPayUrl call on
                    // this instance takes the branch without a user token.
                    accessToken = null;
                    // Logs only the part before '?', which keeps the query parameters out of the
                    // log. buildPayUrl always produces a '?', so indexOf never returns -1 here.
                    Log.e(WebPayment.class.getSimpleName(), "payItem: url=" + url.substring(0, url.indexOf('?')));
                    layout.webView.loadUrl(url);
                } catch (Exception e) {
                    e.printStackTrace();
                    notifyFailure();
                }
            } else {
                notifyFailure();
            }
        }
    }

    /**
     * Chooses between two checkout URLs by whether accessToken is still set. Every query value
     * goes through urlEncode, so null or empty values become empty strings.
     */
    private String buildPayUrl(ApiPaymentProducts.ProductItem item) {
        String url;
        String costValue;
        // Coin cost: for VIP-only products (needVip other than "0"), a user with a non-empty
        // vipExpire gets activityCoin and other users get qxcoin; products with needVip "0" always
        // use activityCoin. Example: needVip "1", qxcoin 100, activityCoin 80 and vipExpire ""
        // give cost "100", while any expiry string gives "80".
        if (!item.needVip.equals("0")) {
            if (!TextUtils.isEmpty(vipExpire)) {
                costValue = item.activityCoin + "";
            } else {
                costValue = item.qxcoin + "";
            }
        } else {
            costValue = item.activityCoin + "";
        }

        // With a user token, the order goes to the Webpay path and carries the game-center key,
        // the product id and this instance's extraData.
        if (!TextUtils.isEmpty(accessToken)) {
            String userToken = accessToken;
            String appKey = AppConfig.appKey;
            String gameAppKey = AppConfig.gameCenterAppKey;
            String productId = item.id + "";
            String productName = item.productName;
            String costValueStr = costValue + "";
            String requestFrom = "game_sdk";
            String extraData = this.extraData;
            String gameName = AppConfig.appName;
            String fromRc = "remote_control";
            String referrer = AppConfig.referrer;
            String searchCode = AppConfig.searchCode;

            url = String.format("https://checkout.example/Webpay/payment/index" +
                            "?access_token=%s" +
                            "&app_key=%s" +
                            "&game_center_app_key=%s" +
                            "&game_center_product_id=%s" +
                            "&product_name=%s" +
                            "&cost=%s" +
                            "&request_from=%s" +
                            "&extra_data=%s" +
                            "&game_name=%s" +
                            "&from=%s" +
                            "&referrer=%s" +
                            "&search_code=%s",
                    urlEncode(userToken),
                    urlEncode(appKey),
                    urlEncode(gameAppKey),
                    urlEncode(productId),
                    urlEncode(productName),
                    urlEncode(costValueStr),
                    urlEncode(requestFrom),
                    urlEncode(extraData),
                    urlEncode(gameName),
                    urlEncode(fromRc),
                    urlEncode(referrer),
                    urlEncode(searchCode));
        } else {
            // Without a user token, the Platform path is used with AppConfig.accessToken, the
            // callback URL, the currency and the card mode, and both a coin cost and a money
            // amount are sent.
            String appKey = AppConfig.appKey;
            String appName = AppConfig.appName;
            String token = AppConfig.accessToken;
            String callbackUrl = AppConfig.callbackUrl;
            String amount = "";
            // The money amount follows the same rule as the coin cost, using activityPrice and
            // price. needVip "1" with an empty vipExpire sends price; any other case sends
            // activityPrice.
            if (!item.needVip.equals("0")) {
                if (!TextUtils.isEmpty(vipExpire)) {
                    amount = item.activityPrice + "";
                } else {
                    amount = item.price + "";
                }
            } else {
                amount = item.activityPrice + "";
            }

            String currency = item.currency;
            String cardMode = item.supportCard;
            String requestFrom = "sysato";
            String fromRc = "remote_control";
            String referrer = AppConfig.referrer;
            String searchCode = AppConfig.searchCode;

            url = String.format("https://checkout.example/Platform/payment/index" +
                            "?app_key=%s" +
                            "&access_token=%s" +
                            "&app_name=%s" +
                            "&product_name=%s" +
                            "&cost=%s" +
                            "&request_from=%s" +
                            "&callback_url=%s" +
                            "&amount=%s" +
                            "&currency=%s" +
                            "&card_mode=%s" +
                            "&extra_data=%s" +
                            "&from=%s" +
                            "&referrer=%s" +
                            "&search_code=%s",
                    urlEncode(appKey),
                    urlEncode(token),
                    urlEncode(appName),
                    urlEncode(item.name),
                    urlEncode(costValue + ""),
                    urlEncode(requestFrom),
                    urlEncode(callbackUrl),
                    urlEncode(amount),
                    urlEncode(currency),
                    urlEncode(cardMode),
                    urlEncode(extraData),
                    urlEncode(fromRc),
                    urlEncode(referrer),
                    urlEncode(searchCode));
        }
        return url;
    }

    /**
     * Returns "" for null or empty input, so no "null" text reaches the URL. Other values are
     * form-encoded as UTF-8, for example "a b&c" becomes "a+b%26c", and the raw value is returned
     * only if UTF-8 were unsupported.
     */
    private static String urlEncode(String v) {
        if (!TextUtils.isEmpty(v)) {
            try {
                return URLEncoder.encode(v, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                return v;
            }
        }
        return "";
    }

    /**
     * Bridge handed to the WebView. Only methods marked JavascriptInterface are callable from page
     * script, and they run on a WebView thread rather than the main thread.
     */
    class JsOperation {
        Activity activity;

        public JsOperation(Activity activity) {
            this.activity = activity;
        }

        @JavascriptInterface
        public void _getOrderId(String v) {
            WebPayment.this.orderId = v;
        }

        @JavascriptInterface
        public void _getCompletedStatus(int code, String msg) {
            if (code == -1) {
                notifyError(msg);
            } else if (code == 1) {
                notifyCompleted();
            } else if (code == 0) {
                if (TextUtils.isEmpty(orderId)) {
                    notifyError(msg);
                } else {
                    notifyOrder(orderId, orderType);
                }
            }
        }
    }

    /**
     * Records load errors so the title is not taken from an error page, and asks the user about
     * certificate errors.
     */
    protected WebViewClient webViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Defers to the default behaviour, so navigation stays inside this WebView.
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
        }

        @Override
        public void onPageFinished(WebView view, String url) {
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            loadFailed = true;
        }

        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
            dialog.setMessage(DialogHelper.getString(activity, "ssl_error_msg"));
            dialog.setPositiveButton(DialogHelper.getString(activity, "positive"),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            handler.cancel();
                        }
                    });
            dialog.setNegativeButton(DialogHelper.getString(activity, "negative"),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            handler.cancel();
                        }
                    });
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Reacts only on key release, so one back press cancels once; other keys
                    // return false and keep their usual handling.
                    if (event.getAction() != KeyEvent.ACTION_UP) {
                        return false;
                    }

                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        handler.cancel();
                        dialog.dismiss();
                        return true;
                    } else {
                        return false;
                    }
                }
            });
            dialog.create().show();
        }
    };

    protected WebChromeClient chromeClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            if (!loadFailed && layout != null) {
                layout.titleView.setText(title);
            }
        }
    };

    /**
     * Lays out a coloured bar at the top holding a centred title and a back icon, and gives the
     * rest of the height to the WebView.
     */
    private static class WebPaymentLayout extends ViewGroup {
        public View bar;
        public ImageView backButton;
        public TextView titleView;
        public WebView webView;

        private int barHeight;
        private int iconSize;
        private int padding;

        private int titleWidth;
        private int titleHeight;

        private int viewWidth;
        private int viewHeight;

        public WebPaymentLayout(Context context) {
            super(context);
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            // Sizes are fixed in dp and converted to pixels: at a density of 2.0 the bar is 92 px
            // high, the icon 32 px and the padding 24 px.
            barHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 46, metrics);
            iconSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, metrics);
            padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, metrics);

            bar = new View(context);
            bar.setBackgroundColor(0xff2775ea);
            addView(bar);

            titleView = new TextView(context);
            titleView.setTextColor(0xffffffff);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            titleView.setSingleLine(true);
            titleView.setMaxEms(10);
            titleView.setEllipsize(TextUtils.TruncateAt.END);
            addView(titleView);

            backButton = new ImageView(context);
            backButton.setImageDrawable(DialogHelper.getStateDrawable(context, "web_back_normal", "web_back_pressed"));
            addView(backButton);

            webView = new WebView(context);
            addView(webView);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int w = MeasureSpec.getSize(widthMeasureSpec);
            int h = MeasureSpec.getSize(heightMeasureSpec);
            // Only the title is measured, capped at the full width and the bar height, because its
            // size decides where it is centred. This view takes whatever size the parent offers.
            titleView.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(barHeight, MeasureSpec.AT_MOST));
            titleWidth = titleView.getMeasuredWidth();
            titleHeight = titleView.getMeasuredHeight();

            viewWidth = w;
            viewHeight = h;
            setMeasuredDimension(w, h);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            bar.layout(0, 0, viewWidth, barHeight);
            // Centring example with viewWidth 1080, titleWidth 300, barHeight 92 and titleHeight
            // 40: the title spans 390 to 690 across and 26 to 66 down.
            titleView.layout((viewWidth - titleWidth) / 2, (barHeight - titleHeight) / 2,
                    (viewWidth + titleWidth) / 2, (barHeight + titleHeight) / 2);
            // The back icon sits padding pixels from the left edge and is centred vertically. With
            // the sizes above, it spans 24 to 56 across and 30 to 62 down.
            backButton.layout(padding, (barHeight - iconSize) / 2, padding + iconSize, (barHeight + iconSize) / 2);
            webView.layout(0, barHeight, viewWidth, viewHeight);
        }
    }
}
