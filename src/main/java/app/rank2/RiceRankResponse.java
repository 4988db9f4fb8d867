/*
 * fastjson2-mapped ranking response. It holds the user's own rice total, an array of ranked
 * entries, and the next and end times as raw strings. Each RankItem carries one entry's display
 * data, with VIP flags kept as ints.
 */
package app.rank2;

import com.alibaba.fastjson2.annotation.JSONField;
import com.alibaba.fastjson2.annotation.JSONType;

import com.bravovio.web.RequestResult;
import com.bravovio.web.annotations.MemoryCache;

@JSONType
@MemoryCache
public class RiceRankResponse extends RequestResult {
    @JSONField(name = "user_rice")
    public int userRice;

    /**
     * Absent "data" leaves items null, so check it before iterating.
     */
    @JSONField(name = "data")
    public RankItem[] items;

    @JSONField(name = "next_time")
    public String nextTime;

    @JSONField(name = "end_time")
    public String endTime;

    @JSONType
    public static class RankItem {
        @JSONField(name = "name")
        public String name;

        @JSONField(name = "icon")
        public String icon;
        @JSONField(name = "rice")
        public int rice;
        @JSONField(name = "level")
        public int level;

        @JSONField(name = "cover_frame_url")
        public String coverFrameUrl;

        /**
         * Both VIP flags are plain ints taken as-is from the JSON, not booleans.
         */
        @JSONField(name = "is_vip")
        public int isVip;
        @JSONField(name = "is_av_vip")
        public int isAvVip;
    }
}
