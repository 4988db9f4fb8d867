/*
 * Carries a configuration response whose "data" object holds a recharge description, a read-coupon
 * count, a show-goods flag and a prefetch switch, each read from its JSON key.
 */
package app.home.model;

import com.bravovio.web.RequestResult;
import com.bravovio.web.annotations.MemoryCache;

/**
 * 配置 数据实体
 */
@com.alibaba.fastjson2.annotation.JSONType
@MemoryCache
public class ConfigResult extends RequestResult {

    @com.alibaba.fastjson2.annotation.JSONType
    public static class ConfigData {
        @com.alibaba.fastjson2.annotation.JSONField(name = "recharge_describe")
        public String rechargeDescribe;

        @com.alibaba.fastjson2.annotation.JSONField(name = "readcoupon")
        public int readCoupon;

        @com.alibaba.fastjson2.annotation.JSONField(name = "manga_show_good")
        public int mangaShowGood;

        /**
         * Defaults to true, so the field stays true when the response omits this key.
         */
        @com.alibaba.fastjson2.annotation.JSONField(name = "android_comic_prefetch_enabled")
        public boolean androidComicPrefetchEnabled = true;

        /**
         * Only the value 1 counts as on; 0, 2 or any other number reads as off.
         */
        public boolean isMangaShowGood(){
            return mangaShowGood == 1;
        }
    }

    @com.alibaba.fastjson2.annotation.JSONField(name = "data")
    public ConfigData data;
}
