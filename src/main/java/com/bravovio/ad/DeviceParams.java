/*
 * Builds and caches a JSON description of the device and app (identifiers, build fields, locale,
 * network, token, referrer) that request bodies embed as their "device" value. getDeviceJson
 * serves a cached string and calls buildDeviceObject only when neither a string nor an object is
 * cached. buildDeviceObject compares four tracked values against AppConfig and drops both caches
 * when any differs, so a change is picked up only when buildDeviceObject next runs. All state is
 * static and shared by every caller.
 */
package com.bravovio.ad;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import app.auth.AppConfig;
import app.storage.DeviceInfo;

public abstract class DeviceParams {

    /**
     * Last seen copies of the AppConfig values that decide cache validity; the other fields are
     * read fresh on each rebuild.
     */
    private static String adId;
    private static boolean limitAdTracking;
    private static String accessToken;
    private static String referrer;

    private static String cachedJson;
    private static JSONObject cachedObject;

    /**
     * Returns the cached string at once without checking AppConfig, so a changed token or referrer
     * appears here only after buildDeviceObject has run and cleared cachedJson.
     */
    public static String getDeviceJson(Context context) {
        if (cachedJson != null) {
            return cachedJson;
        }
        if (cachedObject == null) {
            cachedObject = buildDeviceObject(context);
        }
        cachedJson = cachedObject.toString();
        return cachedJson;
    }

    public static JSONObject buildDeviceObject(Context context) {
        // Any changed value clears both caches, so the check below falls through to a rebuild.
        if (!equalsNullable(adId, AppConfig.advertisingId)) {
            adId = AppConfig.advertisingId;
            cachedJson = null;
            cachedObject = null;
        }
        if (!equalsNullable(accessToken, AppConfig.accessToken)) {
            accessToken = AppConfig.accessToken;
            cachedJson = null;
            cachedObject = null;
        }
        if (!equalsNullable(referrer, AppConfig.referrer)) {
            referrer = AppConfig.referrer;
            cachedJson = null;
            cachedObject = null;
        }
        if (limitAdTracking != AppConfig.limitAdTracking) {
            limitAdTracking = AppConfig.limitAdTracking;
            cachedJson = null;
            cachedObject = null;
        }
        if (cachedObject != null) {
            return cachedObject;
        }
        JSONObject json = new JSONObject();
        putString(json, "udid", AppConfig.udid);
        putString(json, "aid", adId);
        putBoolean(json, "is_limit_ad_tracking", AppConfig.limitAdTracking);
        putString(json, "android_id", AppConfig.androidId);
        putString(json, "channel", AppConfig.channel);
        putString(json, "model", Build.MODEL);
        putString(json, "brand", Build.BRAND);
        putString(json, "cpu", Build.CPU_ABI);
        putString(json, "os_version", Build.VERSION.RELEASE);
        putString(json, "package_name", AppConfig.packageName);
        putString(json, "app_version", AppConfig.appVersion);
        putString(json, "carrier", AppConfig.carrier);
        putString(json, "resolution", AppConfig.resolution);
        // Country first, then language, e.g. a US English default gives "US_en"; an empty country
        // gives "_en".
        putString(json, "locale", Locale.getDefault().getCountry() + "_" + Locale.getDefault().getLanguage());
        putString(json, "network", DeviceInfo.getNetworkType());
        putString(json, "access_token", accessToken);
        putString(json, "mac", DeviceInfo.getMacAddress(context));
        putString(json, "imei", DeviceInfo.getImei(context));
        putString(json, "referrer", referrer);
        cachedObject = json;
        return json;
    }

    /**
     * Two nulls count as equal; null against a value does not.
     */
    private static boolean equalsNullable(String str1, String str2) {
        return str1 == null && str2 == null || str1 != null && str1.equals(str2);
    }

    private static void putString(JSONObject json, String name, String value) {
        // Null or empty values leave the key out rather than writing an empty string.
        if (TextUtils.isEmpty(value)) {
            return;
        }
        try {
            json.put(name, value);
        } catch (JSONException e) {
            // Do nothing.
        }
    }

    private static void putBoolean(JSONObject json, String name, boolean value) {
        try {
            json.put(name, value);
        } catch (JSONException e) {
            // Do nothing.
        }
    }
}
