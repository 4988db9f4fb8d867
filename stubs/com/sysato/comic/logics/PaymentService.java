/*
 * Stand-in for the old pay pages' third-party wallet billing (type 1: the wallet PayFridayActivity pays
 * with), whose SDK isn't in the tree or served. As a billing stand-in it sells nothing and refuses every
 * payment.
 */
package com.sysato.comic.logics;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

public class PaymentService {

    /** The products a wallet sells; none, on failure. */
    public interface ProductsCallback {
        void onProducts(PaymentProduct[] products);
    }

    /** How a payment ended. */
    public interface PayCallback {
        void onPayResult(PayOrderInfo order, boolean paid, String message);
    }

    public static void loadProducts(int type, final ProductsCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onProducts(new PaymentProduct[0]);
            }
        });
    }

    public static void pay(int type, Activity activity, String token, String productId, final PayCallback callback) {
        final PayOrderInfo order = new PayOrderInfo();
        order.productName = productId;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onPayResult(order, false, "refused");
            }
        });
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
