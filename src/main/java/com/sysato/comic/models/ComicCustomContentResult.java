/*
 * Wraps one record from "data" holding an id, an image path, a link, a width, a height and an
 * insert position.
 */
package com.sysato.comic.models;

import com.alibaba.fastjson.annotation.JSONField;
import com.alibaba.fastjson.annotation.JSONType;
import com.bravovio.web.RequestResult;

@JSONType
public class ComicCustomContentResult extends RequestResult {
    @JSONField(name = "data")
    public ComicCustomContent data;

    @JSONType
    public static class ComicCustomContent {
        @JSONField(name = "id")
        public int id;

        @JSONField(name = "image_path")
        public String image_path;

        @JSONField(name = "link_url")
        public String link_url;

        @JSONField(name = "width")
        public int width;

        @JSONField(name = "height")
        public int height;

        /**
         * An int read from insert_position; a missing key reads 0.
         */
        @JSONField(name = "insert_position")
        public int insert_position;
    }
}
