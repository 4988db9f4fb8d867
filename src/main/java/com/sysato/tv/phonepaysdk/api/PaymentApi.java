/*
 * Wraps the payment HTTP endpoints: each static method builds a GET or POST request, adds its
 * query parameters and passes it to WebTasks.fetchWithCallbackFlags with the model class the reply
 * is parsed into. Results reach the caller only through the ResponseCallback. No state is kept
 * between calls. WebPayment calls fetchProducts first and calls fetchVipProfile from inside that
 * callback.
 */
package com.sysato.tv.phonepaysdk.api;

import android.text.TextUtils;

import com.sysato.tv.phonepaysdk.config.AppConfig;
import com.sysato.tv.phonepaysdk.model.ApiPaymentProducts;
import com.sysato.tv.phonepaysdk.model.ApiRedeemCodeResult;
import com.sysato.tv.phonepaysdk.model.ApiSearchPayment;
import com.sysato.tv.phonepaysdk.model.ApiThirdPartyVip;
import com.bravovio.web.WebTasks;
import com.bravovio.web.HttpRequest;
import com.bravovio.web.ResponseCallback;

public class PaymentApi {

    private static String host = "portal.example";

    public static void searchPayment(String key, int time, ResponseCallback callback) {
        HttpRequest request = HttpRequest.get(
                "http://arcade.example/api/payment/search");
        request.addQuery("key", key);
        request.addQuery("time", time);
        WebTasks.fetchWithCallbackFlags(request, ApiSearchPayment.class, callback, 0, null);
    }

    /**
     * The endpoint and app key depend on whether accessToken is empty. Null or "" requests the
     * index list with AppConfig.appKey, and any other token requests the product list with
     * AppConfig.gameCenterAppKey. The token only picks the branch and is not sent.
     */
    public static void fetchProducts(String accessToken, ResponseCallback callback) {
        if (TextUtils.isEmpty(accessToken)) {
            HttpRequest request = HttpRequest.get("http://partners.example/api/products/index");
            request.addQuery("app_key", AppConfig.appKey);

            WebTasks.fetchWithCallbackFlags(request, ApiPaymentProducts.class, callback, 0, null);
        } else {
            HttpRequest request = HttpRequest.get("http://partners.example/api/payment/productsList");
            request.addQuery("app_key", AppConfig.gameCenterAppKey);

            WebTasks.fetchWithCallbackFlags(request, ApiPaymentProducts.class, callback, 0, null);
        }
    }

    public static void redeemCode(String code, String token, ResponseCallback callback) {
        // The token is formatted straight into the URL's query string, while the code is added
        // through addQuery under the name invitate_key.
        HttpRequest request = HttpRequest.post(String.format("http://invites.example/api/invitationcodes/redeemcode?access_token=%s", token));
        request.addQuery("invitate_key", code);

        WebTasks.fetchWithCallbackFlags(request, ApiRedeemCodeResult.class, callback, 0, null);
    }

    public static void fetchVipProfile(String thirdPartyToken, ResponseCallback callback) {
        HttpRequest request = HttpRequest.get("http://partners.example/api/users/profile");
        request.addQuery("access_token", thirdPartyToken);
        WebTasks.fetchWithCallbackFlags(request, ApiThirdPartyVip.class, callback, 0, null);
    }

}
