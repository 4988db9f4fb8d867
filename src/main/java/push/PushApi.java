package push;

import app.context.AppContext;
import com.bravovio.web.RequestResult;
import app.notice.ApiResponse;
import app.storage.DeflateUtils;
import com.bravovio.ad.DeviceParams;
import com.bravovio.web.HttpRequest;
import com.bravovio.web.ResponseCallback;
import com.bravovio.web.WebTasks;

import org.json.JSONException;
import org.json.JSONObject;

import push.store.PushStorage;

/**
 * Requests of the push server: the in-app top-bar messages newer than the last one seen, closing
 * one of them, and registering this device's FCM token.
 */
public abstract class PushApi {
    private static final String HOST = "https://push.example/api/";

    /** Messages after maxId, leaving out the ids already pushed (comma-separated). */
    public static void fetchTopBarMessages(int maxId, String pushedIds, ResponseCallback callback) {
        HttpRequest request = HttpRequest.get(HOST + "topbar/messages")
                .addQuery("max_id", maxId)
                .addQuery("pushed_ids", pushedIds != null ? pushedIds : "");
        WebTasks.fetchWithCallbackFlags(request.setRefresh(true), ApiResponse.class, callback, 0, null);
    }

    public static void closeTopBarMessage(int id, ResponseCallback callback) {
        HttpRequest request = HttpRequest.post(HOST + "topbar/close").addQuery("id", id);
        WebTasks.fetchWithCallback(request, RequestResult.class, callback);
    }

    /** Sends the stored token with the device; nothing is sent before a token is stored. */
    public static void registerFcmToken() {
        String token = PushStorage.getFcmToken(AppContext.getApplication());
        if (token == null || token.isEmpty()) {
            return;
        }
        JSONObject body = new JSONObject();
        try {
            body.put("token", token);
            body.put("device", DeviceParams.buildDeviceObject(AppContext.getApplication()));
        } catch (JSONException e) {
            return;
        }
        HttpRequest request = HttpRequest.post(HOST + "fcm/register").setBody(DeflateUtils.compress(body.toString()));
        WebTasks.fetchWithCallback(request, RequestResult.class, null);
    }

    /** Registers the token again, under the account now signed in. */
    public static void update() {
        registerFcmToken();
    }
}
