/*
 * Turns this screen's intent into a running payment. onCreate shows a spinner, asks
 * PaymentLauncher for a payment and starts it with the intent's product id, extra data and access
 * token, passing itself as the callback. Back presses and activity results go to the payment
 * first; they fall back to the platform only when no payment exists yet or the payment declines
 * them. Each ending callback closes the screen, and only onCompleted sets RESULT_OK.
 */
package com.sysato.tv.phonepaysdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.sysato.tv.phonepaysdk.R;
import com.sysato.tv.phonepaysdk.model.PayItem;
import com.sysato.tv.phonepaysdk.payment.BasePayment;
import com.sysato.tv.phonepaysdk.payment.PaymentCallback;
import com.sysato.tv.phonepaysdk.payment.PaymentLauncher;

/**
 * Hosts one payment of the SDK (PaymentLauncher's): the payment takes over this screen's content
 * with its pay page, and the screen closes when the payment ends.
 */
public class PaymentActivity extends Activity implements PaymentCallback {
    public static final String PRODUCT_ID = "product_id";
    public static final String EXTRA_DATA = "extra_data";
    public static final String ACCESS_TOKEN = "access_token";

    private BasePayment payment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A spinner holds the screen until the payment puts up its own content.
        setContentView(new ProgressBar(this));
        final Intent intent = getIntent();
        PaymentLauncher.launch(new PaymentLauncher.PaymentCreatedListener() {
            @Override
            public void onCreated(BasePayment created) {
                payment = created;
                // A missing product id arrives as 0.
                created.start(PaymentActivity.this, intent.getIntExtra(PRODUCT_ID, 0),
                        intent.getStringExtra(EXTRA_DATA), intent.getStringExtra(ACCESS_TOKEN), PaymentActivity.this);
            }
        });
    }

    @Override
    public void onBackPressed() {
        if (payment == null || !payment.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (payment == null || !payment.onActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onProducts(PayItem[] items) {
    }

    @Override
    public void onCompleted() {
        Toast.makeText(this, R.string.phonepay_paid, Toast.LENGTH_SHORT).show();
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onError(String msg) {
        // A null or empty message falls back to the generic failure text. The result stays unset,
        // so the caller sees RESULT_CANCELED, as it does after onCancel.
        Toast.makeText(this, TextUtils.isEmpty(msg) ? getString(R.string.phonepay_failed) : msg, Toast.LENGTH_SHORT).show();
        finish();
    }

    @Override
    public void onCancel() {
        finish();
    }

    @Override
    public void onReady() {
    }

    /** The page made an order but did not say it was paid: the order stands, the TV learns of it from the server. */
    @Override
    public void onOrder(String orderId, int orderType) {
        Toast.makeText(this, getString(R.string.phonepay_order, orderId), Toast.LENGTH_SHORT).show();
        finish();
    }
}
