/*
 * Holds ad site configuration for fastjson and for hand-written org.json code: a display interval
 * per ad format and a list of weighted vendor entries per format. The string constructor fills
 * intervals and vendors only when those keys hold objects, and it reads each vendor array through
 * parseVendorItems. toJson goes the other way, writing each non-null section, and putVendorItems
 * builds each vendor array. Every JSONException is ignored, so bad input leaves fields null or at
 * their defaults.
 */
package com.bravovio.ad.modules;

import com.alibaba.fastjson.annotation.JSONField;
import com.alibaba.fastjson.annotation.JSONType;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@JSONType
public class ApiSitesResult {

    /**
     * Null when the source JSON has no intervals object; toJson then leaves that key out.
     */
    @JSONField(name = "intervals")
    public TCApiSitesResultIntervalConfig intervals;

    /**
     * Null when the vendors key is missing or not an object; each list inside can also be null on
     * its own.
     */
    @JSONField(name = "vendors")
    public TCApiSitesResultVendorConfig vendors;

    /**
     * Each field is read with optInt, so a missing or unparsable key gives 0.
     */
    @JSONType
    public static class TCApiSitesResultIntervalConfig {

        @JSONField(name = "banner")
        public int banner;

        @JSONField(name = "interstitial")
        public int interstitial;

        @JSONField(name = "splash")
        public int splash;

        @JSONField(name = "mini_interstitial")
        public int mini_interstitial;

        @JSONField(name = "transition")
        public int transition;
    }

    @JSONType
    public static class TCApiSitesResultVendorConfig {

        @JSONField(name = "banner")
        public TCApiSitesResultVendorConfigItem[] banner;

        @JSONField(name = "interstitial")
        public TCApiSitesResultVendorConfigItem[] interstitial;

        @JSONField(name = "splash")
        public TCApiSitesResultVendorConfigItem[] splash;

        @JSONField(name = "mini_interstitial")
        public TCApiSitesResultVendorConfigItem[] mini_interstitial;

        /**
         * The JSON key is native, which is a Java keyword, so the field needs another name; the
         * constructor and toJson map it by hand as well.
         */
        @JSONField(name = "native")
        public TCApiSitesResultVendorConfigItem[] native_ad;

        @JSONField(name = "transition")
        public TCApiSitesResultVendorConfigItem[] transition;
    }

    /**
     * One vendor entry in a format's list, read by parseVendorItems and written back by
     * putVendorItems under the same six keys.
     */
    @JSONType
    public static class TCApiSitesResultVendorConfigItem {

        @JSONField(name = "key")
        public String key;

        @JSONField(name = "vendor")
        public String vendor;

        @JSONField(name = "weight")
        public int weight;

        @JSONField(name = "is_landscape_support")
        public boolean is_landscape_support;

        @JSONField(name = "is_portrait_support")
        public boolean is_portrait_support;

        @JSONField(name = "timeout")
        public int timeout;
    }

    /**
     * Copies the array at name into items of the same length, index for index. Returns null when
     * name is missing or not an array, and an empty array for []. An element that is not an object
     * leaves a null slot: for [{"vendor":"a","weight":3}, 7] the result has length 2, with item 0
     * holding vendor a and weight 3 and item 1 null.
     */
    public static TCApiSitesResultVendorConfigItem[] parseVendorItems(JSONObject o, String name) {
        TCApiSitesResultVendorConfigItem[] items = null;
        JSONArray array = o.optJSONArray(name);
        if (array != null) {
            int len = array.length();
            items = new TCApiSitesResultVendorConfigItem[len];
            for (int i = 0; i < len; i++) {
                JSONObject itemObj = array.optJSONObject(i);
                if (itemObj != null) {
                    items[i] = new TCApiSitesResultVendorConfigItem();
                    // org.json defaults apply: optString gives an empty string for a missing key,
                    // optInt gives 0 and optBoolean gives false, so a partial entry still yields a
                    // full item.
                    items[i].key = itemObj.optString("key");
                    items[i].vendor = itemObj.optString("vendor");
                    items[i].weight = itemObj.optInt("weight");
                    items[i].is_landscape_support = itemObj.optBoolean("is_landscape_support");
                    items[i].is_portrait_support = itemObj.optBoolean("is_portrait_support");
                    items[i].timeout = itemObj.optInt("timeout");
                }
            }
        }
        return items;
    }

    /**
     * Writes items under name and replaces any earlier value there. items must be non-null; null
     * elements in it are left out. A null key or vendor leaves that field out, because org.json drops a put
     * with a null value.
     */
    @SuppressWarnings({"unused", "SpellCheckingInspection"})
    public static void putVendorItems(
            JSONObject o, String name,
            TCApiSitesResultVendorConfigItem[] items) {
        // Indexes can shift: for items of length 3 with a null in the middle, the written array
        // holds 2 objects.
        JSONArray array = new JSONArray();
        for (TCApiSitesResultVendorConfigItem item : items) {
            if (item == null) {
                continue;
            }

            JSONObject itemObj = new JSONObject();

            //noinspection UnnecessaryLocalVariable
            String key = item.key;
            try {
                // Each field is put in its own try, so a JSONException on one key skips only that
                // key and the rest are still written.
                itemObj.put("key", key);
            } catch (JSONException ignore) {
            }

            //noinspection UnnecessaryLocalVariable
            String vendor = item.vendor;
            try {
                itemObj.put("vendor", vendor);
            } catch (JSONException ignore) {
            }

            //noinspection UnnecessaryLocalVariable
            int weight = item.weight;
            try {
                itemObj.put("weight", weight);
            } catch (JSONException ignore) {
            }

            //noinspection UnnecessaryLocalVariable
            boolean is_landscape_support = item.is_landscape_support;
            try {
                itemObj.put("is_landscape_support", is_landscape_support);
            } catch (JSONException ignore) {
            }

            //noinspection UnnecessaryLocalVariable
            boolean is_portrait_support = item.is_portrait_support;
            try {
                itemObj.put("is_portrait_support", is_portrait_support);
            } catch (JSONException ignore) {
            }

            //noinspection UnnecessaryLocalVariable
            int timeout = item.timeout;
            try {
                itemObj.put("timeout", timeout);
            } catch (JSONException ignore) {
            }

            array.put(itemObj);
        }
        try {
            o.put(name, array);
        } catch (JSONException ignore) {
        }
    }

    /**
     * Keeps a no-argument constructor once the string constructor is declared; both fields start
     * null.
     */
    public ApiSitesResult() {
    }

    /**
     * Parses with org.json, not fastjson. Invalid JSON, or a top-level value that is not an
     * object, is swallowed and leaves both fields null.
     */
    public ApiSitesResult(String jsonString) {
        JSONObject o = null;
        try {
            o = new JSONObject(jsonString);
        } catch (JSONException ignore) {
        }
        if (o != null) {

            // optJSONObject returns null for a missing key and for a non-object value, so either
            // case keeps intervals null instead of producing a zeroed config.
            JSONObject intervalsObj = o.optJSONObject("intervals");
            if (intervalsObj != null) {
                intervals = new TCApiSitesResultIntervalConfig();
                intervals.banner = intervalsObj.optInt("banner");
                intervals.interstitial = intervalsObj.optInt("interstitial");
                intervals.splash = intervalsObj.optInt("splash");
                intervals.mini_interstitial = intervalsObj.optInt("mini_interstitial");
                intervals.transition = intervalsObj.optInt("transition");
            }

            JSONObject vendorsObj = o.optJSONObject("vendors");
            if (vendorsObj != null) {
                vendors = new TCApiSitesResultVendorConfig();

                vendors.banner = parseVendorItems(vendorsObj, "banner");
                vendors.interstitial = parseVendorItems(vendorsObj, "interstitial");
                vendors.splash = parseVendorItems(vendorsObj, "splash");
                vendors.mini_interstitial = parseVendorItems(vendorsObj, "mini_interstitial");
                vendors.native_ad = parseVendorItems(vendorsObj, "native");
                vendors.transition = parseVendorItems(vendorsObj, "transition");
            }
        }
    }

    /**
     * Rebuilds a JSON string from the fields with org.json. It does not exactly undo the string
     * constructor, because null slots are dropped and defaults are written out. For example,
     * parsing {"vendors":{"banner":[{"vendor":"a"},7]}} and then calling toJson gives a banner
     * array of one object: vendor a, an empty key, weight 0, both flags false and timeout 0.
     */
    @SuppressWarnings({"unused", "SpellCheckingInspection"})
    public final String toJson() {
        JSONObject o = new JSONObject();

        // When intervals is present, all five keys are written, including any still at 0.
        if (intervals != null) {
            JSONObject intervalsObj = new JSONObject();

            //noinspection UnnecessaryLocalVariable
            int banner = intervals.banner;
            try {
                intervalsObj.put("banner", banner);
            } catch (JSONException ignore) {
            }

            //noinspection UnnecessaryLocalVariable
            int interstitial = intervals.interstitial;
            try {
                intervalsObj.put("interstitial", interstitial);
            } catch (JSONException ignore) {
            }

            //noinspection UnnecessaryLocalVariable
            int splash = intervals.splash;
            try {
                intervalsObj.put("splash", splash);
            } catch (JSONException ignore) {
            }

            //noinspection UnnecessaryLocalVariable
            int mini_interstitial = intervals.mini_interstitial;
            try {
                intervalsObj.put("mini_interstitial", mini_interstitial);
            } catch (JSONException ignore) {
            }

            //noinspection UnnecessaryLocalVariable
            int transition = intervals.transition;
            try {
                intervalsObj.put("transition", transition);
            } catch (JSONException ignore) {
            }

            try {
                o.put("intervals", intervalsObj);
            } catch (JSONException ignore) {
            }
        }

        // A null list leaves its key out, while an empty list is written as [].
        if (vendors != null) {
            JSONObject vendorsObj = new JSONObject();

            // Null entries in a list passed on here are left out.
            if (vendors.banner != null) {
                putVendorItems(vendorsObj, "banner", vendors.banner);
            }
            if (vendors.interstitial != null) {
                putVendorItems(vendorsObj, "interstitial", vendors.interstitial);
            }
            if (vendors.splash != null) {
                putVendorItems(vendorsObj, "splash", vendors.splash);
            }
            if (vendors.mini_interstitial != null) {
                putVendorItems(vendorsObj, "mini_interstitial", vendors.mini_interstitial);
            }
            if (vendors.native_ad != null) {
                putVendorItems(vendorsObj, "native", vendors.native_ad);
            }
            if (vendors.transition != null) {
                putVendorItems(vendorsObj, "transition", vendors.transition);
            }

            // vendors is written even when every list is null, which gives an empty object.
            try {
                o.put("vendors", vendorsObj);
            } catch (JSONException ignore) {
            }
        }

        // With both fields null, the result is an empty JSON object.
        return o.toString();
    }
}
