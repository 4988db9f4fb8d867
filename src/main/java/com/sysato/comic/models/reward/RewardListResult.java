/*
 * Binds a reward list onto a RequestResult subclass marked for memory caching: the item array, the
 * user's own rice total, and next and end times kept as raw strings.
 */
package com.sysato.comic.models.reward;

import com.alibaba.fastjson.annotation.JSONField;
import com.alibaba.fastjson.annotation.JSONType;
import com.bravovio.web.RequestResult;
import com.bravovio.web.annotations.MemoryCache;

@JSONType
@MemoryCache
public class RewardListResult extends RequestResult {
    @JSONField(name="data")
    public RewardListItem[] mRewardItems;
    @JSONField(name="next_time")
    public String next_time;
    @JSONField(name="user_rice")
    public int user_reward_rice;
    @JSONField(name="end_time")
    public String end_time;

    @JSONType
    public static class RewardListItem {
        @JSONField(name="icon")
        public String user_image;
        @JSONField(name="name")
        public String user_name;
        @JSONField(name="is_vip")
        public int is_vip;
        @JSONField(name="is_av_vip")
        public int is_av_vip;
        @JSONField(name="level")
        public int user_level;
        @JSONField(name="rice")
        public int reward_rice;
        @JSONField(name="cover_frame_url")
        public String coverFrameUrl;
    }
}
