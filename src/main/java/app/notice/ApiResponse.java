package app.notice;

import json.JsonClass;
import json.JsonField;

import java.util.Comparator;

@JsonClass
public class ApiResponse {
    @JsonField(name="message")
    public String message;
    @JsonField(name="status")
    public String status;
    @JsonField(name="data")
    public MessageList payload;

    @JsonClass
    public static class MessageList {
        @JsonField(name = "messages")
        public MessageItem[] items;
        @JsonField(name = "closed_message_ids")
        public String[] closedMessageIds;
    }

    @JsonClass
    public static class MessageItem implements Comparator<MessageItem> {
        public int shownTimes;

        @JsonField(name = "id")
        public int id;

        @JsonField(name = "content")
        public StyledText[] content;

        @JsonField(name = "in_page")
        public String[] inPages;

        @JsonField(name = "click_url")
        public String clickUrl;

        @JsonField(name = "daily_times")
        public int dailyTimes;

        @JsonField(name = "weight")
        public int weight;

        @JsonField(name = "close_after")
        public int closeAfter;

        @JsonField(name = "is_closeable")
        public boolean closeable;

        @JsonField(name = "close_when_switch")
        public boolean closeWhenSwitch;
        @JsonField(name = "bg_color")
        public String bgColor;
        @JsonField(name = "text_color")
        public String textColor;
        @JsonField(name = "created_at")
        public long createdAt;

        /**
         * Only a value of exactly 1 counts; 0 or 2 and more give false.
         */
        public boolean isOncePerDay() {
            return dailyTimes == 1;
        }

        // Orders by descending weight
        @Override
        public int compare(MessageItem o1, MessageItem o2) {
            // Heavier items sort first: weights 5 and 2 give 2 - 5 = -3, so the weight-5 item
            // comes first.
            if (o1 != null && o2 != null) return o2.weight - o1.weight;

            // A null on either side compares as equal.
            return 0;
        }


    }

    @JsonClass
    public static class StyledText {
        @JsonField(name="text")
        public String text;
        @JsonField(name="color")
        public String color;
        @JsonField(name="ellipsis")
        public boolean ellipsize;
    }
}
