/*
 * Share detail response that does not extend RequestResult: a status, a message and one
 * ShareDetail holding the shared content's text, user details, creation time, links and image
 * URLs, all mapped from snake_case keys by fastjson2.
 */
package app.home.model;

@com.alibaba.fastjson2.annotation.JSONType
public class ShareDetailResult {
    @com.alibaba.fastjson2.annotation.JSONField(name = "status")
    public String status;

    @com.alibaba.fastjson2.annotation.JSONField(name = "message")
    public String message;

    @com.alibaba.fastjson2.annotation.JSONField(name = "data")
    public ShareDetail data;

    @com.alibaba.fastjson2.annotation.JSONType
    public static class ShareDetail {
        @com.alibaba.fastjson2.annotation.JSONField(name = "title")
        public String title;
        @com.alibaba.fastjson2.annotation.JSONField(name = "created_at")
        public long createdAt;
        @com.alibaba.fastjson2.annotation.JSONField(name = "user_image_url")
        public String userImageUrl;
        @com.alibaba.fastjson2.annotation.JSONField(name = "cover_frame_url")
        public String coverFrameUrl;
        @com.alibaba.fastjson2.annotation.JSONField(name = "nickname")
        public String nickname;
        @com.alibaba.fastjson2.annotation.JSONField(name = "intro")
        public String intro;
        @com.alibaba.fastjson2.annotation.JSONField(name = "more_url")
        public String moreUrl;
        @com.alibaba.fastjson2.annotation.JSONField(name = "url")
        public String url;

        /**
         * Null when the key is absent; an empty JSON array gives a zero-length array instead.
         */
        @com.alibaba.fastjson2.annotation.JSONField(name = "images")
        public String[] images;
    }
}
