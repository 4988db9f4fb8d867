/*
 * Maps a response with a status, an int timestamp and a data array of entries. Each entry carries
 * images, a size, a type, a name, a description, a price, links, show times, an on-screen position
 * and QR code fields.
 */
package com.bravovio.ad.modules;

import com.alibaba.fastjson.annotation.JSONField;
import com.alibaba.fastjson.annotation.JSONType;

@JSONType
public class ApiWatchingResult {

    @JSONType
    public static class DataBean {

        @JSONField(name = "id")
        public int id;

        @JSONField(name = "image_url")
        public String image_url;

        @JSONField(name = "height")
        public int height;

        @JSONField(name = "type")
        public int type;

        @JSONField(name = "name")
        public String name;

        @JSONField(name = "description")
        public String description;

        @JSONField(name = "price")
        public String price;

        @JSONField(name = "link")
        public String link;

        @JSONField(name = "show_time")
        public String[] show_time;

        /**
         * Both positions start at -1, so an entry without pos_x or pos_y keeps -1, which differs
         * from an explicit 0.
         */
        @JSONField(name = "pos_x")
        public int pos_x = -1;

        @JSONField(name = "pos_y")
        public int pos_y = -1;

        @JSONField(name = "width")
        public int width;

        @JSONField(name = "big_image_url")
        public String big_image_url;

        @JSONField(name = "web_link")
        public String web_link;

        /**
         * The JSON keys qrcode_image and QR_code_link differ in case and spelling from the Java
         * names, and only the annotations map them.
         */
        @JSONField(name = "qrcode_image")
        public String qr_code_image;

        @JSONField(name = "QR_code_link")
        public String qr_code_link;

        @JSONField(name = "button_name")
        public String button_name;
    }

    @JSONField(name = "status")
    public String status;

    @JSONField(name = "timestamp")
    public int timestamp;

    @JSONField(name = "data")
    public DataBean[] data;
}
