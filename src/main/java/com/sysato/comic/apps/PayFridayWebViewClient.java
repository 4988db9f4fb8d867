package com.sysato.comic.apps;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/** PayFridayActivity's page: the loading view goes once it has loaded; a page that fails to load closes it. */
final class PayFridayWebViewClient extends WebViewClient {
    private final PayFridayActivity activity;

    PayFridayWebViewClient(PayFridayActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return activity.shouldOverrideUrl(url);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        if (!activity.loadStopped) {
            activity.hideLoadingView();
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        activity.abort();
    }
}
