package com.sysato.comic.apps;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/** PayPalActivity's page: the loading view goes once it has loaded; a page that fails to load closes it. */
final class PayPalWebViewClient extends WebViewClient {
    private final PayPalActivity activity;

    PayPalWebViewClient(PayPalActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        if (!activity.loadStopped) {
            activity.hideLoadingView();
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        activity.cancelPayment();
    }
}
