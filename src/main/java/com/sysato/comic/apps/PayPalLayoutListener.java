package com.sysato.comic.apps;

import android.view.View;
import android.view.ViewTreeObserver;

/** Gives PayPalActivity's page the focus once it is laid out, so its fields take the keyboard. */
final class PayPalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    private final PayPalActivity activity;

    PayPalLayoutListener(PayPalActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onGlobalLayout() {
        activity.webView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        activity.webView.requestFocus(View.FOCUS_DOWN);
    }
}
