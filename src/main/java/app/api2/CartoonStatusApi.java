/*
 * Sends a POST to the auto-subscription status URL with the cartoon id and status as query
 * parameters, and dispatches it asynchronously under RequestCodes.AUTO_SUBSCRIPTION_STATUS with a
 * two-entry bundle.
 */
package app.api2;

import android.os.Bundle;

import com.bravovio.web.HttpRequest;
import com.bravovio.web.WebTasks;

import callback.ResponseCallback;
import api.ApiUrls;
import api.RequestCodes;

public abstract class CartoonStatusApi {
    public static void updateCartoonStatus(int status, int cartoonId, ResponseCallback callback) {
        HttpRequest request = HttpRequest.post(ApiUrls.getSetAutoSubscriptionStatusUrl());
        request.setRefresh(true);
        request.addQuery("cartoon_id", cartoonId);
        request.addQuery("status", status);

        Bundle args = new Bundle(2);
        args.putInt("cartoon_id", cartoonId);
        // The status is stored under the bundle key "type", not "status", so anything reading this
        // bundle must use that key.
        args.putInt("type", status);
        WebTasks.fetchAsyncWithFlags(request, com.bravovio.web.RequestResult.class, callback,
                RequestCodes.AUTO_SUBSCRIPTION_STATUS, args);
    }
}
