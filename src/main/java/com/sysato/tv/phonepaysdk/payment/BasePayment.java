/*
 * Base for payment flows: start records the callback, switches to payment mode and hands off to
 * the subclass's startPayment, which reports back through the notify methods. Each notify method
 * first checks the callback for null, and most also check mode, so an event reaches the caller
 * only in the mode it belongs to. The remaining hooks return false, meaning the event was not
 * handled.
 */
package com.sysato.tv.phonepaysdk.payment;

import android.app.Activity;
import android.content.Intent;

import com.sysato.tv.phonepaysdk.model.PayItem;

public abstract class BasePayment {

    public static final int MODE_SELECT = 1;
    public static final int MODE_PAYMENT = 2;

    private PaymentCallback callback;
    protected int mode;

    /**
     * Mode and callback are set before startPayment so that any notify call made during it already
     * reaches the caller.
     */
    public final void start(Activity activity, int productId, String extraData, String accessToken, PaymentCallback callback) {
        this.mode = MODE_PAYMENT;
        this.callback = callback;
        startPayment(activity, productId, extraData, accessToken);
    }

    protected abstract void startPayment(Activity activity, int productId, String extraData, String accessToken);

    public void onReset() {

    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public boolean onBackPressed() {
        return false;
    }

    protected final void notifyProducts(PayItem[] items) {
        if (callback != null && mode == MODE_SELECT) {
            this.callback.onProducts(items);
        }
    }

    protected final void notifyCompleted() {
        if (callback != null && mode == MODE_PAYMENT) {
            this.callback.onCompleted();
        }
    }

    /**
     * In select mode an error becomes onCancel and the message is dropped; in payment mode the
     * message is passed to onError.
     */
    protected final void notifyError(String msg) {
        if (callback != null) {
            if (mode == MODE_SELECT) {
                this.callback.onCancel();
            } else if (mode == MODE_PAYMENT) {
                this.callback.onError(msg);
            }
        }
    }

    protected final void notifyOrder(String orderId, int orderType) {
        if (callback != null && mode == MODE_PAYMENT) {
            this.callback.onOrder(orderId, orderType);
        }
    }

    protected final void notifyFailure() {
        notifyError(null);
    }

    protected final void notifyReady() {
        if (callback != null) {
            callback.onReady();
        }
    }
}
