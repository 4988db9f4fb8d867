// Stand-in for the Facebook SDK's Graph API requests. No Graph server can be reached: "me" answers
// with the current Profile's id and name (null without a token or profile), "my friends" with an
// empty list.
package com.facebook;

import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject obj, GraphResponse response);
    }

    public interface GraphJSONArrayCallback {
        void onCompleted(JSONArray array, GraphResponse response);
    }

    private final Runnable call;
    private Bundle parameters = new Bundle();

    private GraphRequest(Runnable call) {
        this.call = call;
    }

    public static GraphRequest newMeRequest(AccessToken token, GraphJSONObjectCallback callback) {
        return new GraphRequest(() -> {
            Profile profile = Profile.getCurrentProfile();
            JSONObject me = null;
            if (token != null && profile != null) {
                try {
                    me = new JSONObject().put("id", profile.getId()).put("name", profile.getName());
                } catch (JSONException e) {
                    me = null;
                }
            }
            callback.onCompleted(me, new GraphResponse());
        });
    }

    public static GraphRequest newMyFriendsRequest(AccessToken token, GraphJSONArrayCallback callback) {
        return new GraphRequest(() -> callback.onCompleted(new JSONArray(), new GraphResponse()));
    }

    public Bundle getParameters() {
        return parameters;
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        call.run();
    }
}
