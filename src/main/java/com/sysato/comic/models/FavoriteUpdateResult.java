/*
 * Holds a parsed favorites-update response: fastjson maps the JSON "data" array into
 * FavoriteUpdateItem objects, each carrying one favorite's ids, counts, status codes and an
 * updated_at timestamp. Items are Comparable, so sorting them orders them by that timestamp, and
 * both toString methods render the payload as text.
 */
package com.sysato.comic.models;

import com.alibaba.fastjson.annotation.JSONField;
import com.alibaba.fastjson.annotation.JSONType;
import com.bravovio.web.RequestResult;

import java.util.Arrays;

/**
 * 收藏更新列表返回结果。
 */
@JSONType
public class FavoriteUpdateResult extends RequestResult {
    /**
     * Stays null when the response has no "data" key; Arrays.toString then prints "null" rather
     * than throwing.
     */
    @JSONField(name = "data")
    public FavoriteUpdateItem[] data;

    @Override
    public String toString() {
        return "FavoriteUpdateResult{" +
                "data=" + Arrays.toString(data) +
                '}';
    }

    @JSONType
    public static class FavoriteUpdateItem implements Comparable<FavoriteUpdateItem> {
        @JSONField(name = "id")
        public int id;
        @JSONField(name = "episode_id")
        public int episode_id;
        @JSONField(name = "name")
        public String name;
        @JSONField(name = "episodes_count")
        public int episodes_count;
        @JSONField(name = "fee_type")
        public int fee_type;
        @JSONField(name = "status")
        public int status;
        @JSONField(name = "video_episodes_id")
        public int video_episodes_id;
        @JSONField(name = "video_episodes_count")
        public int video_episodes_count;
        @JSONField(name = "type")
        public int type;
        @JSONField(name = "update_status")
        public int update_status;
        @JSONField(name = "updated_at")
        public long updated_at;
        public String imgUrl;
        /**
         * Arguments are swapped so larger timestamps rank lower: with this at 200 and other at
         * 100, compareLongs(100, 200) returns -1.
         */
        @Override
        public int compareTo(FavoriteUpdateItem other) {
            // Newest updates sort first
            return compareLongs(other.updated_at, this.updated_at);
        }

        @Override
        public String toString() {
            return "FavoriteUpdateItem{" +
                    "id=" + id +
                    ", episode_id=" + episode_id +
                    ", name='" + name + '\'' +
                    ", episodes_count=" + episodes_count +
                    ", fee_type=" + fee_type +
                    ", status=" + status +
                    ", video_episodes_id=" + video_episodes_id +
                    ", video_episodes_count=" + video_episodes_count +
                    ", img_url='" + imgUrl + '\'' +
                    ", type=" + type +
                    ", updated_at=" + updated_at +
                    '}';
        }

        /**
         * Uses comparisons instead of subtracting, so huge or negative values cannot overflow; it
         * returns only -1, 0 or 1.
         */
        public static int compareLongs(long x, long y) {
            return x < y ? -1 : (x == y ? 0 : 1);
        }
    }
}
