/*
 * Wraps a Play Billing client so callers receive purchases and product details through callback
 * interfaces, while every failure is recorded in Crashlytics. The constructor builds the client
 * and starts a connection, and a successful setup notifies onConnected and then queries existing
 * purchases. Each query goes through runWhenConnected, which runs the work at once only when the
 * client's state field a is 2 and client.a() returns true, and otherwise hands the work to
 * startConnection. startConnection runs it only after a setup result whose a is 0. Results of the
 * purchase flow arrive in onPurchasesUpdated, and endConnection tears the client down and sets
 * billingClient to null.
 */
package com.sysato.comic.billing;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.d0_2;
import com.android.billingclient.api.h0_2;
import com.android.billingclient.api.j0_2;
import com.android.billingclient.api.u0_2;
import com.android.billingclient.api.u_2;
import com.android.billingclient.api.v_2;
import com.google.android.gms.internal.play_billing.zzai;
import com.google.android.gms.internal.play_billing.zzb;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.bravovio.context.AppContext;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ExecutorService;

/**
 * Passes itself to the client constructor as the PurchasesUpdatedListener, so results of the
 * purchase flow come back to onPurchasesUpdated.
 */
public final class BillingManager implements PurchasesUpdatedListener {

    /**
     * Set in the constructor and set to null by endConnection; only endConnection and
     * runWhenConnected test it for null before use.
     */
    public com.android.billingclient.api.a_2 billingClient;
    /**
     * Optional receiver of results; most call sites check it for null before calling it.
     */
    public final BillingCallback listener;

    public BillingManager(BillingCallback billingCallback){
        com.android.billingclient.api.f_2 builder = new com.android.billingclient.api.f_2();
        billingClient = new com.android.billingclient.api.a_2(builder, AppContext.getApplication(), this);
        listener = billingCallback;

        // The runnable runs only when the setup result reaching the state listener has a equal to
        // 0. If setup fails, onConnected and the first purchase query are skipped and the failure
        // is only sent to Crashlytics.
        startConnection(new Runnable() {
            @Override
            public void run() {
                if(listener != null){
                    listener.onConnected();
                }
                queryPurchases();
            }
        });
    }

    public void endConnection(){
        // Teardown runs only when client.a() returns true; it ends by setting state 3, which
        // startConnection treats as a closed client that it will not rebind.
        if(billingClient != null && billingClient.a()){
            com.android.billingclient.api.a_2 client = billingClient;
            client.k(h0_2.c(12));
            try {
                if (client.d != null) {
                    // Unregister the client's broadcast receivers
                    u0_2 broadcastManager = client.d;
                    broadcastManager.f.c(broadcastManager.a);
                    broadcastManager.g.c(broadcastManager.a);
                }
                if (client.h != null) {
                    d0_2 serviceConnection = client.h;
                    synchronized (serviceConnection.a) {
                        serviceConnection.c = null;
                        serviceConnection.b = true;
                    }
                }
                // Unbinds only when both h and g are set, then clears h so the connection object
                // is not unbound twice.
                if (client.h != null && client.g != null) {
                    zzb.zzj("BillingClient", "Unbinding from service.");
                    client.e.unbindService(client.h);
                    client.h = null;
                }
                client.g = null;
                ExecutorService executorService = client.v;
                if (executorService != null) {
                    // shutdownNow interrupts running tasks and drops queued ones on the client's
                    // executor before the field is cleared.
                    executorService.shutdownNow();
                    client.v = null;
                }
            } catch (Exception e) {
                // Any exception during teardown is logged rather than rethrown, so the finally
                // block still marks the client closed.
                zzb.zzl("BillingClient", "There was an exception while ending connection!", e);
            } finally {
                // Mark the client as closed
                client.a = 3;
            }
        }
        // Cleared whether or not the teardown above ran.
        billingClient = null;
    }



    /**
     * Decides between running the work immediately and connecting first. Both conditions must hold
     * for the immediate path; in every other case the runnable is handed to startConnection and
     * runs later, or not at all if setup fails.
     */
    public void runWhenConnected(Runnable runnable){
        boolean isConnected = false;
        // Among the states this class handles, startConnection sets 1 while binding and 0 after a
        // failed bind, and endConnection sets 3, leaving 2 as the connected value.
        if(billingClient != null && billingClient.a == 2){
            isConnected = true;
        }
        if(isConnected && billingClient.a()){
            runnable.run();
        }else {
            startConnection(runnable);
        }
    }

    /**
     * A result with a equal to 0 and a non-empty list forwards the purchases. A result of 0 with a
     * null or empty list is only reported. A result of 4 is reported and then triggers
     * onItemUnavailable, and any other result is only reported.
     */
    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult,
            @Nullable List<Purchase> purchases) {
        if (billingResult.a == 0) {
            if(purchases != null && !purchases.isEmpty()){
                if(listener != null){
                    listener.onPurchases(purchases);
                }
            }else {
                reportError("onPurchasesUpdated","onPurchasesUpdated purchases is empty");
            }
        } else if (4 == billingResult.a) {
            reportError("onPurchasesUpdated","onPurchasesUpdated ITEM_UNAVAILABLE billingResult error code:"
                    +billingResult.a+" message:"+billingResult.b);
            if(listener != null){
                listener.onItemUnavailable();
            }
        } else {
            reportError("onPurchasesUpdated","onPurchasesUpdated billingResult error code:"+billingResult.a+" message:"+billingResult.b);
        }
    }

    /**
     * Queries owned in-app purchases first and then, if the feature result chosen below has a
     * equal to 0, owned subscriptions. Each list returned with a result of 0 goes to
     * listener.onPurchases on its own, so the listener can be called twice per query and can
     * receive empty lists.
     */
    public void queryPurchases() {
        runWhenConnected(new Runnable() {
            @Override
            public void run() {
                QueryPurchasesParams.Builder builder = new QueryPurchasesParams.Builder();
                // "inapp" is the billing library's product type string for one-time products.
                builder.a = "inapp";
                QueryPurchasesParams queryPurchasesParams = new QueryPurchasesParams(builder);
                billingClient.b(queryPurchasesParams, new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(@NonNull BillingResult billingResult,
                            @NonNull List<Purchase> purchasesList) {
                        if (billingResult.a == 0) {
                            listener.onPurchases(purchasesList);
                        }
                    }
                });

                // Subscriptions are only queried when the feature check succeeds
                BillingResult subsResult;
                // Chooses the result that gates the subscription query: j0_2.h when client.a()
                // returns false, otherwise j0_2.g or j0_2.j depending on billingClient.i.
                if(!billingClient.a()){
                    subsResult = j0_2.h;
                    if(subsResult.a != 0){
                        billingClient.j(h0_2.a(2, 5, subsResult));
                    }else {
                        billingClient.k(h0_2.c(5));
                    }
                }else {
                    subsResult = j0_2.a;
                    if(billingClient.i){
                        subsResult = j0_2.g;
                    }else {
                        subsResult = j0_2.j;
                    }
                    billingClient.l(subsResult, 9, 2);
                }


                // Subscriptions are queried only when the chosen result has a equal to 0.
                if (subsResult.a == 0) {
                    QueryPurchasesParams.Builder builder2 = new QueryPurchasesParams.Builder();
                    // "subs" is the billing library's product type string for subscriptions.
                    builder2.a = "subs";
                    QueryPurchasesParams queryPurchasesParams2 = new QueryPurchasesParams(builder2);
                    billingClient.b(queryPurchasesParams2, new PurchasesResponseListener() {
                        @Override
                        public void onQueryPurchasesResponse(@NonNull BillingResult billingResult,
                                @NonNull List<Purchase> purchasesList) {
                            if (billingResult.a == 0) {
                                listener.onPurchases(purchasesList);
                            }
                        }
                    });

                }
            }
        });
    }


    /**
     * Builds one Product per id, all sharing productType, then validates the list and schedules an
     * asynchronous details query on the client. The checks throw IllegalArgumentException inside
     * the runnable. The exception therefore reaches the caller only when the client is already
     * connected; otherwise it is thrown from within the setup callback.
     */
    public void queryProductDetails(final List<String> skuStringList,
            final String productType,final ProductDetailsCallback callback){
        runWhenConnected(new Runnable() {
            @Override
            public void run() {
                List<QueryProductDetailsParams.Product> skuList = new ArrayList<>();
                for (String itemId : skuStringList) {
                    QueryProductDetailsParams.Product.Builder builder = new QueryProductDetailsParams.Product.Builder();
                    builder.a = itemId;
                    builder.b = productType;
                    // The type "first_party" is rejected because this path never supplies the
                    // serialized doc id that such products need.
                    if ("first_party".equals(builder.b)) {
                        throw new IllegalArgumentException("Serialized doc id must be provided for first party products.");
                    }
                    // A null entry in skuStringList fails here; a null skuStringList itself fails
                    // earlier, in the for loop.
                    if (builder.a == null) {
                        throw new IllegalArgumentException("Product id must be provided.");
                    }
                    if (builder.b == null) {
                        throw new IllegalArgumentException("Product type must be provided.");
                    }
                    skuList.add(new QueryProductDetailsParams.Product(builder));
                }
                QueryProductDetailsParams.Builder queryProductDetailsParamsBuilder = new QueryProductDetailsParams.Builder();
                // An empty skuStringList reaches this check and throws, so callers must pass at
                // least one id.
                if (skuList.isEmpty()) {
                    throw new IllegalArgumentException("Product list cannot be empty.");
                }
                // Types other than "play_pass_subs" must all match. For example, mixing "inapp"
                // and "subs" would leave two entries in the set and throw.
                HashSet<String> productTypes = new HashSet<>();
                for (QueryProductDetailsParams.Product product : skuList) {
                    if (!"play_pass_subs".equals(product.b)) {
                        productTypes.add(product.b);
                    }
                }
                if (productTypes.size() > 1) {
                    throw new IllegalArgumentException("All products should be of the same product type.");
                }
                queryProductDetailsParamsBuilder.a = zzai.zzj(skuList);
                QueryProductDetailsParams queryProductDetailsParams = new QueryProductDetailsParams(queryProductDetailsParamsBuilder);
                com.android.billingclient.api.a_2 client = billingClient;
                // On a result of 0 the callback receives the list even when it is empty, so
                // callers must handle an empty productDetailsList; the empty case is also
                // reported. Any other result is only reported, and the callback is not called at
                // all.
                ProductDetailsResponseListener responseListener = (billingResult, productDetailsList) -> {
                    if (billingResult.a == 0) {
                        if (!productDetailsList.isEmpty()) {
                            if(callback != null){
                                callback.onProductDetailsLoaded(productDetailsList);
                            }
                        } else {
                            if(callback != null){
                                callback.onProductDetailsLoaded(productDetailsList);
                            }
                            reportError("querySkuDetail queryProductDetailsAsync","onProductDetailsResponse list is empty");
                        }
                    } else {
                        reportError("querySkuDetail queryProductDetailsAsync","billingResult error code:"+billingResult.a+" message:"+billingResult.b);
                    }
                };
                // Three branches answer the listener synchronously with an empty list: client.a()
                // is false, client.p is false, or client.i returns null because the query could
                // not be scheduled. Otherwise client.i receives a u_2 built from the params and
                // listener, the value 30000L, a v_2 built from the listener, and client.d().
                if (!client.a()) {
                    BillingResult disconnected = j0_2.h;
                    client.j(h0_2.a(2, 7, disconnected));
                    responseListener.onProductDetailsResponse(disconnected, new ArrayList<>());
                } else if (!client.p) {
                    zzb.zzk("BillingClient", "Querying product details is not supported.");
                    BillingResult notSupported = j0_2.m;
                    client.j(h0_2.a(20, 7, notSupported));
                    responseListener.onProductDetailsResponse(notSupported, new ArrayList<>());
                } else if (client.i(new u_2(client, queryProductDetailsParams, responseListener), 30000L,
                        new v_2(client, responseListener), client.d()) == null) {
                    // The query could not be scheduled
                    BillingResult result = client.f();
                    client.j(h0_2.a(25, 7, result));
                    responseListener.onProductDetailsResponse(result, new ArrayList<>());
                }
            }
        });
    }



    /**
     * Created by reportError so that each billing problem reaches Crashlytics as an exception that
     * carries the error message.
     */
    public static class GooglePayUsedExcept extends Exception {

        /**
         * Constructs a new {@code Exception} that includes the current stack trace.
         */
        public GooglePayUsedExcept() {
            super();
        }

        /**
         * Constructs a new {@code Exception} with the current stack trace and the specified detail
         * message.
         *
         * @param detailMessage the detail message for this exception.
         */
        public GooglePayUsedExcept(String detailMessage) {
            super(detailMessage);
        }

        /**
         * Constructs a new {@code Exception} with the current stack trace, the specified detail
         * message and the specified cause.
         *
         * @param detailMessage the detail message for this exception.
         * @param throwable     the cause of this exception.
         */
        public GooglePayUsedExcept(String detailMessage, Throwable throwable) {
            super(detailMessage, throwable);
        }

        /**
         * Constructs a new {@code Exception} with the current stack trace and the specified cause.
         *
         * @param throwable the cause of this exception.
         */
        public GooglePayUsedExcept(Throwable throwable) {
            super(throwable);
        }
    }
    /**
     * Adds methodName to the Crashlytics log and then records a new exception holding
     * errorMessage, so each call produces one non-fatal report; the BillingCallback is not
     * notified.
     */
    public void reportError(String methodName,String errorMessage){
        FirebaseCrashlytics.getInstance().log(methodName);
        FirebaseCrashlytics.getInstance().recordException(new GooglePayUsedExcept(errorMessage));
    }



    /**
     * Runs runnable once stateListener receives a result whose a is 0; any other result is
     * reported and the runnable is dropped. Every outcome except a successful bindService calls
     * stateListener synchronously before returning. A successful bind returns without calling it,
     * leaving stateListener with the d0_2 stored in client.h.
     */
    public void startConnection(Runnable runnable){
        com.android.billingclient.api.a_2 client = billingClient;
        com.android.billingclient.api.b_2 stateListener = new com.android.billingclient.api.b_2() {
            @Override
            public void a(@NonNull BillingResult billingResult) {
                if (billingResult.a ==  0) {
                    if(runnable != null){
                        runnable.run();
                    }
                }else {
                    reportError("startServiceConnection mClient.startConnection","onBillingSetupFinished billingResult error code:"
                            +billingResult.a+" message:"+billingResult.b);
                }
            }
        };
        // When client.a() already returns true, the listener receives j0_2.g at once and no new
        // bind is attempted.
        if (client.a()) {
            zzb.zzj("BillingClient", "Service connection is valid. No need to re-initialize.");
            client.k(h0_2.c(6));
            stateListener.a(j0_2.g);
        } else {
            int errorReason = 1;
            // State 1 means a bind started by this method is still pending (set below). The caller
            // gets j0_2.c instead of a second bind, and this runnable is not attached to the
            // pending bind.
            if (client.a == 1) {
                zzb.zzk("BillingClient", "Client is already in the process of connecting to billing service.");
                BillingResult connecting = j0_2.c;
                client.j(h0_2.a(37, 6, connecting));
                stateListener.a(connecting);
            } else if (client.a == 3) {
                zzb.zzk("BillingClient",
                        "Client was already closed and can't be reused. Please create another instance.");
                BillingResult closed = j0_2.h;
                client.j(h0_2.a(38, 6, closed));
                stateListener.a(closed);
            } else {
                // Marks a bind in progress before binding, so overlapping calls take the state 1
                // branch above.
                client.a = 1;
                zzb.zzj("BillingClient", "Starting in-app billing setup.");
                client.h = new d0_2(client, stateListener);
                Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
                intent.setPackage("com.android.vending");
                // Only the first service that resolves for the bind action within the Play Store
                // package is considered.
                List<ResolveInfo> services = client.e.getPackageManager().queryIntentServices(intent, 0);
                if (services != null && !services.isEmpty()) {
                    ServiceInfo serviceInfo = services.get(0).serviceInfo;
                    if (serviceInfo != null) {
                        String packageName = serviceInfo.packageName;
                        String className = serviceInfo.name;
                        // Only bind to the billing service of the Play Store
                        if ("com.android.vending".equals(packageName) && className != null) {
                            ComponentName componentName = new ComponentName(packageName, className);
                            Intent serviceIntent = new Intent(intent);
                            serviceIntent.setComponent(componentName);
                            serviceIntent.putExtra("playBillingLibraryVersion", client.b);
                            // Flag 1 is Context.BIND_AUTO_CREATE. On success the method returns
                            // with the state still at 1.
                            if (client.e.bindService(serviceIntent, client.h, 1)) {
                                zzb.zzj("BillingClient", "Service was bonded successfully.");
                                return;
                            }
                            zzb.zzk("BillingClient", "Connection to Billing service is blocked.");
                            // Reason codes sent with the failure: 39 when the bind is refused, 40
                            // when the package or class does not match, 41 when no service
                            // resolves, and the initial 1 when the resolved entry has no
                            // serviceInfo.
                            errorReason = 39;
                        } else {
                            zzb.zzk("BillingClient", "The device doesn't have valid Play Store.");
                            errorReason = 40;
                        }
                    }
                } else {
                    errorReason = 41;
                }
                // Each failed bind path resets the state to 0, so a later call can try binding
                // again, and then answers the listener with j0_2.b.
                client.a = 0;
                zzb.zzj("BillingClient", "Billing service unavailable on device.");
                BillingResult unavailable = j0_2.b;
                client.j(h0_2.a(errorReason, 6, unavailable));
                stateListener.a(unavailable);
            }
        }
    }


    /**
     * Receives the details list, which may be empty, only for results whose a is 0.
     */
    public interface ProductDetailsCallback {
        public void onProductDetailsLoaded(List<ProductDetails> productDetailsList);
    }

    /**
     * onPurchases takes a raw List; this class passes it List<Purchase> values from both the
     * update callback and the query listeners.
     */
    public interface BillingCallback{
        public void onItemUnavailable();
        public void onError(String msg);
        public void onConnected();
        public void onPurchases(List purchases);
    }
}
