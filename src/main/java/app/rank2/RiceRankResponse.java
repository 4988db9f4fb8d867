package app.rank2;

import K0.c_2;
import K0.d_2;

import com.bravovio.web.RequestResult;
import com.bravovio.web.annotations.MemoryCache;

/**
 * The fields stay at Java defaults until set: items and both time strings null, numbers zero.
 */
@d_2
@MemoryCache
public class RiceRankResponse extends RequestResult {
    @c_2(name = "user_rice")
    public int userRice;

    @c_2(name = "data")
    public RankItem[] items;

    @c_2(name = "next_time")
    public String nextTime;

    @c_2(name = "end_time")
    public String endTime;

    @d_2
    public static class RankItem {
        @c_2(name = "name")
        public String name;

        @c_2(name = "icon")
        public String icon;
        @c_2(name = "rice")
        public int rice;
        @c_2(name = "level")
        public int level;

        @c_2(name = "cover_frame_url")
        public String coverFrameUrl;

        /**
         * Flags are ints, not booleans, and the two times are kept as unparsed strings.
         */
        @c_2(name = "is_vip")
        public int isVip;
        @c_2(name = "is_av_vip")
        public int isAvVip;
    }
}
