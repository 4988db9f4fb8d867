package app.account;

import com.bravovio.web.HttpRequest;
import com.bravovio.web.ResponseCallback;
import com.bravovio.web.WebTasks;

import api.RequestCodes;
import app.home.model.CheckStatusResult;

/**
 * Asks the server whether this device's user is new; the callback gets a CheckStatusResult.
 */
public final class AccountInfoApi {
    private AccountInfoApi() {
    }

    public static void fetchAccountInfo(ResponseCallback callback) {
        WebTasks.fetchWithCallback(HttpRequest.get(RequestCodes.getApiBaseUrl() + "users/checkStatus"), CheckStatusResult.class, callback);
    }
}
