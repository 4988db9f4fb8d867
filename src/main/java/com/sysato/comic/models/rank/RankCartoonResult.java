/*
 * Parsed page of ranked comics: fastjson2 fills the @PageData array of RankCartoon from key
 * "data". Each entry carries basic counts, a tag list and an optional right-side display block
 * whose type, text and image all arrive as strings. The class extends RequestResult and is marked
 * @ExtraPageCache.
 */
package com.sysato.comic.models.rank;

import com.alibaba.fastjson2.annotation.JSONType;
import com.alibaba.fastjson2.annotation.JSONField;

import com.bravovio.web.annotations.ExtraPageCache;
import com.bravovio.web.annotations.PageData;
import com.bravovio.web.RequestResult;

@JSONType
@ExtraPageCache
public class RankCartoonResult extends RequestResult {

    @JSONField(name = "data")
    @PageData
    public RankCartoon[] data;

    @JSONType
    public static class RankCartoon {

        @JSONField(name = "id")
        public int id;// 唯一标识符
        @JSONField(name = "title")
        public String title;// 名字
        @JSONField(name = "type")
        public int type;
        @JSONField(name = "author")
        public String author;
        @JSONField(name = "like_count")
        public int likeCount;// 点赞数
        @JSONField(name = "watch_count")
        public int watchCount;// 观看次数
        @JSONField(name = "img_url")
        public String imgUrl;// 封面地址
        @JSONField(name = "status")
        public int status;
        /**
         * Starts at 0, so the count reads 0 when the key is absent.
         */
        @JSONField(name = "episodes_count")
        public int episodesCount = 0;// 更新集数
        /**
         * Stays null when the reply has no "tags" key, so iterate only after a null check.
         */
        @JSONField(name = "tags")
        public RankTag[] tags; // 标签
        /**
         * Stays null when the reply lacks "item_right_show".
         */
        @JSONField(name = "item_right_show")
        public RankShowInfo itemRightShow;


    }

    @JSONType
    public static class RankTag {
        @JSONField(name = "id")
        public int id;

        @JSONField(name = "name")
        public String name;
    }

    @JSONType
    public static class RankShowInfo {

        /**
         * A string here, unlike the integer type codes used elsewhere in these models.
         */
        @JSONField(name = "type")
        public String type;

        @JSONField(name = "text")
        public String text;

        @JSONField(name = "image_url")
        public String imageUrl;

    }
}
