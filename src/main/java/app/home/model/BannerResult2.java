/*
 * Holds a banner list parsed by fastjson2: the top-level "data" key fills an array of items, each
 * carrying an id, title, image URL, numeric type and action URL under mapped JSON key names.
 */
package app.home.model;

import com.bravovio.web.RequestResult;
import com.bravovio.web.annotations.MemoryCache;

/**
 * banner 数据实体
 */
@com.alibaba.fastjson2.annotation.JSONType
@MemoryCache
public class BannerResult2 extends RequestResult {

    public static class BannerItem {

        @com.alibaba.fastjson2.annotation.JSONField(name = "id")
        public int id;

        @com.alibaba.fastjson2.annotation.JSONField(name = "title")
        public String title;

        @com.alibaba.fastjson2.annotation.JSONField(name = "img_url")
        public String imageUrl;

        @com.alibaba.fastjson2.annotation.JSONField(name = "type")
        public int type;

        @com.alibaba.fastjson2.annotation.JSONField(name = "action_url")
        public String actionUrl;
    }

    /**
     * Stays null when the response has no "data" key, so callers cannot assume an array.
     */
    @com.alibaba.fastjson2.annotation.JSONField(name = "data")
    public BannerItem data[];
}
