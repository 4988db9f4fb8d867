/*
 * fastjson2-bound product list made of a status string, an int timestamp and a Product array read
 * from the data key. Each Product carries a name, price text, several link and image strings, an
 * int type, a size and an optional position.
 */
package ads.api;

@com.alibaba.fastjson2.annotation.JSONType
public class ApiProductsResult {

    @com.alibaba.fastjson2.annotation.JSONType
    public static class Product {

        @com.alibaba.fastjson2.annotation.JSONField(name = "id")
        public int id;

        @com.alibaba.fastjson2.annotation.JSONField(name = "name")
        public String name;

        @com.alibaba.fastjson2.annotation.JSONField(name = "price")
        public String price;

        @com.alibaba.fastjson2.annotation.JSONField(name = "description")
        public String description;

        @com.alibaba.fastjson2.annotation.JSONField(name = "link")
        public String link;

        @com.alibaba.fastjson2.annotation.JSONField(name = "image_url")
        public String imageUrl;

        @com.alibaba.fastjson2.annotation.JSONField(name = "big_image_url")
        public String bigImageUrl;

        /**
         * The key is matched exactly as written, with uppercase QR, and is separate from
         * qrcode_image below.
         */
        @com.alibaba.fastjson2.annotation.JSONField(name = "QR_code_link")
        public String qrCodeLink;

        @com.alibaba.fastjson2.annotation.JSONField(name = "button_name")
        public String buttonName;

        @com.alibaba.fastjson2.annotation.JSONField(name = "qrcode_image")
        public String qrcodeImage;

        @com.alibaba.fastjson2.annotation.JSONField(name = "type")
        public int type;

        /**
         * A JSON array of strings; this class does not interpret their format.
         */
        @com.alibaba.fastjson2.annotation.JSONField(name = "show_time")
        public String[] showTime;

        @com.alibaba.fastjson2.annotation.JSONField(name = "web_link")
        public String webLink;

        @com.alibaba.fastjson2.annotation.JSONField(name = "width")
        public int width;

        @com.alibaba.fastjson2.annotation.JSONField(name = "height")
        public int height;

        /**
         * Starts at -1, so a product without pos_x or pos_y keeps -1, which stays distinct from an
         * explicit 0 coordinate.
         */
        @com.alibaba.fastjson2.annotation.JSONField(name = "pos_x")
        public int posX = -1;

        @com.alibaba.fastjson2.annotation.JSONField(name = "pos_y")
        public int posY = -1;
    }

    @com.alibaba.fastjson2.annotation.JSONField(name = "status")
    public String status;

    @com.alibaba.fastjson2.annotation.JSONField(name = "timestamp")
    public int timestamp;

    /**
     * Bound from the JSON key data, although the field is named products.
     */
    @com.alibaba.fastjson2.annotation.JSONField(name = "data")
    public Product[] products;

}
