/*
 * Builds the payment-related HTTP requests and hands each to WebTasks. Each call passes the class
 * to parse the response into, the caller's callback, a request code and, for most requests, a
 * Bundle echoing the main parameters. The three buy methods post to the same pay-for-products URL
 * with type, cartoon_id and episode_id. The others read unlock status, pay info, buy info, coupons
 * and auto-subscription data.
 */
package app.comic;

import android.os.Bundle;

import api.ApiUrls;
import api.RequestCodes;

import app.home.model.CouponListResult;
import app.home.model.UnlockStatusResult;


import com.sysato.comic.models.BuyEpisodeResult;

import com.bravovio.web.HttpRequest;
import com.bravovio.web.ResponseCallback;
import com.bravovio.web.WebTasks;

import purchase.AutoSubscriptionResult;
import purchase.BuyEpisodeInfoResult;
import purchase.EpisodeBuyStatus;

public abstract class PurchaseRequests {
    public static void requestBuyEpisode(int type, int cartoonId, int discountId, ResponseCallback callback) {
        HttpRequest request = HttpRequest.post(ApiUrls.getUserPayForProductsUrl());
        request.setRefresh(true);
        request.addQuery("type", type);
        request.addQuery("cartoon_id", cartoonId);
        // Sends episode_id -1, as no single episode is named; PurchaseFlow calls this with type 4.
        request.addQuery("episode_id", -1);
        // A discount id of 0 or below leaves the discount_id parameter out; the same rule holds in
        // the other buy methods.
        if (discountId > 0) {
            request.addQuery("discount_id", discountId);
        }
        Bundle bundle = new Bundle(2);
        bundle.putInt("type", type);
        bundle.putInt("cartoon_id", cartoonId);
        WebTasks.fetchWithCallbackFlags(request, EpisodeBuyStatus.class, callback, RequestCodes.BUY_EPISODE, bundle);
    }

    public static void requestAutoBuy(int type, int cartoonId, int episodeId, int discountId, ResponseCallback callback, boolean verifySign) {
        HttpRequest request = HttpRequest.post(ApiUrls.getUserPayForProductsUrl());
        request.setRefresh(true);
        request.addQuery("type", type);
        request.addQuery("cartoon_id", cartoonId);
        request.addQuery("episode_id", episodeId);
        // verifySign is sent as auto_buy 1 or 0 and echoed as a boolean in the bundle.
        request.addQuery("auto_buy", verifySign ? 1 : 0);
        // PurchaseFlow's automatic buy passes discount 0, so its request carries no discount_id.
        if (discountId > 0) {
            request.addQuery("discount_id", discountId);
        }
        Bundle bundle = new Bundle(3);
        bundle.putInt("type", type);
        bundle.putInt("cartoon_id", cartoonId);
        bundle.putInt("episode_id", episodeId);
        bundle.putBoolean("auto_buy", verifySign);
        WebTasks.fetchWithCallbackFlags(request, EpisodeBuyStatus.class, callback, RequestCodes.BUY_EPISODE, bundle);
    }

    public static void requestBuyStatus(int episodeId, ResponseCallback callback) {
        // Unlike the buy requests, this request is signed and allows HTTPS, as is
        // requestEpisodeInfo.
        HttpRequest request = HttpRequest.get(ApiUrls.getLoadCartoonStatusUrl()).addQuery("episode_id", episodeId).addSignQuery().setSupportHttps(true);
        Bundle arguments = new Bundle(2);
        arguments.putInt("episode_id", episodeId);
        WebTasks.fetchWithCallbackFlags(request, UnlockStatusResult.class, callback, RequestCodes.EPISODE_UNLOCK, arguments);
    }

    public static void requestEpisodeInfo(int episodeId, ResponseCallback callback) {
        HttpRequest request = HttpRequest.post(ApiUrls.getPayInfoUrl()).addQuery("episode_id", episodeId).addSignQuery().setSupportHttps(true);
        Bundle arguments = new Bundle(2);
        arguments.putInt("episode_id", episodeId);
        WebTasks.fetchWithCallbackFlags(request, BuyEpisodeResult.class, callback, RequestCodes.EPISODE_UNLOCK, arguments);
    }

    public static void requestBatchPurchase(int type, int cartoonId, String episodeIds, int discountId, ResponseCallback callback) {
        HttpRequest request = HttpRequest.post(ApiUrls.getUserPayForProductsUrl());
        request.setRefresh(true);
        request.addQuery("type", type);
        request.addQuery("cartoon_id", cartoonId);
        // episodeIds is the comma-joined string built by PurchaseFlow, for example "12,13,", sent
        // in the same episode_id slot the single buys use.
        request.addQuery("episode_id", episodeIds);
        if (discountId > 0) {
            request.addQuery("discount_id", discountId);
        }
        Bundle bundle = new Bundle(2);
        bundle.putInt("type", type);
        bundle.putInt("cartoon_id", cartoonId);
        WebTasks.fetchWithCallbackFlags(request, EpisodeBuyStatus.class, callback, RequestCodes.BUY_EPISODE, bundle);
    }

    public static void requestSignInfo(int episodeId, ResponseCallback callback) {
        HttpRequest request = HttpRequest.get(ApiUrls.getBuyInfoUrl());
        request.setRefresh(true);
        request.addQuery("episode_id", episodeId);
        Bundle arguments = new Bundle(1);
        arguments.putInt("episode_id", episodeId);
        WebTasks.fetchWithCallbackFlags(request, BuyEpisodeInfoResult.class, callback, RequestCodes.BUY_INFO, arguments);
    }

    /**
     * Sends the same coupon request as requestCartoonDetail, but through fetchAsyncWithFlags with
     * a callback.ResponseCallback listener.
     */
    public static void requestCartoonInfo(int cartoonId, callback.ResponseCallback listener) {
        HttpRequest request = HttpRequest.get(ApiUrls.getUserReadCouponUrl());
        request.setRefresh(true);
        request.setSupportHttps(true);
        request.addQuery("cartoon_id", cartoonId);
        WebTasks.fetchAsyncWithFlags(request, CouponListResult.class, listener, RequestCodes.COUPON_LIST, null);
    }

    public static void requestCartoonDetail(int comicId, ResponseCallback callback) {
        HttpRequest request = HttpRequest.get(ApiUrls.getUserReadCouponUrl());
        request.setRefresh(true);
        request.setSupportHttps(true);
        request.addQuery("cartoon_id", comicId);
        WebTasks.fetchWithCallbackFlags(request, CouponListResult.class, callback, RequestCodes.COUPON_LIST, null);
    }

    public static void requestEpisodeList(int comicId, ResponseCallback callback) {
        HttpRequest request = HttpRequest.get(ApiUrls.autoSubscriptionUrl());
        request.addQuery("cartoon_id", comicId);
        request.setRefresh(true);
        // Parsed as AutoSubscriptionResult under the AUTO_SUBSCRIPTION code, with no bundle
        // echoed.
        WebTasks.fetchWithCallbackFlags(request, AutoSubscriptionResult.class, callback, RequestCodes.AUTO_SUBSCRIPTION, null);
    }
}
