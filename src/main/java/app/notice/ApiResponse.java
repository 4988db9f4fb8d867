/*
 * Binds a server response carrying in-app messages and the IDs of closed messages, mapping JSON
 * keys to fields through fastjson2 annotations. The "data" key becomes payload, which holds the
 * message array. MessageItem also acts as its own Comparator, so an array of items can be sorted
 * by weight.
 */
package app.notice;

import com.alibaba.fastjson2.annotation.JSONType;
import com.alibaba.fastjson2.annotation.JSONField;

import java.util.Comparator;

@JSONType
public class ApiResponse {
    @JSONField(name="message")
    public String message;
    @JSONField(name="status")
    public String status;
    @JSONField(name="data")
    public MessageList payload;

    @JSONType
    public static class MessageList {
        @JSONField(name = "messages")
        public MessageItem[] items;
        @JSONField(name = "closed_message_ids")
        public String[] closedMessageIds;
    }

    @JSONType
    public static class MessageItem implements Comparator<MessageItem> {
        /**
         * Has no JSONField annotation, unlike every other field in this class.
         */
        public int shownTimes;

        @JSONField(name = "id")
        public int id;

        @JSONField(name = "content")
        public StyledText[] content;

        @JSONField(name = "in_page")
        public String[] inPages;

        @JSONField(name = "click_url")
        public String clickUrl;

        @JSONField(name = "daily_times")
        public int dailyTimes;

        @JSONField(name = "weight")
        public int weight;

        @JSONField(name = "close_after")
        public int closeAfter;

        @JSONField(name = "is_closeable")
        public boolean closeable;

        @JSONField(name = "close_when_switch")
        public boolean closeWhenSwitch;
        @JSONField(name = "bg_color")
        public String bgColor;
        @JSONField(name = "text_color")
        public String textColor;
        @JSONField(name = "created_at")
        public long createdAt;

        public boolean isOncePerDay() {
            // True only for exactly 1; a value of 0 or 2 gives false.
            return dailyTimes == 1;
        }

        // Orders by descending weight
        @Override
        public int compare(MessageItem o1, MessageItem o2) {
            // Example: weights 5 and 3 give compare = 3 - 5 = -2, so the heavier item sorts first;
            // a null on either side makes the pair compare equal.
            if (o1 != null && o2 != null) return o2.weight - o1.weight;

            return 0;
        }


    }

    @JSONType
    public static class StyledText {
        @JSONField(name="text")
        public String text;
        @JSONField(name="color")
        public String color;
        /**
         * The JSON key "ellipsis" binds to the field ellipsize.
         */
        @JSONField(name="ellipsis")
        public boolean ellipsize;
    }
}
