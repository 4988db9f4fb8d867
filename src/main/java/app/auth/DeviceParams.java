/*
 * Builds a JSON object of device and app identifiers and caches it in static fields. Each call
 * compares four AppConfig values (appId, accessToken, referrer, limitAdTracking) with stored
 * snapshots. Any difference drops the cached object and records the new value, so the next object
 * is rebuilt from it. Other fields such as udid, channel, network type or MAC address are read
 * only on a rebuild, so their changes show up only after one of the four tracked values changes.
 * Callers get the shared cached instance, so changes they make to it carry into later calls.
 */
package app.auth;

import app.storage.DeviceInfo;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class DeviceParams {

    private static JSONObject cachedParams;
    private static String cachedKey;
    private static String cachedAid;
    private static String cachedAccessToken;
    private static String cachedReferrer;
    /**
     * Starts false, so when AppConfig.limitAdTracking is also false the first call finds no
     * difference here; the null cachedParams still forces a build.
     */
    private static boolean cachedLimitAdTracking;

    public static JSONObject buildParams(Context context) {
        // Invalidate the cache whenever one of the tracked config values changes
        if (!equalsNullable(cachedAid, AppConfig.appId)) {
            cachedAid = AppConfig.appId;
            cachedKey = null;
            cachedParams = null;
        }

        if (!equalsNullable(cachedAccessToken, AppConfig.accessToken)) {
            cachedAccessToken = AppConfig.accessToken;
            cachedKey = null;
            cachedParams = null;
        }

        if (!equalsNullable(cachedReferrer, AppConfig.referrer)) {
            cachedReferrer = AppConfig.referrer;
            cachedKey = null;
            cachedParams = null;
        }

        if (cachedLimitAdTracking != AppConfig.limitAdTracking) {
            cachedLimitAdTracking = AppConfig.limitAdTracking;
            cachedKey = null;
            cachedParams = null;
        }

        // Example: two calls with the same appId, token, referrer and flag return the same object
        // even if the network type changed in between.
        if (cachedParams != null) {
            return cachedParams;
        }

        JSONObject json = new JSONObject();
        putIfNotEmpty(json, "udid", AppConfig.udid);
        putIfNotEmpty(json, "aid", cachedAid);
        putBoolean(json, "is_limit_ad_tracking", AppConfig.limitAdTracking);
        putIfNotEmpty(json, "android_id", AppConfig.androidId);
        putIfNotEmpty(json, "channel", AppConfig.channel);
        putIfNotEmpty(json, "model", Build.MODEL);
        putIfNotEmpty(json, "brand", Build.BRAND);
        putIfNotEmpty(json, "os_version", Build.VERSION.RELEASE);
        putIfNotEmpty(json, "package_name", AppConfig.packageName);
        putIfNotEmpty(json, "app_version", AppConfig.appVersion);
        putIfNotEmpty(json, "carrier", AppConfig.carrier);
        putIfNotEmpty(json, "resolution", AppConfig.resolution);
        // Formed as country then language, e.g. "US_en"; with no country it is "_en", so this
        // value is never empty and always written.
        putIfNotEmpty(json, "locale", Locale.getDefault().getCountry() + "_" + Locale.getDefault().getLanguage());
        putIfNotEmpty(json, "network", DeviceInfo.getNetworkType());
        putIfNotEmpty(json, "access_token", cachedAccessToken);
        putIfNotEmpty(json, "mac", DeviceInfo.getMacAddress(context));
        putIfNotEmpty(json, "referrer", cachedReferrer);

        cachedParams = json;

        return cachedParams;
    }


    private static boolean equalsNullable(String a, String b) {
        // Null-safe equality: two nulls match, and a null never matches a non-null value.
        return a == null && b == null || a != null && a.equals(b);
    }

    private static void putIfNotEmpty(JSONObject json, String name, String value) {
        // Null or empty values are skipped, so the key is absent rather than present with an empty
        // string.
        if (TextUtils.isEmpty(value)) {
            return;
        }

        try {
            json.put(name, value);
        } catch (JSONException ignored) {
        }
    }

    private static void putBoolean(JSONObject json, String name, boolean value) {
        try {
            // Unlike the string fields, the boolean is always written, including false.
            json.put(name, value);
        } catch (JSONException ignored) {
        }
    }
}
