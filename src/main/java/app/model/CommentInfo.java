/*
 * JSON model for one comment as fastjson2 parses it. It holds the ids, the author's nickname,
 * level, intro and icon, like and reply counters, icon image URLs for the comment and like
 * buttons, and lists of attached images and special tags. The nested types describe the list
 * entries.
 */
package app.model;

import com.alibaba.fastjson2.annotation.JSONType;
import com.alibaba.fastjson2.annotation.JSONField;

import java.util.List;

@JSONType
public class CommentInfo {
    @JSONField(name = "id")
    public int commentId;

    @JSONField(name = "vote_id")
    public int voteId;

    @JSONField(name = "liked")
    public boolean liked;

    /**
     * The wire keys "likeN" and "commentN" differ in form from the field names, so the annotations
     * must be kept when renaming.
     */
    @JSONField(name = "likeN")
    public int likeCount;

    @JSONField(name = "level")
    public String level;

    @JSONField(name = "nickname")
    public String nickname;

    @JSONField(name = "intro")
    public String intro;

    @JSONField(name = "title")
    public String title;

    @JSONField(name = "icon")
    public String icon;

    @JSONField(name = "date")
    public String date;

    @JSONField(name = "click_url")
    public String clickUrl;

    @JSONField(name = "commentN")
    public int commentCount;


    /**
     * Typed as Object, so any JSON shape under "image" is accepted. Readers must check its runtime
     * type before use.
     */
    @JSONField(name = "image")
    public Object imageObject;

    @JSONField(name = "images")
    public List<ImageUrl> images;

    @JSONField(name="comment_img")
    public String commentImage;

    @JSONField(name="like_img")
    public String likeImage;

    @JSONField(name="ilike_img")
    public String ilikeImage;

    @JSONField(name="is_red_star_show")
    public boolean isRedStarShow;

    @JSONField(name="attribute_image")
    public String attributeImage;

    @JSONField(name = "is_vip")
    public boolean isVip;

    /**
     * Each entry pairs a display name with a click_url.
     */
    @JSONField(name = "specials")
    public List<CommentSpecial> specials;

    @JSONType
    public static class CommentSpecial {
        @JSONField(name = "name")
        public String name;

        @JSONField(name = "click_url")
        public String clickUrl;
    }

    @JSONType
    public static class ImageUrl {
        @JSONField(name = "url")
        public String url;

        public ImageUrl(String url) {
            this.url = url;
        }

        /**
         * The no-argument constructor lets fastjson2 create instances while parsing. The other
         * constructor is for building entries in code.
         */
        public ImageUrl() {
        }
    }
}
