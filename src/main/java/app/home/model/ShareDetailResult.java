package app.home.model;

/**
 * Does not extend RequestResult, so it declares its own status and message fields.
 */
@json.JsonClass
public class ShareDetailResult {
    @json.JsonField(name = "status")
    public String status;

    @json.JsonField(name = "message")
    public String message;

    @json.JsonField(name = "data")
    public ShareDetail data;

    @json.JsonClass
    public static class ShareDetail {
        @json.JsonField(name = "title")
        public String title;
        @json.JsonField(name = "created_at")
        public long createdAt;
        @json.JsonField(name = "user_image_url")
        public String userImageUrl;
        @json.JsonField(name = "cover_frame_url")
        public String coverFrameUrl;
        @json.JsonField(name = "nickname")
        public String nickname;
        @json.JsonField(name = "intro")
        public String intro;
        @json.JsonField(name = "more_url")
        public String moreUrl;
        @json.JsonField(name = "url")
        public String url;

        /**
         * Image addresses, kept as an array of strings in response order.
         */
        @json.JsonField(name = "images")
        public String[] images;
    }
}
