package app.model;

import json.JsonClass;
import json.JsonField;

import java.util.List;

/**
 * Parsed comment entry with its author's display data and its images.
 */
@JsonClass
public class CommentInfo {
    @JsonField(name = "id")
    public int commentId;

    @JsonField(name = "vote_id")
    public int voteId;

    @JsonField(name = "liked")
    public boolean liked;

    @JsonField(name = "likeN")
    public int likeCount;

    /**
     * level is a string here, unlike the integer level_n in UserInfo.
     */
    @JsonField(name = "level")
    public String level;

    @JsonField(name = "nickname")
    public String nickname;

    @JsonField(name = "intro")
    public String intro;

    @JsonField(name = "title")
    public String title;

    @JsonField(name = "icon")
    public String icon;

    @JsonField(name = "date")
    public String date;

    @JsonField(name = "click_url")
    public String clickUrl;

    @JsonField(name = "commentN")
    public int commentCount;


    /**
     * Typed as Object because the value under "image" is not bound to one shape. Callers must
     * check its type.
     */
    @JsonField(name = "image")
    public Object imageObject;

    @JsonField(name = "images")
    public List<ImageUrl> images;

    @JsonField(name="comment_img")
    public String commentImage;

    @JsonField(name="like_img")
    public String likeImage;

    @JsonField(name="ilike_img")
    public String ilikeImage;

    @JsonField(name="is_red_star_show")
    public boolean isRedStarShow;

    @JsonField(name="attribute_image")
    public String attributeImage;

    @JsonField(name = "is_vip")
    public boolean isVip;

    @JsonField(name = "specials")
    public List<CommentSpecial> specials;

    @JsonClass
    public static class CommentSpecial {
        @JsonField(name = "name")
        public String name;

        @JsonField(name = "click_url")
        public String clickUrl;
    }

    @JsonClass
    public static class ImageUrl {
        @JsonField(name = "url")
        public String url;

        /**
         * Kept alongside the no-argument constructor, so an instance can also be created without a
         * url.
         */
        public ImageUrl(String url) {
            this.url = url;
        }

        public ImageUrl() {
        }
    }
}
