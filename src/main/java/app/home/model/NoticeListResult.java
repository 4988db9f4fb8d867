package app.home.model;

/**
 * Does not extend RequestResult, so it declares its own status and message fields.
 */
@json.JsonClass
public class NoticeListResult {

    @json.JsonField(name = "status")
    public String status;

    @json.JsonField(name = "message")
    public String message;

    @json.JsonField(name = "data")
    public Notice[] data;

    @json.JsonClass
    public static class Notice {
        @json.JsonField(name = "id")
        public int id;

        @json.JsonField(name = "title")
        public String title;

        @json.JsonField(name = "content")
        public String content;

        @json.JsonField(name = "url")
        public String url;

        @json.JsonField(name = "create_time")
        public long createTime;

        /**
         * An int flag, not a boolean, read from the is_new key.
         */
        @json.JsonField(name = "is_new")
        public int isNew;

        @json.JsonField(name = "language")
        public String language;
    }
}
