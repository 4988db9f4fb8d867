package app.event;

import app.feedback.FeedBackApi;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reports a numbered user event (favorite added, history saved, ...) for a signed-in user on the
 * app's tracking channel.
 */
public abstract class EventReporter {

    public static void report(int userId, int event, int code) {
        JSONObject payload = new JSONObject();
        try {
            payload.put("user_id", userId);
            payload.put("event", event);
            payload.put("code", code);
        } catch (JSONException ignored) {
        }
        FeedBackApi.sendTrackData(payload.toString());
    }
}
