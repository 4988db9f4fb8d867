package com.sysato.comic.apps;

import android.view.View;

/** PayFridayActivity's error view: a tap leaves the page. */
final class PayFridayClickListener implements View.OnClickListener {
    private final PayFridayActivity activity;

    PayFridayClickListener(PayFridayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.abort();
    }
}
