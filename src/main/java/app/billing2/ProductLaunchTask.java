/*
 * Turns loaded product details into billing flow parameters and opens the purchase screen on the
 * launcher's activity with the manager's client. ProductLauncher queues it through the connection
 * helper, so it runs once connected.
 */
package app.billing2;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.ProductDetails;

import java.util.ArrayList;
import java.util.List;

class ProductLaunchTask implements Runnable{
    final ProductLauncher launcher;
    final List<ProductDetails> productDetailsList;

    ProductLaunchTask(
            ProductLauncher launcher,
            List<ProductDetails> productDetailsList
    ){
        this.launcher = launcher;
        this.productDetailsList = productDetailsList;
    }

    @Override
    public void run() {
        List<BillingFlowParams.ProductDetailsParams> list = new ArrayList<>();

        // One entry per product; a launch for one product id yields one entry.
        for (ProductDetails item : productDetailsList) {
            list.add(
                    ProductLauncher.buildProductParams(launcher,item).build()
            );
        }

        BillingFlowParams billingFlowParams =
                BillingFlowParams.newBuilder().setProductDetailsParamsList(
                        list
                ).build();
        // The client is read when the task runs, not when it is created.
        BillingClient client = BillingManager.getBillingClient(launcher.manager);
        client.launchBillingFlow(launcher.activity, billingFlowParams);
    }
}
