/*
 * Wraps a Google Play BillingClient for one listener: the constructor connects and, once setup
 * succeeds, signals onServiceReady and then loads owned in-app and subscription purchases. Every
 * public operation goes through runWhenConnectedNow, which reconnects first when the client is not
 * connected and otherwise runs the work at once. Results flow back through BillingListener and
 * SkuDetailsCallback, while failures are logged to Crashlytics as BillingException records rather
 * than returned to callers. A purchase starts at launchPurchaseFlow, which queries product details
 * and hands them to ProductLauncher, which runs a ProductLaunchTask against this manager's client.
 */
package app.billing2;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.context.AppContext;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers itself as the client's PurchasesUpdatedListener, so results of every billing flow
 * launched on this client arrive in onPurchasesUpdated.
 */
public class BillingManager implements PurchasesUpdatedListener {

    /**
     * Not final because endConnection sets it to null; isReady treats null as not connected.
     */
    private BillingClient billingClient;
    private final BillingManager.BillingListener listener;
    public BillingManager(BillingManager.BillingListener billingListener) {
        this.billingClient = BillingClient.newBuilder(AppContext.getApplication())
                .setListener(this)
                .enablePendingPurchases()
                .build();
        // The listener is assigned before startConnection, because the setup callback reads it.
        listener = billingListener;
        // On successful setup onServiceReady fires before queryPurchases, so the listener hears
        // the service is up before any purchase list arrives; on failure neither runs and only an
        // error is logged.
        startConnection(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onServiceReady();
                }
                queryPurchases();
            }
        });
    }

    /**
     * These package-level bridges let ProductLauncher and ProductLaunchTask reach the private
     * client, connection helper and error reporter.
     */
    static BillingClient getBillingClient(BillingManager manager) {
        return manager.billingClient;
    }

    static void runWhenConnected(BillingManager manager, Runnable runnable) {
        manager.runWhenConnectedNow(runnable);
    }

    static void reportErrorFrom(BillingManager manager, String prefix, String message) {
        manager.reportError(prefix, message);
    }

    private void runWhenConnectedNow(@NonNull Runnable executeOnSuccess) {
        // Any state other than CONNECTED, such as CONNECTING or DISCONNECTED, triggers a new
        // startConnection; the work then runs only if that setup returns OK, and otherwise is
        // dropped after an error report.
        if (!isReady() || !billingClient.isReady()) {
            startConnection(executeOnSuccess);
        } else {
            executeOnSuccess.run();
        }
    }

    /**
     * 打点日志
     * @param prefix function
     * @param message 错误日志
     */
    private void reportError(String prefix, String message){
        // The prefix is written as a log line and the message as a non-fatal exception, so each
        // report shows where and what failed.
        FirebaseCrashlytics.getInstance().log(prefix);
        FirebaseCrashlytics.getInstance().recordException(new BillingException(message));
    }



    /**
     *
     * @param onConnected 运行在连接成功之后
     */
    private void startConnection(@Nullable final Runnable onConnected) {
        // onConnected runs from inside onBillingSetupFinished, so it executes later, not on the
        // caller's stack.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    if (onConnected != null) {
                        onConnected.run();
                    }
                }else {
                    reportError("startServiceConnection mClient.startConnection",
                            "onBillingSetupFinished billingResult error code:"+billingResult.getResponseCode()+" message:"+billingResult.getDebugMessage()
                    );
                }
            }

            // No reconnect happens here; the next runWhenConnectedNow call sees the lost state and
            // reconnects.
            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }


    /**
     * 购买结果回调
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, @Nullable List purchases) {
        // An OK result with a null or empty list is reported as an error, not passed on; a
        // non-empty list reaches the listener with frozen false, marking a fresh purchase rather
        // than a query.
        if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            if(purchases == null || purchases.isEmpty()){
                reportError("onPurchasesUpdated", "onPurchasesUpdated purchases is empty" );
            }else if(listener != null) {
                //成功购买 flag为false
                listener.onPurchasesLoaded(purchases, false);
            }
        }else if(BillingClient.BillingResponseCode.ITEM_UNAVAILABLE == billingResult.getResponseCode()) {
            // ITEM_UNAVAILABLE is both logged and forwarded through onItemUnavailable; all other
            // error codes, user cancellation included, are only logged.
            reportError("onPurchasesUpdated",
                    "onPurchasesUpdated ITEM_UNAVAILABLE billingResult error code:"+billingResult.getResponseCode()+" message:"+billingResult.getDebugMessage()
            );
            if(listener != null) {
                listener.onItemUnavailable();
            }
        } else {
            reportError( "onPurchasesUpdated",
                    "onPurchasesUpdated billingResult error code:" + billingResult.getResponseCode() + " message:" + billingResult.getDebugMessage()
            );
        }
    }

    public boolean isReady() {
        // Only CONNECTED counts; CONNECTING, DISCONNECTED or a null client after endConnection all
        // return false.
        return billingClient != null && billingClient.getConnectionState() == BillingClient.ConnectionState.CONNECTED;
    }

    /**
     * The listener hears only successful consumes, so the response code it receives is always OK;
     * a failed consume is only logged.
     */
    public void consumePurchase(String purchaseToken) {
        runWhenConnectedNow(new Runnable() {
            @Override
            public void run() {
                ConsumeParams params = ConsumeParams.newBuilder().setPurchaseToken(purchaseToken).build();
                billingClient.consumeAsync(params, new ConsumeResponseListener() {
                    @Override
                    public void onConsumeResponse(@NonNull BillingResult billingResult, @NonNull String purchaseToken) {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            if (listener != null) {
                                listener.onConsumed(purchaseToken, billingResult.getResponseCode());
                            }
                        } else {
                            reportError("consumeAsync mClient.consumeAsync",
                                    "onConsumeResponse billingResult error code:"+billingResult.getResponseCode()+" message:"+billingResult.getDebugMessage()
                            );
                        }
                    }
                });
            }
        });
    }
    /**
     * Ends the connection only when it is ready, then drops the client either way, so isReady
     * returns false from then on.
     */
    public void endConnection() {
        if (billingClient != null && billingClient.isReady()) {
            billingClient.endConnection();
        }
        billingClient = null;
    }
    /**
     * 查询商品详情后启动购买流程
     */
    public void launchPurchaseFlow(final Activity activity, String type, String productId) {
        // A single-element list: productId "coins_100" becomes ["coins_100"], whose details come
        // back to a ProductLauncher that opens the flow on activity.
        List<String> skuList = new ArrayList<>();
        skuList.add(productId);
        querySkuDetails(skuList, type, new ProductLauncher(this,activity));
    }

    public interface BillingListener {
        /**
         * 购买列表返回
         *
         * @param purchases
         * @param frozen    查询结果为true,购买更新为false
         */
        void onPurchasesLoaded(List<Purchase> purchases, boolean frozen);

        /**
         * 消耗完成
         *
         * @param purchaseToken
         * @param responseCode
         */
        void onConsumed(String purchaseToken, int responseCode);

        /**
         * 不可购买
         */
        void onItemUnavailable();

        /**
         * 服务连接成功
         */
        void onServiceReady();

    }

    /**
     * Runs two independent queries: in-app purchases always, subscriptions only when the device
     * reports that feature as supported. Each OK answer is a separate onPurchasesLoaded call with
     * frozen true, so a listener may get two lists in either order; non-OK answers are ignored
     * without a report.
     */
    public void queryPurchases() {
        runWhenConnectedNow(new Runnable() {
            @Override
            public void run() {
                QueryPurchasesParams params = QueryPurchasesParams.newBuilder().setProductType(
                        BillingClient.ProductType.INAPP
                ).build();

                billingClient.queryPurchasesAsync(params, new PurchasesResponseListener() {
                    @Override
                    public void onPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List list) {
                        if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && listener != null) {
                            listener.onPurchasesLoaded(list, true);
                        }
                    }
                });

                // The feature check returns synchronously, before the subscription query is
                // issued.
                if(billingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS).getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    QueryPurchasesParams paramsSubs = QueryPurchasesParams.newBuilder().setProductType(
                            BillingClient.ProductType.SUBS
                    ).build();

                    billingClient.queryPurchasesAsync(paramsSubs, new PurchasesResponseListener() {
                        @Override
                        public void onPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List list) {
                            if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && listener != null) {
                                listener.onPurchasesLoaded(list, true);
                            }
                        }
                    });
                }
            }
        });
    }


    /**
     * Every id gets the same productType, so one call cannot mix in-app and subscription products.
     */
    public void querySkuDetails(final List<String> skuList, final String productType, final SkuDetailsCallback callback) {
        runWhenConnectedNow(new Runnable() {
            @Override
            public void run() {
                List<QueryProductDetailsParams.Product> list = new ArrayList<>();
                for (String item : skuList) {
                    QueryProductDetailsParams.Product product = QueryProductDetailsParams.Product.newBuilder().setProductId(item).setProductType(
                            productType
                    ).build();
                    list.add(product);
                }

                QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder().setProductList(
                        list
                ).build();

                billingClient.queryProductDetailsAsync(params, new ProductDetailsResponseListener() {
                    @Override
                    public void onProductDetailsResponse(@NonNull BillingResult billingResult, @NonNull List list) {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            // An empty OK result is still passed to the callback and then
                            // reported; with ProductLauncher as callback the same empty result is
                            // reported a second time. On a non-OK code the callback is never
                            // called.
                            if (!list.isEmpty()) {
                                if (callback != null) {
                                    callback.onSkuDetailsLoaded(list);
                                }
                            } else {
                                if (callback != null) {
                                    callback.onSkuDetailsLoaded(list);
                                }
                                reportError(
                                        "querySkuDetail queryProductDetailsAsync",
                                        "onProductDetailsResponse list is empty"
                                );
                            }
                        } else {
                            reportError(
                                    "querySkuDetail queryProductDetailsAsync",
                                    "billingResult error code:" + billingResult.getResponseCode() + " message:" + billingResult.getDebugMessage()
                            );
                        }
                    }
                });
            }
        });
    }


    public interface SkuDetailsCallback {
        void onSkuDetailsLoaded(List<ProductDetails> skuDetails);
    }

    /**
     * Carries only a message; in this code it is created for Crashlytics and never thrown.
     */
    public static class BillingException extends Exception{
        public BillingException(String msg) {
            super(msg);
        }
    }

}
