package app.home.model;

import com.bravovio.web.RequestResult;
import com.bravovio.web.annotations.MemoryCache;

/**
 * banner 数据实体
 */
@json.JsonClass
@MemoryCache
public class BannerResult2 extends RequestResult {

    public static class BannerItem {

        @json.JsonField(name = "id")
        public int id;

        @json.JsonField(name = "title")
        public String title;

        @json.JsonField(name = "img_url")
        public String imageUrl;

        @json.JsonField(name = "type")
        public int type;

        @json.JsonField(name = "action_url")
        public String actionUrl;
    }

    /**
     * Declared in C style as data[]; the field type is still BannerItem[].
     */
    @json.JsonField(name = "data")
    public BannerItem data[];
}
