/*
 * Events a payment flow reports back: product list, order id, readiness, completion, error or
 * cancel.
 */
package com.sysato.tv.phonepaysdk.payment;

import com.sysato.tv.phonepaysdk.model.PayItem;

public interface PaymentCallback {
    void onProducts(PayItem[] items);

    void onCompleted();

    void onError(String msg);

    void onCancel();

    void onReady();

    void onOrder(String orderId, int orderType);
}
