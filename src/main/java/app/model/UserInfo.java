package app.model;

import json.JsonClass;
import json.JsonField;

import java.util.List;

/**
 * Parsed user profile. "id" and "user_id" are mapped to separate fields.
 */
@JsonClass
public class UserInfo {
    @JsonField(name = "id")
    public int userId;

    @JsonField(name = "title")
    public String title;

    @JsonField(name = "nickname")
    public String nickname;

    @JsonField(name = "level_n")
    public int levelN;

    @JsonField(name = "is_vip")
    public boolean isVip;

    /**
     * "vip" holds a list of integers, apart from the is_vip flag.
     */
    @JsonField(name = "vip")
    public List<Integer> vipLevels;

    @JsonField(name = "icon")
    public String icon;

    @JsonField(name = "role")
    public int role;

    /**
     * A boxed Long, so it can be null when no value is set.
     */
    @JsonField(name = "created_at")
    public Long createdAt;

    @JsonField(name = "user_id")
    public int ownerUserId;

    @JsonField(name = "intro")
    public String intro;

    @JsonField(name = "cover_frame_url")
    public String coverFrameUrl;

    @JsonField(name = "lottery_status")
    public int lotteryStatus;

    @JsonField(name = "click_url")
    public String clickUrl;

    @JsonField(name = "follow_user")
    public int followUser;

    @JsonField(name = "images")
    public List<ImageInfo> images;

    @JsonField(name = "medals")
    public List<String> medals;
    @JsonField(name = "image")
    public String image;

    @JsonField(name = "bottom_str")
    public String bottomText;

    @JsonField(name = "liked")
    public boolean liked;

    /**
     * "likeN" and "commentN" are camel-case keys, unlike the snake_case keys around them.
     */
    @JsonField(name = "likeN")
    public int likeCount;

    @JsonField(name = "commentN")
    public int commentCount;

    @JsonField(name = "specials")
    public List<SpecialItem> specials;

    /**
     * width and height arrive as strings and must be parsed before use as numbers.
     */
    @JsonClass
    public static class ImageInfo {
        @JsonField(name = "url")
        public String url;

        @JsonField(name = "width")
        public String width;

        @JsonField(name = "height")
        public String height;
    }

    @JsonClass
    public static class SpecialItem {
        @JsonField(name = "type")
        public String type;

        @JsonField(name = "name")
        public String name;

        @JsonField(name = "click_url")
        public String clickUrl;
    }
}
