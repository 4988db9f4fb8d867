/*
 * JSON model of the push message list, mapped by fastjson through the @JSONField names. A status
 * string and a message string wrap a data object that holds an array of messages and an array of
 * closed message ids. Each message carries its display settings (background and text colors,
 * content segments, an optional click URL, closeability) and its scheduling fields. Each message
 * is also a Comparator that orders messages by weight.
 */
package com.sysato.comic.push.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.alibaba.fastjson.annotation.JSONType;

import java.util.Comparator;

@JSONType
public class PushMessagesDataResult {

    @JSONField(name = "status")
    public String status;

    @JSONField(name = "message")
    public String message;

    @JSONField(name = "data")
    public PushMessageData data;


    @JSONType
    public static class PushMessageData {

        @JSONField(name = "messages")
        public PushMessageItem[] messages;

        @JSONField(name = "closed_message_ids")
        public String[] closed_message_ids;
    }

    @JSONType
    public static class PushMessageItem implements Comparator{

        @JSONField(name = "id")
        public int id;

        @JSONField(name = "in_page")
        public String[] in_page;

        @JSONField(name = "daily_times")
        public int daily_times;

        @JSONField(name = "weight")
        public int weight;

        @JSONField(name = "bg_color")
        public String bg_color;

        @JSONField(name = "content")
        public PushMessageItemContent[] content;

        @JSONField(name = "click_url")
        public String click_url;

        @JSONField(name = "close_after")
        public int close_after;

        @JSONField(name = "created_at")
        public long created_at;

        @JSONField(name = "is_closeable")
        public boolean is_closeable;

        @JSONField(name = "close_when_switch")
        public boolean close_when_switch;

        @JSONField(name = "text_color")
        public String text_color;//"#000000"

        public int index;

        public final boolean isDailyOnce() {
            // True only when exactly one daily show is set; 0 or any larger count gives false.
            return this.daily_times == 1;
        }

        // 按 weight 从大到小排序
        @Override
        public final int compare(Object first, Object second) {
            PushMessageItem item1 = (PushMessageItem)first;
            PushMessageItem item2 = (PushMessageItem)second;
            // With weights 5 and 3, compare returns 3 - 5 = -2, so the weight-5 item sorts first;
            // a null on either side counts as equal.
            return item1 != null && item2 != null ? item2.weight - item1.weight : 0;
        }
    }

    @JSONType
    public static class PushMessageItemContent {

        @JSONField(name = "color")
        public String color;

        @JSONField(name = "text")
        public String text;

        @JSONField(name = "ellipsis")
        public boolean ellipsis;
    }
}
