/*
 * Fluent wrapper around one JSONObject: every put returns the builder so calls chain, and bad
 * input is dropped silently instead of throwing. A null or empty key is ignored by every setter.
 * String values are also skipped when null or empty, and object values and lists are skipped when
 * null.
 */
package com.bravovio.util;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonBuilder {
    /**
     * Created once per builder; getJson returns this same object, so later puts show up in it.
     */
    private JSONObject json;

    private JsonBuilder() {
        json = new JSONObject();
    }

    public JsonBuilder put(String key, int value) {
        if (!TextUtils.isEmpty(key)) {
            try {
                json.put(key, value);
            } catch (JSONException e) {
                // Nothing to do...
            }
        }
        return this;
    }

    public JsonBuilder put(String key, long value) {
        if (!TextUtils.isEmpty(key)) {
            try {
                json.put(key, value);
            } catch (JSONException e) {
                // Nothing to do...
            }
        }
        return this;
    }

    /**
     * A null or empty value leaves the key absent, and any earlier value under that key stays as
     * it was.
     */
    public JsonBuilder put(String key, String value) {
        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
            try {
                json.put(key, value);
            } catch (JSONException e) {
                // Nothing to do...
            }
        }
        return this;
    }

    public JsonBuilder put(String key, JSONObject value) {
        if (!TextUtils.isEmpty(key) && value != null) {
            try {
                json.put(key, value);
            } catch (JSONException e) {
                // Nothing to do...
            }
        }
        return this;
    }

    /**
     * Copies the list into a new JSONArray in order; an empty list stores an empty array.
     */
    public JsonBuilder putArray(String key, ArrayList<JSONObject> jsons) {
        if (!TextUtils.isEmpty(key) && jsons != null) {
            try {
                JSONArray array = new JSONArray();
                for (JSONObject js : jsons) {
                    array.put(js);
                }
                json.put(key, array);
            } catch (JSONException e) {
                // Nothing to do...
            }
        }
        return this;
    }

    public JSONObject getJson() {
        return json;
    }

    public String toJsonString() {
        return json.toString();
    }

    /**
     * The only way to get a builder, because the constructor is private.
     */
    public static JsonBuilder create() {
        return new JsonBuilder();
    }
}
