/*
 * Maps a push message response: a status string and a data block with message items and the ids of
 * closed messages. Each item carries styling, timing, placement and daily-limit fields plus an
 * array of styled text segments. Each item can also act as a Comparator that orders items by
 * descending weight.
 */
package com.sysato.comic.models.pushmessage;

import com.alibaba.fastjson.annotation.JSONField;
import com.alibaba.fastjson.annotation.JSONType;

import java.util.Comparator;

@JSONType
public class PushMessagesDataResult {
    @JSONType
    public static class PushMessageItemContent {
        @JSONField(name = "text")
        public String text;

        @JSONField(name = "color")
        public String color;

        /** 是否省略 */
        @JSONField(name = "ellipsis")
        public boolean ellipsis;
    }

    /**
     * Implements the raw Comparator, so compare casts both arguments; passing anything but a
     * PushMessageItem throws ClassCastException. The result ignores the instance it is called on
     * and depends only on the two arguments.
     */
    @JSONType
    public static class PushMessageItem implements Comparator {
        @JSONField(name = "id")
        public int id;

        /** 背景色 */
        @JSONField(name = "bg_color")
        public String bgColor;

        /** 文字颜色 */
        @JSONField(name = "text_color")
        public String textColor;

        /** 按下之后跳转的地址 */
        @JSONField(name = "click_url")
        public String clickUrl;

        /** 展示后多少秒后消失 */
        @JSONField(name = "close_after")
        public int closeAfter;

        /** 是否支持手动关闭消息 */
        @JSONField(name = "is_closeable")
        public boolean isCloseable;

        /** 切换页面时是否自动关闭 */
        @JSONField(name = "close_when_switch")
        public boolean closeWhenSwitch;

        /** 权重，越大优先级越高 */
        @JSONField(name = "weight")
        public int weight;

        /**
         * 在哪些页面显示
         */
        @JSONField(name = "in_page")
        public String[] inPage;

        /**
         * state, declared below, has no JSONField annotation, unlike the other fields of this
         * item.
         */
        @JSONField(name = "created_at")
        public long createdAt;

        @JSONField(name = "content")
        public PushMessageItemContent[] content;

        // 每天显示几次
        @JSONField(name = "daily_times")
        public int dailyTimes;

        // 状态
        public int state;

        @Override
        public int compare(Object o1, Object o2) {
            return compareByWeight((PushMessageItem)o1,
                    (PushMessageItem)o2);
        }

        /**
         * Orders higher weight first: with o1.weight 5 and o2.weight 2 it returns 2 - 5 = -3, so
         * o1 sorts ahead. If either item is null it returns 0, so the pair counts as equal.
         */
        public int compareByWeight(PushMessageItem o1, PushMessageItem o2) {
            if (o1 == null || o2 == null) {
                return 0;
            }

            return o2.weight - o1.weight;
        }

        /**
         * True only when dailyTimes is exactly 1; 0 or any value above 1 gives false.
         */
        public boolean isDailyOnce() {
            return this.dailyTimes == 1;
        }
    }

    @JSONType
    public static class PushMessageData {

        @JSONField(name = "messages")
        public PushMessageItem[] messages;

        /**
         * Closed ids arrive as strings while PushMessageItem.id is an int, so matching the two
         * needs a conversion.
         */
        @JSONField(name = "closed_message_ids")
        public String[] closedMessageIds;
    }

    /**
     * 响应状态
     */
    @JSONField(name = "status")
    public String status;

    @JSONField(name = "data")
    public PushMessageData data;
}
