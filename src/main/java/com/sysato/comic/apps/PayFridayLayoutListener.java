package com.sysato.comic.apps;

import android.view.View;
import android.view.ViewTreeObserver;

/** Gives PayFridayActivity's page the focus once it is laid out, so its fields take the keyboard. */
final class PayFridayLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    private final PayFridayActivity activity;

    PayFridayLayoutListener(PayFridayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onGlobalLayout() {
        activity.webView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        activity.webView.requestFocus(View.FOCUS_DOWN);
    }
}
