/*
 * Parses a response holding a status string and one dialog object under "data", with image and
 * link URLs, a count, an end time and a once-a-day flag. isIntervalOneDay turns the integer flag
 * into a boolean.
 */
package com.sysato.comic.models;

import com.alibaba.fastjson.annotation.JSONField;
import com.alibaba.fastjson.annotation.JSONType;

@JSONType
public class HomeDialogResult {

    @JSONField(name = "status")
    public String status;

    @JSONField(name = "data")
    public DialogResult dialog;

    @JSONType
    public static class DialogResult {
        @JSONField(name = "sub_id")
        public int subId;

        @JSONField(name = "image_url")
        public String imageUrl;

        @JSONField(name = "link_url")
        public String linkUrl;

        @JSONField(name = "count")
        public int count;

        /**
         * 1：显示一次后下次若未超过一天则不显示
         * 0：不限定间隔
         */
        @JSONField(name = "interval_one_day")
        public int intervalOneDay;

        @JSONField(name = "end_time")
        public long endTime;

        /**
         * Has no JSONField annotation, so fastjson can only fill it from a key spelled exactly
         * "priority".
         */
        public int priority;

        /**
         * Same as priority: no annotation, so only a key named "position" fills it.
         */
        public int position;

        /**
         * Only the value 1 yields true; 0 and any other number yield false.
         */
        public boolean isIntervalOneDay() {
            return this.intervalOneDay == 1;
        }
    }
}
