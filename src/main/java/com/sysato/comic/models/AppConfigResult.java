/*
 * Wraps one config object parsed from "data", whose keys map to the fields of AppConfig.
 */
package com.sysato.comic.models;

import com.alibaba.fastjson.annotation.JSONField;
import com.alibaba.fastjson.annotation.JSONType;
import com.bravovio.web.RequestResult;
import com.bravovio.web.annotations.MemoryCache;

@JSONType
@MemoryCache
public class AppConfigResult extends RequestResult {
    @JSONField(name = "data")
    public AppConfig data;

    @JSONType
    public static class AppConfig {
        @JSONField(name = "manga_show_good")
        public int manga_show_good;

        /**
         * The key readcoupon fills read_coupon_count.
         */
        @JSONField(name = "readcoupon")
        public int read_coupon_count;

        @JSONField(name = "recharge_describe")
        public String recharge_describe;

        /**
         * Starts true, so a response without this key leaves the flag true; only an explicit false
         * turns it off.
         */
        @JSONField(name = "android_comic_prefetch_enabled")
        public boolean comic_prefetch_enabled = true;
    }
}
