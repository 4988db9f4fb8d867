/*
 * Maps a paged response with a server-side expiry time and an array of items; each item carries
 * display fields, counters and coupon-related flags. The explicit key names let Java camelCase
 * fields read snake_case JSON keys.
 */
package com.sysato.comic.models.coupon;

import com.alibaba.fastjson.annotation.JSONField;
import com.alibaba.fastjson.annotation.JSONType;
import com.bravovio.web.annotations.PageData;

@JSONType
public class CouponDetailResult {
    @JSONType
    public static class CouponItem {

        @JSONField(name = "id")
        public int id;
        @JSONField(name = "title")
        public String title;
        @JSONField(name = "author")
        public String author;
        @JSONField(name = "img_url")
        public String imgUrl;
        @JSONField(name = "like_count")
        public int likeCount;
        @JSONField(name = "watch_count")
        public int watchCount;
        /**
         * updateTime is read into an int, whereas latelyExpireTime and the outer expireTime are
         * read into long.
         */
        @JSONField(name = "update_time")
        public int updateTime;
        @JSONField(name = "status")
        public int status;
        @JSONField(name = "episodes_count")
        public int episodesCount;
        @JSONField(name = "cover_top_left_icon_url")
        public String coverTopLeftIconUrl;
        @JSONField(name = "title_icon_url")
        public String titleIconUrl;
        @JSONField(name = "reward_rice")
        public int rewardRice;
        @JSONField(name = "superscript_image")
        public String superscriptImage;
        @JSONField(name = "type")
        public int type;
        @JSONField(name = "can_use_coupons")
        public int canUseCoupons;
        /**
         * The explicit name ties this boolean to the snake_case is_receive key.
         */
        @JSONField(name = "is_receive")
        public boolean isReceive;
        @JSONField(name = "lately_expire_time")
        public long latelyExpireTime;
    }

    /**
     * 服务器失效时间
     */
    @JSONField(name = "expire_time")
    public long expireTime;

    /**
     * Of all the fields in this class and CouponItem, only this array carries the PageData marker.
     */
    @JSONField(name = "data")
    @PageData
    public CouponItem[] data;
}
