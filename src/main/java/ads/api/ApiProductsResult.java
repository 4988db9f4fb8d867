package ads.api;

@K0.d_2
public class ApiProductsResult {

    @K0.d_2
    public static class Product {

        @K0.c_2(name = "id")
        public int id;

        @K0.c_2(name = "name")
        public String name;

        /**
         * price is a String, not a number.
         */
        @K0.c_2(name = "price")
        public String price;

        @K0.c_2(name = "description")
        public String description;

        @K0.c_2(name = "link")
        public String link;

        @K0.c_2(name = "image_url")
        public String imageUrl;

        @K0.c_2(name = "big_image_url")
        public String bigImageUrl;

        @K0.c_2(name = "QR_code_link")
        public String qrCodeLink;

        @K0.c_2(name = "button_name")
        public String buttonName;

        @K0.c_2(name = "qrcode_image")
        public String qrcodeImage;

        @K0.c_2(name = "type")
        public int type;

        /**
         * showTime may be null when unassigned.
         */
        @K0.c_2(name = "show_time")
        public String[] showTime;

        @K0.c_2(name = "web_link")
        public String webLink;

        @K0.c_2(name = "width")
        public int width;

        @K0.c_2(name = "height")
        public int height;

        /**
         * posX and posY default to -1, not 0, so an unset position differs from a real 0
         * coordinate.
         */
        @K0.c_2(name = "pos_x")
        public int posX = -1;

        @K0.c_2(name = "pos_y")
        public int posY = -1;
    }

    @K0.c_2(name = "status")
    public String status;

    @K0.c_2(name = "timestamp")
    public int timestamp;

    @K0.c_2(name = "data")
    public Product[] products;

}
