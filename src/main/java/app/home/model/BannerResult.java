package app.home.model;

/**
 * Does not extend RequestResult, so it declares its own status and message fields.
 */
@json.JsonClass
public class BannerResult {

    @json.JsonField(name = "status")
    public String status;

    @json.JsonField(name = "message")
    public String message;


    @json.JsonField(name = "data")
    public BannerItem[] data;

    @json.JsonClass
    public static class BannerItem {

        @json.JsonField(name = "id")
        public int id;

        @json.JsonField(name = "image_url")
        public String imageUrl;

        @json.JsonField(name = "title")
        public String title;

        @json.JsonField(name = "superscript_image")
        public String superscriptImage;

        @json.JsonField(name = "sub_title")
        public String subTitle;

        /**
         * Numeric type code, read as an int.
         */
        @json.JsonField(name = "type")
        public int type;
    }
}
