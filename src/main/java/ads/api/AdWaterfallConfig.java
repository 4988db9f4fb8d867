/*
 * Models an ad waterfall configuration that can be read two ways: fastjson2 binds it through the
 * field annotations, while the String constructor and toJson map the same keys by hand with
 * org.json. Intervals holds one int per placement, and Vendors holds one Vendor array per
 * placement, plus a native array that has no interval. Parsing tolerates gaps: text that cannot be
 * parsed leaves both sections null, absent sections stay null, and absent vendor keys fall back to
 * empty strings, 0 or false. Output skips null sections and null arrays, so a parse-then-serialize
 * round trip can add defaulted keys but never invents a section.
 */
package ads.api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@com.alibaba.fastjson2.annotation.JSONType
public class AdWaterfallConfig {

    /**
     * Per-placement int values; a missing key reads as 0 in the String constructor.
     */
    @com.alibaba.fastjson2.annotation.JSONType
    public static class Intervals {
        @com.alibaba.fastjson2.annotation.JSONField(name = "banner")
        public int banner;

        @com.alibaba.fastjson2.annotation.JSONField(name = "interstitial")
        public int interstitial;

        @com.alibaba.fastjson2.annotation.JSONField(name = "splash")
        public int splash;

        @com.alibaba.fastjson2.annotation.JSONField(name = "mini_interstitial")
        public int miniInterstitial;

        @com.alibaba.fastjson2.annotation.JSONField(name = "transition")
        public int transition;
    }

    /**
     * One Vendor array per placement; the native key maps to nativeAd because native is a Java
     * keyword.
     */
    @com.alibaba.fastjson2.annotation.JSONType
    public static class Vendors {
        @com.alibaba.fastjson2.annotation.JSONField(name = "banner")
        public Vendor[] banner;

        @com.alibaba.fastjson2.annotation.JSONField(name = "interstitial")
        public Vendor[] interstitial;

        @com.alibaba.fastjson2.annotation.JSONField(name = "splash")
        public Vendor[] splash;

        @com.alibaba.fastjson2.annotation.JSONField(name = "mini_interstitial")
        public Vendor[] miniInterstitial;

        @com.alibaba.fastjson2.annotation.JSONField(name = "native")
        public Vendor[] nativeAd;

        @com.alibaba.fastjson2.annotation.JSONField(name = "transition")
        public Vendor[] transition;
    }

    /**
     * One waterfall entry; parseVendorArray fills it with optString, optInt and optBoolean, so
     * absent keys become "", 0 and false rather than null.
     */
    @com.alibaba.fastjson2.annotation.JSONType
    public static class Vendor {
        @com.alibaba.fastjson2.annotation.JSONField(name = "key")
        public String key;

        @com.alibaba.fastjson2.annotation.JSONField(name = "vendor")
        public String vendor;

        @com.alibaba.fastjson2.annotation.JSONField(name = "weight")
        public int weight;

        @com.alibaba.fastjson2.annotation.JSONField(name = "is_landscape_support")
        public boolean isLandscapeSupport;

        @com.alibaba.fastjson2.annotation.JSONField(name = "is_portrait_support")
        public boolean isPortraitSupport;

        @com.alibaba.fastjson2.annotation.JSONField(name = "timeout")
        public int timeout;
    }

    @com.alibaba.fastjson2.annotation.JSONField(name = "intervals")
    public Intervals intervals;

    @com.alibaba.fastjson2.annotation.JSONField(name = "vendors")
    public Vendors vendors;

    /**
     * Reads the array under name into Vendors sized to match it, returning null when the key is
     * absent or not an array. Example: [{"key":"a","weight":3}, 5] gives length 2, where slot 0
     * has key a, vendor "", weight 3, timeout 0 and both flags false, and slot 1 is null because 5
     * is not an object.
     */
    private static Vendor[] parseVendorArray(JSONObject json, String name) {
        JSONArray vendorArrayJSON = json.optJSONArray(name);
        if (vendorArrayJSON == null) {
            return null;
        }
        int length = vendorArrayJSON.length();
        Vendor[] vendorArray = new Vendor[length];
        for (int i = 0; i < length; i++) {
            JSONObject vendorJSON = vendorArrayJSON.optJSONObject(i);
            // Non-object entries keep a null slot, so indices match the source array.
            if (vendorJSON != null) {
                vendorArray[i] = new Vendor();
                vendorArray[i].key = vendorJSON.optString("key");
                vendorArray[i].vendor = vendorJSON.optString("vendor");
                vendorArray[i].weight = vendorJSON.optInt("weight");
                vendorArray[i].isLandscapeSupport = vendorJSON.optBoolean("is_landscape_support");
                vendorArray[i].isPortraitSupport = vendorJSON.optBoolean("is_portrait_support");
                vendorArray[i].timeout = vendorJSON.optInt("timeout");
            }
        }
        return vendorArray;
    }

    /**
     * The put helpers swallow JSONException, so a failed put just leaves the key out; org.json
     * also drops a key when a null String or object is put, as happens with a null vendor key.
     */
    private static void putInt(JSONObject json, String name, int value) {
        try {
            json.put(name, value);
        } catch (JSONException e) {

        }
    }

    private static void putString(JSONObject json, String name, String value) {
        try {
            json.put(name, value);
        } catch (JSONException e) {

        }
    }

    private static void putObject(JSONObject json, String name, JSONObject value) {
        try {
            json.put(name, value);
        } catch (JSONException e) {

        }
    }

    private static void putBoolean(JSONObject json, String name, boolean value) {
        try {
            json.put(name, value);
        } catch (JSONException e) {

        }
    }

    /**
     * Writes every slot of vendors under name; the loop would throw on a null array, so callers
     * must pass a non-null one, and toJson checks each array before calling.
     */
    private static void putVendorArray(JSONObject json, String name, Vendor[] vendors) {
        JSONArray array = new JSONArray();
        for (Vendor vendor : vendors) {
            if (vendor == null) {
                // A null slot is written as JSON null to keep positions, and parseVendorArray
                // reads it back as a null slot.
                array.put(JSONObject.NULL);
                continue;
            }
            JSONObject item = new JSONObject();
            putString(item, "key", vendor.key);
            putString(item, "vendor", vendor.vendor);
            putInt(item, "weight", vendor.weight);
            putBoolean(item, "is_landscape_support", vendor.isLandscapeSupport);
            putBoolean(item, "is_portrait_support", vendor.isPortraitSupport);
            putInt(item, "timeout", vendor.timeout);
            array.put(item);
        }
        try {
            json.put(name, array);
        } catch (JSONException e) {

        }
    }

    /**
     * Serializes to a compact JSON string with org.json; only non-null sections and arrays appear,
     * so an object with no fields set yields {}.
     */
    public String toJson() {
        JSONObject root = new JSONObject();
        if (intervals != null) {
            JSONObject intervalsJSON = new JSONObject();
            putInt(intervalsJSON, "banner", intervals.banner);
            putInt(intervalsJSON, "interstitial", intervals.interstitial);
            putInt(intervalsJSON, "splash", intervals.splash);
            putInt(intervalsJSON, "mini_interstitial", intervals.miniInterstitial);
            putInt(intervalsJSON, "transition", intervals.transition);
            putObject(root, "intervals", intervalsJSON);
        }
        // A non-null Vendors still writes vendors:{} even when every one of its arrays is null.
        if (vendors != null) {
            JSONObject vendorsJSON = new JSONObject();
            if (vendors.banner != null) {
                putVendorArray(vendorsJSON, "banner", vendors.banner);
            }
            if (vendors.interstitial != null) {
                putVendorArray(vendorsJSON, "interstitial", vendors.interstitial);
            }
            if (vendors.splash != null) {
                putVendorArray(vendorsJSON, "splash", vendors.splash);
            }
            if (vendors.miniInterstitial != null) {
                putVendorArray(vendorsJSON, "mini_interstitial", vendors.miniInterstitial);
            }
            if (vendors.nativeAd != null) {
                putVendorArray(vendorsJSON, "native", vendors.nativeAd);
            }
            if (vendors.transition != null) {
                putVendorArray(vendorsJSON, "transition", vendors.transition);
            }
            putObject(root, "vendors", vendorsJSON);
        }
        return root.toString();
    }

    /**
     * Empty config for fastjson2 or for filling by hand; both sections start null.
     */
    public AdWaterfallConfig() {
    }

    /**
     * Parses json with org.json and fills only the sections present as objects; on a JSONException
     * both sections stay null instead of the constructor throwing.
     */
    public AdWaterfallConfig(String json) {
        JSONObject root = null;
        try {
            root = new JSONObject(json);
        } catch (JSONException e) {

        }
        if (root != null) {
            // optJSONObject returns null for a missing key or a non-object value, so "intervals":5
            // is treated like no intervals at all.
            JSONObject intervalsJSON = root.optJSONObject("intervals");
            if (intervalsJSON != null) {
                intervals = new Intervals();
                intervals.banner = intervalsJSON.optInt("banner");
                intervals.interstitial = intervalsJSON.optInt("interstitial");
                intervals.splash = intervalsJSON.optInt("splash");
                intervals.miniInterstitial = intervalsJSON.optInt("mini_interstitial");
                intervals.transition = intervalsJSON.optInt("transition");
            }
            JSONObject vendorsJSON = root.optJSONObject("vendors");
            if (vendorsJSON != null) {
                vendors = new Vendors();
                vendors.banner = parseVendorArray(vendorsJSON, "banner");
                vendors.interstitial = parseVendorArray(vendorsJSON, "interstitial");
                vendors.splash = parseVendorArray(vendorsJSON, "splash");
                vendors.miniInterstitial = parseVendorArray(vendorsJSON, "mini_interstitial");
                vendors.nativeAd = parseVendorArray(vendorsJSON, "native");
                vendors.transition = parseVendorArray(vendorsJSON, "transition");
            }
        }
    }
}
