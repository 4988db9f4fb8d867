/*
 * Receives the product details for a purchase started by launchPurchaseFlow; when any were found
 * it queues a ProductLaunchTask through the manager, and a null or empty result is reported as an
 * error instead. It also builds the per-product parameters that task uses.
 */
package app.billing2;

import android.app.Activity;

import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.ProductDetails;

import java.util.List;

class ProductLauncher implements BillingManager.SkuDetailsCallback{
    final BillingManager manager;
    final Activity activity;

    ProductLauncher(BillingManager manager,Activity activity){
        this.manager = manager;
        this.activity = activity;
    }

    /**
     * Static bridge to the private builder; the builder comes back unbuilt and the caller calls
     * build.
     */
    static BillingFlowParams.ProductDetailsParams.Builder buildProductParams(
            ProductLauncher acc,
            ProductDetails productDetails){
        return acc.buildProductDetails(productDetails);
    }

    /**
     * Adds the offer token of the first subscription offer when offers exist. For a null or empty
     * offer list, only the product details are set.
     */
    private BillingFlowParams.ProductDetailsParams.Builder buildProductDetails(ProductDetails productDetails) {
        BillingFlowParams.ProductDetailsParams.Builder builder =
                BillingFlowParams.ProductDetailsParams.newBuilder();
        builder.setProductDetails(productDetails);

        List<ProductDetails.SubscriptionOfferDetails> offerDetailsList = productDetails.getSubscriptionOfferDetails();
        if(offerDetailsList != null && !offerDetailsList.isEmpty()) {
            builder.setOfferToken(
                    offerDetailsList.get(0).getOfferToken()
            );
        }
        return builder;
    }



    @Override
    public void onSkuDetailsLoaded( List<ProductDetails> skuDetails) {
        // With details for "coins_100" the task is queued through the connection helper; an empty
        // list only produces an error report, and no flow opens.
        if (skuDetails != null && !skuDetails.isEmpty()) {
            Runnable runnable = new ProductLaunchTask(this,skuDetails);
            BillingManager.runWhenConnected(manager,runnable);
        } else {
            BillingManager.reportErrorFrom(
                    manager,
                    "launchBillingFlow onSkuDetailsFinished",
                    "onSkuDetailsFinished productDetails is empty"
            );
        }
    }
}
