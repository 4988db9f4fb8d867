/*
 * Wraps a Play Billing client so callers can query, buy and consume items without tracking the
 * connection themselves. The constructor starts connecting at once and, on success, notifies the
 * listener and loads existing purchases. Each public action goes through executeWhenConnected,
 * which runs it now or after a fresh connection succeeds, so a call made while disconnected waits
 * for setup. Purchase results from both queries and the billing flow arrive at onPurchasesUpdated
 * and reach the listener only when the list is non-empty.
 */
package com.sysato.comic.billing;

import android.app.Activity;
import android.support.annotation.Nullable;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;

import java.util.ArrayList;
import java.util.List;

public class PurchaseManager implements PurchasesUpdatedListener {
    private int responseCode = -1;
    private Activity activity;
    private BillingClient billingClient;
    /**
     * Set true only by a successful setup and false when the service disconnects.
     * executeWhenConnected reads it to decide whether to reconnect first.
     */
    private boolean connected;
    private PurchaseListener listener;

    public PurchaseManager(Activity activity, PurchaseListener listener) {
        this.activity = activity;
        this.billingClient = BillingClient.newBuilder(activity).setListener(this).build();
        this.listener = listener;
        // connect
        startConnection(new Runnable() {
            @Override
            public void run() {
                if (PurchaseManager.this.listener != null)
                    PurchaseManager.this.listener.onConnected();
                queryPurchases();
            }
        });
    }

    public void queryPurchases() {
        executeWhenConnected(new Runnable() {
            @Override
            public void run() {
                List<Purchase> purchaseList = new ArrayList<>();

                Purchase.PurchasesResult inApp = billingClient.queryPurchases("inapp");
                // Subscriptions are queried only if supported.
                if (billingClient.isFeatureSupported("subscriptions") == 0) {
                    Purchase.PurchasesResult subscription = billingClient.queryPurchases("subs");
                    if (subscription.getPurchasesList() != null && !subscription.getPurchasesList().isEmpty())
                        purchaseList.addAll(subscription.getPurchasesList());
                }
                if (inApp != null && inApp.getResponseCode() == BillingClient.BillingResponse.OK) {
                    List<Purchase> list = inApp.getPurchasesList();
                    if (list != null && !list.isEmpty())
                        purchaseList.addAll(list);
                }
                // Feeds the merged list through the same path as live purchase updates, so an
                // empty result produces no listener call.
                onPurchasesUpdated(0, purchaseList);
            }
        });
    }

    public void consumePurchase(final String token) {
        executeWhenConnected(new Runnable() {
            @Override
            public void run() {
                PurchaseManager.this.billingClient.consumeAsync(token, new ConsumeResponseListener() {
                    @Override
                    public void onConsumeResponse(int responseCode, String purchaseToken) {
                        // The listener hears only about successful consumes. Any other response
                        // code gets no callback.
                        if (responseCode == BillingClient.BillingResponse.OK) {
                            if (listener != null)
                                listener.onConsumed(purchaseToken, responseCode);
                        }
                    }
                });
            }
        });

    }

    public void launchBillingFlow(final String skuId, final String skuType) {
        executeWhenConnected(new Runnable() {
            @Override
            public void run() {
                BillingFlowParams billingParams = BillingFlowParams.newBuilder()
                        .setSku(skuId)
                        .setType(skuType)
                        .build();
                billingClient.launchBillingFlow(activity, billingParams);
            }
        });
    }


    private void startConnection(final Runnable executeOnSuccess) {
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(int responseCode) {
                // When setup does not return OK, executeOnSuccess is not run, so the queued action
                // is discarded rather than retried.
                if (responseCode == BillingClient.BillingResponse.OK) {
                    connected = true;
                    if (executeOnSuccess != null)
                        executeOnSuccess.run();
                }
                PurchaseManager.this.responseCode = responseCode;
            }

            @Override
            public void onBillingServiceDisconnected() {
                connected = false;
            }
        });
    }

    private void executeWhenConnected(Runnable executeWhenConnected) {
        if (connected) {
            executeWhenConnected.run();
        } else {
            // The action then runs later, from the setup callback, not during this call.
            startConnection(executeWhenConnected);
        }
    }


    @Override
    public void onPurchasesUpdated(int responseCode, @Nullable List<Purchase> purchases) {
        // Called by the billing client after a purchase flow, as well as by queryPurchases. Non-OK
        // codes, null and empty lists all end here without a listener call.
        if (responseCode == BillingClient.BillingResponse.OK && purchases != null && !purchases.isEmpty()) {
            if (listener != null) {
                listener.onPurchasesLoaded(purchases);
            }
        }
    }

    public void release() {
        // Only a ready client is ended and cleared. Otherwise the client reference is kept.
        if (billingClient != null && billingClient.isReady()) {
            billingClient.endConnection();
            billingClient = null;
        }
    }

    public interface PurchaseListener {
        void onConsumed(String token, int responseCode);

        void onPurchasesLoaded(List<Purchase> purchases);

        void onConnected();
    }

}
