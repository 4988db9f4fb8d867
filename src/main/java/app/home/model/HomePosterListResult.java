/*
 * Models the home poster response: a "data" array of posters, each with id, image URL, link URL
 * and type, plus a "menu" array of entries with id, name, url and two image paths. The outer
 * toString prints both arrays through Arrays.toString, which prints null for an absent array.
 */
package app.home.model;

import com.bravovio.web.RequestResult;
import com.bravovio.web.annotations.MemoryCache;

import java.util.Arrays;

/**
 * 首页海报 数据实体
 *
 */
@com.alibaba.fastjson2.annotation.JSONType
@MemoryCache
public class HomePosterListResult extends RequestResult {

    @com.alibaba.fastjson2.annotation.JSONType
    public static class HomePosterListData {

        /**
         * Has no JSONField annotation and is left out of toString; it starts at 0 and nothing in
         * this class sets it.
         */
        public int sortOrder;

        @com.alibaba.fastjson2.annotation.JSONField(name = "id")
        public int id;

        @com.alibaba.fastjson2.annotation.JSONField(name = "image_url")
        public String imageUrl;

        @com.alibaba.fastjson2.annotation.JSONField(name = "link_url")
        public String linkUrl;

        @com.alibaba.fastjson2.annotation.JSONField(name = "type")
        public int type;


        @Override
        public String toString() {
            return "HomePosterListData{" +
                    "id=" + id +
                    ", image_url='" + imageUrl + '\'' +
                    ", link_url='" + linkUrl + '\'' +
                    ", type=" + type +
                    '}';
        }
    }

    @com.alibaba.fastjson2.annotation.JSONType
    public static class HomePosterMenuData {
        @com.alibaba.fastjson2.annotation.JSONField(name = "id")
        public int id;

        @com.alibaba.fastjson2.annotation.JSONField(name = "name")
        public String name;

        @com.alibaba.fastjson2.annotation.JSONField(name = "url")
        public String url;

        /**
         * The JSON keys end in _path while the fields end in Url; the values map across unchanged.
         */
        @com.alibaba.fastjson2.annotation.JSONField(name = "tiny_image_path")
        public String tinyImageUrl;

        @com.alibaba.fastjson2.annotation.JSONField(name = "image_path")
        public String imageUrl;

        @Override
        public String toString() {
            // Prints tiny_image_url and image_url as labels, not the _path keys the JSON uses.
            return "HomePosterMenuData{" +
                    "id=" + id +
                    ", name='" + name + '\'' +
                    ", url='" + url + '\'' +
                    ", tiny_image_url='" + tinyImageUrl + '\'' +
                    ", image_url='" + imageUrl + '\'' +
                    '}';
        }
    }

    @com.alibaba.fastjson2.annotation.JSONField(name = "data")
    public HomePosterListData[] data;

    /**
     * Parsed independently of data, so one array can be present while the other is null.
     */
    @com.alibaba.fastjson2.annotation.JSONField(name = "menu")
    public HomePosterMenuData[] menu;

    @Override
    public String toString() {
        return "HomePosterListResult{" +
                "data=" + Arrays.toString(data) +
                ", menu=" + Arrays.toString(menu) +
                '}';
    }
}
