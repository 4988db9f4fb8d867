/*
 * Reports completed Google Play purchases and subscriptions to the backend. Each method builds an
 * HTTPS request to the purchase or subscription URL with the HistoryOrder's data, signature and
 * salt (plus price for purchases) and a signature query. It attaches a Bundle of the purchase
 * token, original JSON and purchase state (plus the auto-renew flag for subscriptions) and hands
 * both to WebTasks with the matching request code. The WithListener variants take the
 * com.bravovio.web callback type and call fetchWithCallbackFlags instead of fetchAsyncWithFlags.
 * After the main request, each method also posts a tracking copy while
 * ElapsedTimeTracker.isLoading is set.
 */
package app.billing;

import app.storage.DeflateUtils;
import app.storage.JsonBuilder;

import android.os.Bundle;
import android.text.TextUtils;

import api.ApiUrls;
import api.RequestCodes;

import com.android.billingclient.api.Purchase;
import com.sysato.comic.models.HistoryOrder;
import com.bravovio.web.HttpRequest;
import com.bravovio.web.WebTasks;

import callback.ResponseCallback;

import app.home.model.EarnCurrencyResult;
import app.home.model.SimpleResult;
import app.session.ElapsedTimeTracker;

public abstract class PurchaseOrderRequests {
    /**
     * Expects the data, signature and salt that PaymentUtils.buildHistoryOrder fills; price is not
     * set there, so the price query carries whatever the caller assigned.
     */
    public static void sendPurchaseOrder(Purchase purchase, HistoryOrder purchaseOrder, ResponseCallback listener) {


        HttpRequest request = HttpRequest.create(ApiUrls.getGooglePlayPurchaseUrl())
                .addQuery("data", purchaseOrder.data)
                .addQuery("signature", purchaseOrder.signature)
                .addQuery("s", purchaseOrder.salt)
                .addQuery("price", purchaseOrder.price)
                .addSignQuery()
                .setSupportHttps(true);
        // The constructor argument is only an initial capacity, so the bundle still holds all
        // three entries sent with the request code.
        Bundle bundle = new Bundle(1);
        bundle.putString("pay_purchase", purchase.getPurchaseToken());
        bundle.putString("pay_origin_json", purchase.getOriginalJson());
        bundle.putInt("state", purchase.getPurchaseState());
        WebTasks.fetchAsyncWithFlags(request,
                EarnCurrencyResult.class,
                listener,
                RequestCodes.GOOGLE_PURCHASE, bundle);

        // The tracking post runs only while ElapsedTimeTracker.isLoading is true, after the main
        // request has been handed off. It passes a null callback, so nothing here handles its
        // reply.
        if (ElapsedTimeTracker.isLoading) {
            String originJson = purchase.getOriginalJson();
            // TextUtils.isEmpty also catches null, so a missing original JSON becomes {} and the
            // tracked data field stays a JSON object.
            if (TextUtils.isEmpty(originJson)) {
                originJson = "{}";
            }
            // The body is the JSON text of data, signature and purchase time, compressed by
            // DeflateUtils before sending.
            WebTasks.fetchWithCallback(HttpRequest.create("https://track.comics.example/api/track/googleTrack").setSupportHttps(true).setBody(DeflateUtils.compress(JsonBuilder.create()
                            .putString("data", originJson)
                            .putString("signature", purchase.getSignature())
                            .putLong("s", purchase.getPurchaseTime())
                            .toJsonString())), SimpleResult.class,
                    null);
        }
    }


    /**
     * Sends the same request and tracking copy as sendPurchaseOrder, for callers holding the
     * com.bravovio.web callback type.
     */
    public static void sendPurchaseOrderWithListener(Purchase purchase, HistoryOrder purchaseOrder, com.bravovio.web.ResponseCallback listener) {


        HttpRequest request = HttpRequest.create(ApiUrls.getGooglePlayPurchaseUrl())
                .addQuery("data", purchaseOrder.data)
                .addQuery("signature", purchaseOrder.signature)
                .addQuery("s", purchaseOrder.salt)
                .addQuery("price", purchaseOrder.price)
                .addSignQuery()
                .setSupportHttps(true);
        Bundle bundle = new Bundle(3);
        bundle.putString("pay_purchase", purchase.getPurchaseToken());
        bundle.putString("pay_origin_json", purchase.getOriginalJson());
        bundle.putInt("state", purchase.getPurchaseState());
        WebTasks.fetchWithCallbackFlags(request,
                EarnCurrencyResult.class,
                listener,
                RequestCodes.GOOGLE_PURCHASE, bundle
        );

        if (ElapsedTimeTracker.isLoading) {
            String originJson = purchase.getOriginalJson();
            if (TextUtils.isEmpty(originJson)) {
                originJson = "{}";
            }
            WebTasks.fetchWithCallback(HttpRequest.create("https://track.comics.example/api/track/googleTrack").setSupportHttps(true).setBody(DeflateUtils.compress(JsonBuilder.create()
                            .putString("data", originJson)
                            .putString("signature", purchase.getSignature())
                            .putLong("s", purchase.getPurchaseTime())
                            .toJsonString())), SimpleResult.class,
                    null);
        }
    }


    /**
     * Uses the subscription URL and omits price. The bundle adds is_auto_subs from isAutoRenewing,
     * and the reply is parsed as SimpleResult.
     */
    public static void sendSubsOrder(Purchase purchase, HistoryOrder subsOrder, ResponseCallback listener) {
        HttpRequest request = HttpRequest.create(ApiUrls.getGoogleSubscriptionUrl())
                .addQuery("data", subsOrder.data)
                .addQuery("signature", subsOrder.signature)
                .addQuery("s", subsOrder.salt)
                .addSignQuery()
                .setSupportHttps(true);
        Bundle bundle = new Bundle(2);
        bundle.putString("pay_purchase", purchase.getPurchaseToken());
        bundle.putBoolean("is_auto_subs", purchase.isAutoRenewing());
        bundle.putString("pay_origin_json", purchase.getOriginalJson());
        bundle.putInt("state", purchase.getPurchaseState());
        WebTasks.fetchAsyncWithFlags(request,
                SimpleResult.class,
                listener,
                RequestCodes.GOOGLE_SUBSCRIPTION, bundle);

        // Same conditional tracking post as for purchases, built from the same three fields.
        if (ElapsedTimeTracker.isLoading) {
            String originJson = purchase.getOriginalJson();
            if (TextUtils.isEmpty(originJson)) {
                originJson = "{}";
            }
            WebTasks.fetchWithCallback(HttpRequest.create("https://track.comics.example/api/track/googleTrack").setSupportHttps(true).setBody(DeflateUtils.compress(JsonBuilder.create()
                            .putString("data", originJson)
                            .putString("signature", purchase.getSignature())
                            .putLong("s", purchase.getPurchaseTime())
                            .toString())),
                    SimpleResult.class,
                    null);
        }
    }

    /**
     * Subscription counterpart that takes the com.bravovio.web callback; unlike sendSubsOrder, it
     * parses the reply as EarnCurrencyResult.
     */
    public static void sendSubsOrderWithListener(Purchase purchase, HistoryOrder subsOrder, com.bravovio.web.ResponseCallback listener) {


        HttpRequest request = HttpRequest.create(ApiUrls.getGoogleSubscriptionUrl())
                .addQuery("data", subsOrder.data)
                .addQuery("signature", subsOrder.signature)
                .addQuery("s", subsOrder.salt)
                .addSignQuery()
                .setSupportHttps(true);
        Bundle bundle = new Bundle(4);
        bundle.putString("pay_purchase", purchase.getPurchaseToken());
        bundle.putBoolean("is_auto_subs", purchase.isAutoRenewing());
        bundle.putString("pay_origin_json", purchase.getOriginalJson());
        bundle.putInt("state", purchase.getPurchaseState());
        WebTasks.fetchWithCallbackFlags(request,
                EarnCurrencyResult.class,
                listener,
                RequestCodes.GOOGLE_SUBSCRIPTION, bundle
        );

        if (ElapsedTimeTracker.isLoading) {
            String originJson = purchase.getOriginalJson();
            if (TextUtils.isEmpty(originJson)) {
                originJson = "{}";
            }
            WebTasks.fetchWithCallback(HttpRequest.create("https://track.comics.example/api/track/googleTrack").setSupportHttps(true).setBody(DeflateUtils.compress(JsonBuilder.create()
                            .putString("data", originJson)
                            .putString("signature", purchase.getSignature())
                            .putLong("s", purchase.getPurchaseTime())
                            .toString())),
                    SimpleResult.class,
                    null);
        }
    }
}
