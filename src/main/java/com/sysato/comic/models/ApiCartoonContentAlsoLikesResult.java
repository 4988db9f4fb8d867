/*
 * Maps a response with a message, a status and an array of entries. fastjson builds one
 * ApiAlsoLikesResult from each element of "data", matching keys by the names in @JSONField. Unlike
 * most models here, it does not extend RequestResult.
 */
package com.sysato.comic.models;

import com.alibaba.fastjson.annotation.JSONField;
import com.alibaba.fastjson.annotation.JSONType;

@JSONType
public class ApiCartoonContentAlsoLikesResult {
    @JSONField(name = "message")
    public String message;

    @JSONField(name = "status")
    public String status;

    @JSONField(name = "data")
    public ApiAlsoLikesResult[] data;

    @JSONType
    public static class ApiAlsoLikesResult {
        @JSONField(name = "id")
        public int id;

        @JSONField(name = "title")
        public String title;

        @JSONField(name = "sub_title")
        public String sub_title;

        @JSONField(name = "superscript_image")
        public String superscript_image;

        @JSONField(name = "image_url")
        public String image_url;

        @JSONField(name = "type")
        public int type;
    }
}
