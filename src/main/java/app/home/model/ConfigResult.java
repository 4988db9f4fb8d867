package app.home.model;

import com.bravovio.web.RequestResult;
import com.bravovio.web.annotations.MemoryCache;

/**
 * 配置 数据实体
 */
@json.JsonClass
@MemoryCache
public class ConfigResult extends RequestResult {

    @json.JsonClass
    public static class ConfigData {
        @json.JsonField(name = "recharge_describe")
        public String rechargeDescribe;

        @json.JsonField(name = "readcoupon")
        public int readCoupon;

        @json.JsonField(name = "manga_show_good")
        public int mangaShowGood;

        /**
         * Starts as true, so prefetch stays enabled unless parsing assigns another value.
         */
        @json.JsonField(name = "android_comic_prefetch_enabled")
        public boolean androidComicPrefetchEnabled = true;

        /**
         * Only the value 1 counts as showing; 0 or any other number gives false.
         */
        public boolean isMangaShowGood(){
            return mangaShowGood == 1;
        }
    }

    @json.JsonField(name = "data")
    public ConfigData data;
}
