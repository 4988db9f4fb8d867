package com.sysato.comic.models.rank;

import json.JsonClass;
import json.JsonField;

import com.bravovio.web.annotations.ExtraPageCache;
import com.bravovio.web.annotations.PageData;
import com.bravovio.web.RequestResult;

/**
 * One page of ranked comics. Its entries come from the "data" key.
 */
@JsonClass
@ExtraPageCache
public class RankCartoonResult extends RequestResult {

    @JsonField(name = "data")
    @PageData
    public RankCartoon[] data;

    @JsonClass
    public static class RankCartoon {

        @JsonField(name = "id")
        public int id;// 唯一标识符
        @JsonField(name = "title")
        public String title;// 名字
        @JsonField(name = "type")
        public int type;
        @JsonField(name = "author")
        public String author;
        @JsonField(name = "like_count")
        public int likeCount;// 点赞数
        @JsonField(name = "watch_count")
        public int watchCount;// 观看次数
        @JsonField(name = "img_url")
        public String imgUrl;// 封面地址
        @JsonField(name = "status")
        public int status;
        /**
         * Starts at 0, which stays when parsing does not set it.
         */
        @JsonField(name = "episodes_count")
        public int episodesCount = 0;// 更新集数
        @JsonField(name = "tags")
        public RankTag[] tags; // 标签
        /**
         * Null when the item has no "item_right_show" object.
         */
        @JsonField(name = "item_right_show")
        public RankShowInfo itemRightShow;


    }

    @JsonClass
    public static class RankTag {
        @JsonField(name = "id")
        public int id;

        @JsonField(name = "name")
        public String name;
    }

    @JsonClass
    public static class RankShowInfo {

        /**
         * Unlike the other type fields, this one is read as a String.
         */
        @JsonField(name = "type")
        public String type;

        @JsonField(name = "text")
        public String text;

        @JsonField(name = "image_url")
        public String imageUrl;

    }
}
