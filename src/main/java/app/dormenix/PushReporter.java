/*
 * Sends a push-tracking event. buildPayload assembles a JSON object with the event fields, the FCM
 * token, the current time and device info, and sendReport passes its string form to
 * FeedBackApi.sendTrackData.
 */
package app.dormenix;

import android.content.Context;

import app.feedback.FeedBackApi;
import com.bravovio.ad.DeviceParams;
import push.store.PushStorage;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class PushReporter {

    private static String buildPayload(Context context, String type,
                                       String messageId, String action) {
        JSONObject payload = new JSONObject();
        // A JSONException stops filling at the failing put, but the fields added before it are
        // still sent; invalid device JSON drops only devices_info.
        try {
            payload.put("type", type);
            payload.put("message_id", messageId);
            payload.put("action", action);
            payload.put("push_token", PushStorage.getFcmToken(context));
            payload.put("timestamp", System.currentTimeMillis());
            JSONObject params = new JSONObject(DeviceParams.getDeviceJson(context));
            payload.put("devices_info", params);
        } catch (JSONException ignored) {

        }
        return payload.toString();
    }

    public static void sendReport(Context context, String type,
                                  String messageId, String action) {
        String payload = buildPayload(context,type,messageId,action);
        FeedBackApi.sendTrackData(payload);
    }
}
