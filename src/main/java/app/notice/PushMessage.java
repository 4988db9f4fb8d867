package app.notice;

import json.JsonClass;
import json.JsonField;

/**
 * The key "data" appears at two levels: the outer one maps to PushAction, whose own "data" holds
 * the PushTarget.
 */
@JsonClass
public class PushMessage {

    @JsonField(name="notification")
    public String notificationText;
    @JsonField(name="data")
    public PushAction action;


    @JsonClass
    public static class PushAction {
        @JsonField(name="type")
        public String type;
        @JsonField(name="data")
        public PushTarget target;
    }

    @JsonClass
    public static class PushTarget {
        @JsonField(name="id")
        public String targetId;
    }
}
