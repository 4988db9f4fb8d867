package app.notice;

import json.JsonClass;
import json.JsonField;

@JsonClass
public class PushEnvelope {

    @JsonField(name="notification")
    public String notificationText;
    @JsonField(name="data")
    public PushEvent payload;


    @JsonClass
    public static class PushEvent {
        @JsonField(name="type")
        public String type;
        /**
         * Here the inner "data" holds a full ApiResponse rather than a PushTarget as in
         * PushMessage.
         */
        @JsonField(name="data")
        public ApiResponse target;
    }
}
