/*
 * Parsed reply for one comic's details: fastjson2 fills data with a ComicDetail from the JSON key
 * "data", and ComicDetail maps each annotated key to a field. Its fields without annotations hold
 * the episode list plus playback, library and player state. Small helpers turn integer codes into
 * booleans: isType1 to isType4, isCoupon and isUrgeMore each compare against a fixed value, and
 * EvaluationInfo scales a 0 to 100 score into a 0 to 1 ratio. Both toString methods build debug
 * text.
 */
package com.sysato.comic.models;

import com.alibaba.fastjson2.annotation.JSONField;
import com.alibaba.fastjson2.annotation.JSONType;

import com.bravovio.web.RequestResult;

import java.io.Serializable;
import java.util.Arrays;

/**
 * 获得指定ID漫画详情返回Model
 */

@JSONType
public class ComicDetailResult extends RequestResult {

    @JSONField(name = "data")
    public ComicDetail data;

    /**
     * timestamp is not declared here, so it comes from RequestResult.
     */
    @Override
    public String toString() {
        return "ComicDetailResult{" +
                "data=" + data +
                ", timestamp=" + timestamp +
                '}';
    }

    /**
     * Represents a comic. get from the API.
     */
    @JSONType
    public static class ComicDetail implements Serializable {
        @JSONField(name = "id")
        public int id = 0;// 唯一标识符
        /**
         * Starts as "" instead of null, so it stays non-null when the key is absent. imgUrl and
         * description below do the same.
         */
        @JSONField(name = "title")
        public String title = "";// 名字
        @JSONField(name = "subtitle")
        public String subtitle;// 副标题名字
        /**
         * Defaults to 1, so isType1 returns true until a parsed type replaces it.
         */
        @JSONField(name = "type")
        public int type = 1;// 作品类型
        @JSONField(name = "author")
        public String author;
        @JSONField(name = "tag_name")
        public String tagName; // 标签名
        @JSONField(name = "like_count")
        public int likeCount;//点赞数
        @JSONField(name = "collect_count")
        public int collectCount;// 收藏数
        @JSONField(name = "watch_count")
        public int watchCount;// 观看次数
        @JSONField(name = "img_url")
        public String imgUrl = "";// 封面地址
        @JSONField(name = "description")
        public String description = "";// 描述
        @JSONField(name = "update_time")
        public long updateTime;
        @JSONField(name = "status")
        public int status;
        @JSONField(name = "update_info")
        public String updateInfo;
        @JSONField(name = "reward_rice")
        public int rewardRice;// 打赏米饭
        @JSONField(name = "episodes_count")
        public int episodesCount = 0;// 更新集数
        @JSONField(name = "total_episodes_count")
        public int totalEpisodesCount;// 总集数
        @JSONField(name = "video_id")
        public int videoId;// 视频id
        @JSONField(name = "share_url")
        public String shareUrl;// 分享链接
        @JSONField(name = "show_type")
        public int showType;// 展现形式
        @JSONField(name = "link_image_url")
        public String linkImageUrl;
        @JSONField(name = "link_url")
        public String linkUrl;
        @JSONField(name = "support_hd")
        public boolean supportHd;// 是否支持超清
        @JSONField(name = "free_prompt")
        public String freePrompt;// 免费提示
        @JSONField(name = "reward_prompt")
        public String rewardPrompt;// 打赏提示
        @JSONField(name = "reward_prompt_left")
        public String rewardPromptLeft;// 打赏提示
        @JSONField(name = "reward_prompt_right")
        public String rewardPromptRight;// 打赏提示
        @JSONField(name = "is_urge_more")
        public int urgeMore;// 是否开启催更功能
        @JSONField(name = "is_like")
        public boolean liked;// 是否点赞
        @JSONField(name = "cartoon_status")
        public int cartoonStatus;
        @JSONField(name = "horizontal_image_path")
        public String horizontalImagePath;

        @JSONField(name = "is_coupon")
        public int coupon;// 是否是漫读券作品  0:否  1:是

        @JSONField(name = "other_tag")
        public String otherTag;

        /**
         * Stays null until an episode list is assigned. In that case toString prints "null"
         * through Arrays.toString.
         */
        public ComicDetailEpisodesResult.Episode[] episodes = null;//剧集信息

        public int lastEpisode;// 上次播放剧集

        public int lastPosition;// 上次播放进度

        public int lastNaturalEpisode;// 上次播放自然集

        @JSONField(name = "evaluation_info")
        public EvaluationInfo evaluationInfo;// 评分

        // 用户漫画库
        public int favoriteNew = -1;
        /**
         * -1 marks never browsed. recentIndex and videoEpisodeId below use -1 the same way.
         */
        public long recentDate = -1;// 最近浏览时间
        public int episode;
        public int recentIndex = -1;
        public String episodeTitle;

        /**
         * toString labels this "videoId", so its text shows two videoId entries: the parsed
         * videoId from "video_id" and this one.
         */
        public int playbackVideoId;
        public int videoEpisodeId = -1;// 上次播放集
        public int totalPosition;// 总进度
        public int urlIndex;
        public int urlPosition;// 播放地址位置
        // Flags the full-screen video player reads: a work only members may watch, one with
        // danmaku, one with a play option to switch, and its notice text.
        public boolean vipOnly;
        public boolean danmakuSupported;
        public boolean hasPlayOption;
        public String notice;


        /**
         * Only 1 counts as a coupon work, as the comment on coupon states.
         */
        public boolean isCoupon() {
            return coupon == 1;
        }

        /**
         * Each isTypeN compares the raw type code against one number, so a code outside 1 to 4
         * makes all four return false.
         */
        public boolean isType4() {
            return 4 == type;
        }

        public boolean isType3() {
            return 3 == type;
        }

        public boolean isType1() {
            return 1 == type;
        }

        /**
         * True only when urgeMore is 1.
         */
        public boolean isUrgeMore() {
            return urgeMore == 1;
        }

        public boolean isType2() {
            return 2 == type;
        }

        @Override
        public String toString() {
            return "ComicDetail{" +
                    "id=" + id +
                    ", name='" + title + '\'' +
                    ", subtitle='" + subtitle + '\'' +
                    ", type=" + type +
                    ", author='" + author + '\'' +
                    ", tags='" + tagName + '\'' +
                    ", like_count=" + likeCount +
                    ", collect_count=" + collectCount +
                    ", watch_count=" + watchCount +
                    ", img_url='" + imgUrl + '\'' +
                    ", description='" + description + '\'' +
                    ", update_time=" + updateTime +
                    ", status=" + status +
                    ", reward_rice=" + rewardRice +
                    ", episodes_count=" + episodesCount +
                    ", video_id=" + videoId +
                    ", share_url='" + shareUrl + '\'' +
                    ", show_type=" + showType +
                    ", link_image_url='" + linkImageUrl + '\'' +
                    ", link_url='" + linkUrl + '\'' +
                    ", support_hd=" + supportHd +
                    ", free_prompt='" + freePrompt + '\'' +
                    ", reward_prompt='" + rewardPrompt + '\'' +
                    ", cartoon_status=" + cartoonStatus +
                    ", horizontal_image_path='" + horizontalImagePath + '\'' +
                    ", is_coupon=" + coupon +
                    ", other_tag='" + otherTag + '\'' +
                    ", episodes=" + Arrays.toString(episodes) +
                    ", last_episode=" + lastEpisode +
                    ", last_position=" + lastPosition +
                    ", last_natural_episode=" + lastNaturalEpisode +
                    ", favoriteNew=" + favoriteNew +
                    ", recentDate=" + recentDate +
                    ", videoId=" + playbackVideoId +
                    ", video_episode_id=" + videoEpisodeId +
                    ", total_position=" + totalPosition +
                    ", url_index=" + urlIndex +
                    ", url_position=" + urlPosition +
                    ", episode=" + episode +
                    ", episode_title='" + episodeTitle + '\'' +
                    '}';
        }

        @JSONType
        public static class EvaluationInfo implements Serializable {
            @JSONField(name = "score")
            public int score;

            @JSONField(name = "score_label")
            public String scoreLabel;

            @JSONField(name = "extra_label")
            public String extraLabel;

            @JSONField(name = "scored")
            public boolean scored;

            /**
             * Multiplies by the double 0.01 and narrows to float, so a score of 85 gives about
             * 0.85f.
             */
            public float getScoreRatio() {
                // Scores outside 0 to 100, such as -1 or 120, are not clamped and return 0.
                if (score >= 0 && score <= 100) {
                    return (float) (0.01 * score);
                }
                return 0f;
            }
        }
    }
}
