package com.sysato.comic.apps;

import android.view.View;

/** PayPalActivity's error view: a tap leaves the page. */
final class PayPalClickListener implements View.OnClickListener {
    private final PayPalActivity activity;

    PayPalClickListener(PayPalActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.cancelPayment();
    }
}
