/*
 * A fastjson model of a post shown in a list, with author, text, image, like and comment fields,
 * plus nested Specials and Images types.
 */
package com.sysato.community.models;

import com.alibaba.fastjson.annotation.JSONField;
import com.alibaba.fastjson.annotation.JSONType;

import java.util.List;

/**
 * 帖子model
 */
@JSONType
public class Post {

    @JSONType
    public static class Specials {
        @JSONField(name = "name")
        public String name;
        @JSONField(name = "click_url")
        public String click_url;
    }

    @JSONType
    public static class Images {
        @JSONField(name = "url")
        public String url;

        /**
         * The no-argument constructor lets the JSON parser create entries; the url constructor
         * builds them in code.
         */
        public Images() {
        }

        public Images(String url) {
            this.url = url;
        }
    }

    @JSONField(name = "attribute_image")
    public String attribute_image;

    @JSONField(name = "id")
    public int id;

    @JSONField(name = "title")
    public String title;

    @JSONField(name = "click_url")
    public String click_url;

    @JSONField(name = "date")
    public String date;

    @JSONField(name = "icon")
    public String icon;
    @JSONField(name = "images")
    public List<Images> images;
    /**
     * Typed as Object, so it holds whatever the JSON gives, such as a string, a JSONObject or a
     * JSONArray; readers must check the type before casting.
     */
    @JSONField(name = "image")
    public Object image;

    @JSONField(name = "likeN")
    public int likeN;
    @JSONField(name = "is_vip")
    public boolean is_vip;
    /**
     * Level arrives here as a string, unlike the int level_n in NewPost.
     */
    @JSONField(name = "level")
    public String level;


    @JSONField(name = "specials")
    public List<Specials> specials;
    @JSONField(name = "like_img")
    public String like_img;
    @JSONField(name = "ilike_img")
    public String ilike_img;
    @JSONField(name = "comment_img")
    public String comment_img;
    @JSONField(name = "intro")
    public String intro;
    @JSONField(name = "commentN")
    public int commentN;
    @JSONField(name = "liked")
    public boolean liked;
    /**
     * The annotation name binds the snake_case key to this camelCase field.
     */
    @JSONField(name = "is_red_star_show")
    public boolean isRedStarShow;
    @JSONField(name = "vote_id")
    public int vote_id;
    @JSONField(name = "nickname")
    public String nickname;
}
