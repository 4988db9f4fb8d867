/*
 * Maps the suggestions answer: fastjson2 fills each field from the key its JSONField names, and
 * the array under data becomes the items. Each Suggestion holds a name, a detail text, an image
 * url, a page url and a download url.
 */
package com.bravovio.family.model;

import com.alibaba.fastjson2.annotation.JSONField;
import com.alibaba.fastjson2.annotation.JSONType;
import com.bravovio.web.RequestResult;

/**
 * The suggested apps listed under the family page's grid, one banner each.
 */
@JSONType
public class Suggestions extends RequestResult {
    @JSONField(name = "data")
    public Suggestion[] items;

    @JSONType
    public static class Suggestion {
        @JSONField(name = "name")
        public String name;
        @JSONField(name = "detail")
        public String detail;
        @JSONField(name = "image_url")
        public String imageUrl;
        @JSONField(name = "url")
        public String url;
        @JSONField(name = "download_url")
        public String downloadUrl;
    }
}
