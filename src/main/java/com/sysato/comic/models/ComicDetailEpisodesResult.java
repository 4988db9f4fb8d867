/*
 * Parsed page of a comic's episodes: fastjson2 fills the episodes array, marked @PageData, from
 * the JSON key "data", and each Episode carries nested fee, video and urge-more objects from the
 * keys its annotations name. Episode is also its own Comparator, so any Episode instance can sort
 * an array of episodes by index. Episode fields without annotations hold local state such as
 * download status, list position and cache time, starting at -1 or 0. VideoInfo turns its "w:h"
 * aspect text into a float and falls back to 16/9 when it cannot.
 */
package com.sysato.comic.models;

import com.alibaba.fastjson2.annotation.JSONType;
import com.alibaba.fastjson2.annotation.JSONField;

import android.text.TextUtils;

import com.bravovio.web.annotations.PageData;
import com.bravovio.web.RequestResult;

import java.io.Serializable;
import java.util.Comparator;
import java.util.List;

/**
 * 漫画详情对应的第一页
 */

@JSONType
public class ComicDetailEpisodesResult extends RequestResult {

    @JSONField(name = "data")
    @PageData
    public Episode[] episodes;

    /**
     * Represents a comic episode. get from the API.
     */
    @JSONType
    public static class Episode implements Serializable, Comparator{
        @JSONField(name = "id")
        public int id;//话ID
        @JSONField(name = "index")
        public int index;//话序
        @JSONField(name = "title")
        public String title;//第几话
        @JSONField(name = "like_count")
        public int likeCount;//点赞数
        @JSONField(name = "watch_count")
        public int watchCount;//观看数
        @JSONField(name = "img_url")
        public String imgUrl;//封面地址
        @JSONField(name = "created_at")
        public int createdAt;//更新时间戳
        @JSONField(name = "size")
        public int size;//图集大小
        @JSONField(name = "like_status")
        public boolean likeStatus;//点赞状态
        @JSONField(name = "fee_info")
        public FeeInfo feeInfo;
        @JSONField(name = "word")
        public String word;
        /**
         * isAdult18 treats only 1 as adult content, so an absent key, which leaves 0, reads as not
         * adult.
         */
        @JSONField(name = "is_18_prohibition")
        public int is18Prohibition;//是否18禁 0:没有，1:有
        @JSONField(name = "video_info")
        public VideoInfo videoInfo;
        @JSONField(name = "comment_count")
        public long commentCount;// 集评论的总数量
        @JSONField(name = "urge_more_info")
        public UrgeMoreInfo urgeMoreInfo;

        //for downloading state
        public int downloadState = -1;//下载状态
        /**
         * -1 marks a position not yet assigned, matching downloadState's unset value just above.
         */
        public int episodeIndex = -1;//剧集位置
        /**
         * Stays 0 until set, because it has no default.
         */
        public long timestamp;// 缓存时间

        public boolean isAdult18() {
            return is18Prohibition == 1;
        }

        /**
         * Orders by index ascending: index 3 against 5 gives -1, 5 against 3 gives 1, and equal
         * indexes give 0.
         */
        @Override
        public int compare(Object lhs, Object rhs) {
            // Casting null succeeds, but an argument that is not an Episode throws
            // ClassCastException here.
            Episode left = (Episode) lhs;
            Episode right = (Episode) rhs;

            // A null on either side returns 0, so it counts as equal instead of throwing.
            if (left ==null || right == null)
                return 0;

            if (left.index > right.index)
                return 1;
            else if (left.index < right.index)
                return -1;
            return 0;
        }

        /**
         * Covers most fields for logging, but leaves out videoInfo, commentCount and urgeMoreInfo.
         */
        @Override
        public String toString() {
            return "ComicEpisode{" +
                    "id=" + id +
                    ", index=" + index +
                    ", title='" + title + '\'' +
                    ", like_count=" + likeCount +
                    ", watch_count=" + watchCount +
                    ", img_url='" + imgUrl + '\'' +
                    ", created_at=" + createdAt +
                    ", size=" + size +
                    ", like_status=" + likeStatus +
                    ", feeInfo=" + feeInfo +
                    ", word='" + word + '\'' +
                    ", is_18_prohibition=" + is18Prohibition +
                    ", downloadState=" + downloadState +
                    ", episode_index=" + episodeIndex +
                    ", timestamp=" + timestamp +
                    '}';
        }

        @JSONType
        public static class FeeInfo implements Serializable {
            @JSONField(name = "fee_type")
            public int feeType;
            @JSONField(name = "fee")
            public int fee;
            @JSONField(name = "unlock_day")
            public int unlockDay;
            @JSONField(name = "is_advance")
            public int advance;
            @JSONField(name = "status")
            public boolean status;
            @JSONField(name = "fee_vip_type")
            public int feeVipType;
            @JSONField(name = "end_time")
            public long endTime;

            /**
             * Only 1 counts as an advance episode; 0 and any other value give false.
             */
            public boolean isAdvance() {
                return advance == 1;
            }

            @Override
            public String toString() {
                return "FeeInformation{" +
                        "fee_type=" + feeType +
                        ", fee=" + fee +
                        ", unlock_day=" + unlockDay +
                        ", status=" + status +
                        ", vip_type=" + feeVipType +
                        ", end_time=" + endTime +
                        '}';
            }
        }

    }

    /**
     * 视频对外播放信息
     */
    @JSONType
    public static class VideoInfo implements Serializable {
        @JSONField(name = "play_url")
        public String playUrl;// 播放地址
        /**
         * Each backup entry is a full VideoInfo of its own, with its own play URL and ratio text.
         */
        @JSONField(name = "backup_list")
        public List<VideoInfo> backupList;// 备份地址列表
        /**
         * Starts as "9:16" and is replaced when the key is present, so getAspectRatioValue returns
         * 9/16 = 0.5625 by default.
         */
        @JSONField(name = "aspect_ratio")
        public String aspectRatio = "9:16";// 宽高比
        @JSONField(name = "type")
        public String videoType;// 视频类型
        @JSONField(name = "is_support_full_screen")
        public int supportFullScreen;// 是否支持全屏： 0不支持 1支持

        @JSONField(name = "first_frame_url")
        public String firstFrameUrl;// 首帧图片

        @JSONField(name = "subtitle_url")
        public String subtitleUrl;// 字幕url

        /**
         * Has no annotation and starts at 0 until set.
         */
        public long duration = 0;

        public boolean isFullScreenSupported() {
            return supportFullScreen == 1;
        }

        /**
         * Splits "w:h" on the colon and divides the two parts, so "4:3" gives about 1.333 and
         * "9:16" gives 0.5625.
         */
        public float getAspectRatioValue() {
            try {
                // Null or empty text skips parsing and returns 16/9, about 1.778.
                if (TextUtils.isEmpty(aspectRatio)) {
                    return 16f / 9;
                }

                String[] aspectRatioArray = aspectRatio.split(":");

                // Text without a colon, such as "16/9", yields one part and falls through to the
                // default. Parts after the second, as in "4:3:1", are ignored.
                if (aspectRatioArray.length >= 2) {
                    float width = Float.parseFloat(aspectRatioArray[0]);
                    float height = Float.parseFloat(aspectRatioArray[1]);
                    // Float division does not throw, so a zero height such as "1:0" returns
                    // Infinity instead of the default.
                    return width / height;
                }
            } catch (Exception e) {
                // 解析失败时使用默认宽高比
            }
            return 16f / 9;
        }
    }

    @JSONType
    public static class UrgeMoreInfo implements Serializable {
        @JSONField(name = "rice")
        public int rice; // 购买所需大米
        @JSONField(name = "purchased_user_count")
        public int purchasedUserCount; // 已经购买用户数
        @JSONField(name = "purchased_user_photos")
        public String[] purchasedUserPhotos; // 用户头像
        @JSONField(name = "content")
        public String content; // 内容
        @JSONField(name = "title")
        public String title; // 标题
        @JSONField(name = "buy_title")
        public String buyTitle; // 按钮名字
        @JSONField(name = "purchased_message")
        public String purchasedMessage; // 已经购买多少人信息
        /**
         * Named for the episode this urge-more offer belongs to, read from key "episodes_id".
         */
        @JSONField(name = "episodes_id")
        public int episodesId; // ID

    }

}
