/*
 * A fastjson model of a feed post: author fields, text, images, counters and a list of specials,
 * with nested Specials and Images types for the list entries. Each field is bound through its
 * @JSONField name, so a Java field can be renamed without changing the JSON key it reads.
 */
package com.sysato.community.models;

import com.alibaba.fastjson.annotation.JSONField;
import com.alibaba.fastjson.annotation.JSONType;

import java.util.List;

@JSONType
public class NewPost {

    @JSONType
    public static class Specials {
        @JSONField(name = "type")
        public String type;

        @JSONField(name = "click_url")
        public String click_url;

        @JSONField(name = "name")
        public String name;
    }

    @JSONType
    public static class Images {
        /**
         * Width and height arrive as strings and must be parsed before any numeric use.
         */
        @JSONField(name = "url")
        public String url;

        @JSONField(name = "width")
        public String width;

        @JSONField(name = "height")
        public String height;
    }

    /**
     * Primitive fields keep 0 or false when their key is absent from the JSON.
     */
    @JSONField(name = "id")
    public int id;
    @JSONField(name = "user_id")
    public int user_id;
    @JSONField(name = "click_url")
    public String click_url;
    @JSONField(name = "icon")
    public String icon;
    @JSONField(name = "nickname")
    public String nickname;
    @JSONField(name = "is_vip")
    public boolean is_vip;
    @JSONField(name = "follow_user")
    public int follow_user;
    @JSONField(name = "level_n")
    public int level_n;
    @JSONField(name = "title")
    public String title;
    @JSONField(name = "intro")
    public String intro;
    @JSONField(name = "medals")
    public List<String> medals;

    @JSONField(name = "image")
    public String image;
    @JSONField(name = "images")
    public List<Images> images;
    @JSONField(name = "cover_frame_url")
    public String coverFrameUrl;
    @JSONField(name = "lottery_status")
    public int lottery_status;

    @JSONField(name = "likeN")
    public int likeN;
    @JSONField(name = "commentN")
    public int commentN;
    /**
     * A boxed Long, so a missing created_at stays null rather than 0; unboxing it then throws
     * NullPointerException.
     */
    @JSONField(name = "created_at")
    public Long created_at;
    @JSONField(name = "role")
    public int role;
    @JSONField(name = "specials")
    public List<Specials> specials;
    @JSONField(name = "bottom_str")
    public String bottom_str;

    @JSONField(name = "liked")
    public boolean liked;
    /**
     * The entries are boxed Integers, and the list itself is null when the key is absent.
     */
    @JSONField(name = "vip")
    public List<Integer> vip;


}
