/*
 * Starts an asynchronous HTTPS request to the purchase-items URL. The reply is parsed as
 * ShopItemResult and handed to the given callback under the PURCHASE_ITEMS request code, with no
 * extra bundle.
 */
package app.billing;

import api.ApiUrls;
import api.RequestCodes;

import com.bravovio.web.HttpRequest;
import com.bravovio.web.WebTasks;

import callback.ResponseCallback;

import app.home.model.ShopItemResult;

public abstract class OrderQueryRequest {
    public static void requestOrderStatus(ResponseCallback callback) {
        HttpRequest request = HttpRequest.create(ApiUrls.getPurchaseItemsUrl()).setSupportHttps(true);
        WebTasks.fetchAsyncWithFlags(request, ShopItemResult.class, callback, RequestCodes.PURCHASE_ITEMS, null);
    }
}
