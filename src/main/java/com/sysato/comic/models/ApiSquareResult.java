/*
 * Square page grid recommendation reply: a status string and an array of ApiSquareItem cells, each
 * giving an image, a link target, a width and height, and an x/y position.
 */
package com.sysato.comic.models;

import com.alibaba.fastjson.annotation.JSONField;
import com.alibaba.fastjson.annotation.JSONType;
import com.bravovio.web.annotations.MemoryCache;

/**
 * <p>
 * 广场页中的宫格推荐
 */

@JSONType
@MemoryCache
public class ApiSquareResult
{
    @JSONField(name = "status")
    public String status;

    @JSONField(name = "data")
    public ApiSquareItem[] items;

    @JSONType
    public static class ApiSquareItem
    {
        @JSONField(name = "image_url")
        public String imageUrl;

        @JSONField(name = "link")
        public String link;

        @JSONField(name = "width")
        public int width;

        @JSONField(name = "height")
        public int height;

        @JSONField(name = "x_coordinate")
        public int xCoordinate;

        @JSONField(name = "y_coordinate")
        public int yCoordinate;

        /**
         * Explicit no-argument constructor, which fastjson uses to create each cell before filling
         * its fields.
         */
        public ApiSquareItem()
        {

        }
    }
}
