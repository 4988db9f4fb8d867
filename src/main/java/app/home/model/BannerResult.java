/*
 * Banner list response that does not extend RequestResult: fastjson2 maps a status string, a
 * message and an array of banner items from snake_case JSON keys onto public fields.
 */
package app.home.model;

@com.alibaba.fastjson2.annotation.JSONType
public class BannerResult {

    @com.alibaba.fastjson2.annotation.JSONField(name = "status")
    public String status;

    @com.alibaba.fastjson2.annotation.JSONField(name = "message")
    public String message;


    /**
     * Stays null when the response has no "data" key, so check it before iterating.
     */
    @com.alibaba.fastjson2.annotation.JSONField(name = "data")
    public BannerItem[] data;

    @com.alibaba.fastjson2.annotation.JSONType
    public static class BannerItem {

        @com.alibaba.fastjson2.annotation.JSONField(name = "id")
        public int id;

        @com.alibaba.fastjson2.annotation.JSONField(name = "image_url")
        public String imageUrl;

        @com.alibaba.fastjson2.annotation.JSONField(name = "title")
        public String title;

        @com.alibaba.fastjson2.annotation.JSONField(name = "superscript_image")
        public String superscriptImage;

        @com.alibaba.fastjson2.annotation.JSONField(name = "sub_title")
        public String subTitle;

        @com.alibaba.fastjson2.annotation.JSONField(name = "type")
        public int type;
    }
}
