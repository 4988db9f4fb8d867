/*
 * Fluent builder over a single JSONObject: each put method adds at most one entry and returns the
 * same builder, so calls can be chained. Entries with a null or empty key are skipped silently, as
 * are JSONExceptions. getJson returns the live object rather than a snapshot.
 */
package app.storage;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonBuilder {

    private JSONObject json = new JSONObject();

    private JsonBuilder() {
    }

    public static JsonBuilder create() {
        return new JsonBuilder();
    }

    public String toJsonString() {
        return json.toString();
    }

    public JSONObject getJson() {
        return json;
    }

    public JsonBuilder putInt(String key, int value) {
        if (!TextUtils.isEmpty(key)) {
            try {
                // A repeated key overwrites the earlier value.
                json.put(key, value);
            } catch (JSONException ignored) {
            }
        }
        return this;
    }

    public JsonBuilder putLong(String key, long value) {
        if (!TextUtils.isEmpty(key)) {
            try {
                json.put(key, value);
            } catch (JSONException ignored) {
            }
        }
        return this;
    }

    public JsonBuilder putString(String key, String value) {
        // Unlike the numeric puts, an empty or null value is also skipped, so putString("a", "")
        // leaves any earlier "a" entry in place.
        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
            try {
                json.put(key, value);
            } catch (JSONException ignored) {
            }
        }
        return this;
    }

    public JsonBuilder putArray(String key, ArrayList<JSONObject> value) {
        if (!TextUtils.isEmpty(key) && value != null) {
            try {
                JSONArray array = new JSONArray();
                // Elements keep the list's order, and an empty list still writes an empty array.
                for (JSONObject obj : value) {
                    array.put(obj);
                }
                json.put(key, array);
            } catch (JSONException ignored) {
            }
        }
        return this;
    }

    public JsonBuilder putObject(String key, JSONObject value) {
        if (!TextUtils.isEmpty(key) && value != null) {
            try {
                // The object is stored by reference, so later changes to it appear in the output.
                json.put(key, value);
            } catch (JSONException ignored) {
            }
        }
        return this;
    }

}
