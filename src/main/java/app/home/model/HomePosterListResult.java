package app.home.model;

import com.bravovio.web.RequestResult;
import com.bravovio.web.annotations.MemoryCache;

import java.util.Arrays;

/**
 * 首页海报 数据实体
 *
 */
@json.JsonClass
@MemoryCache
public class HomePosterListResult extends RequestResult {

    @json.JsonClass
    public static class HomePosterListData {

        /**
         * Not read from JSON; stays 0 until set in code, and toString leaves it out.
         */
        public int sortOrder;

        @json.JsonField(name = "id")
        public int id;

        @json.JsonField(name = "image_url")
        public String imageUrl;

        @json.JsonField(name = "link_url")
        public String linkUrl;

        @json.JsonField(name = "type")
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

    @json.JsonClass
    public static class HomePosterMenuData {
        @json.JsonField(name = "id")
        public int id;

        @json.JsonField(name = "name")
        public String name;

        @json.JsonField(name = "url")
        public String url;

        /**
         * Key tiny_image_path maps to tinyImageUrl, and image_path maps to imageUrl.
         */
        @json.JsonField(name = "tiny_image_path")
        public String tinyImageUrl;

        @json.JsonField(name = "image_path")
        public String imageUrl;

        @Override
        public String toString() {
            return "HomePosterMenuData{" +
                    "id=" + id +
                    ", name='" + name + '\'' +
                    ", url='" + url + '\'' +
                    ", tiny_image_url='" + tinyImageUrl + '\'' +
                    ", image_url='" + imageUrl + '\'' +
                    '}';
        }
    }

    /**
     * data and menu are separate arrays in the same response; a null array prints as null in
     * toString.
     */
    @json.JsonField(name = "data")
    public HomePosterListData[] data;

    @json.JsonField(name = "menu")
    public HomePosterMenuData[] menu;

    @Override
    public String toString() {
        return "HomePosterListResult{" +
                "data=" + Arrays.toString(data) +
                ", menu=" + Arrays.toString(menu) +
                '}';
    }
}
