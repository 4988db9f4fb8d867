/*
 * Receives the wallet's product list and either starts the payment page with it or shows the error
 * view.
 */
package com.sysato.comic.apps;

import com.sysato.comic.logics.PaymentProduct;
import com.sysato.comic.logics.PaymentService;

/** The wallet's products for PayFridayActivity: the page loads with their prices, or the error shows. */
final class PayFridayLoadCallback implements PaymentService.ProductsCallback {
    private final PayFridayActivity activity;

    PayFridayLoadCallback(PayFridayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProducts(PaymentProduct[] products) {
        // An answer arriving after loading stopped is dropped, so it cannot touch the page.
        if (activity.loadStopped) {
            return;
        }
        if (products == null || products.length == 0) {
            activity.hideLoadingView();
            activity.showErrorView();
        } else {
            // Kept on the activity before the page loads with them.
            activity.products = products;
            activity.loadPayUrl(products);
        }
    }
}
