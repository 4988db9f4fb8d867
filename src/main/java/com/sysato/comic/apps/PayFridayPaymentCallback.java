package com.sysato.comic.apps;

import com.sysato.comic.R;
import com.sysato.comic.logics.PayOrderInfo;
import com.sysato.comic.logics.PaymentService;

/** How a wallet payment of PayFridayActivity ended: kept in the order history (1 paid, 0 not) and told. */
final class PayFridayPaymentCallback implements PaymentService.PayCallback {
    private final PayFridayActivity activity;

    PayFridayPaymentCallback(PayFridayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPayResult(PayOrderInfo order, boolean paid, String message) {
        activity.recordOrder(order, paid ? 1 : 0);
        if (paid) {
            activity.paySuccess = true;
            activity.showToast(R.string.pay_success);
        } else {
            activity.showToast(R.string.pay_request_failed);
        }
    }
}
