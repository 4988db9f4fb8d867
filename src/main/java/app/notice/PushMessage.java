/*
 * Same notification and "data" envelope as PushEnvelope, but the nested data holds only a string
 * id under "id", giving a typed action that points at a single target.
 */
package app.notice;

import com.alibaba.fastjson2.annotation.JSONType;
import com.alibaba.fastjson2.annotation.JSONField;

@JSONType
public class PushMessage {

    @JSONField(name="notification")
    public String notificationText;
    @JSONField(name="data")
    public PushAction action;


    @JSONType
    public static class PushAction {
        @JSONField(name="type")
        public String type;
        @JSONField(name="data")
        public PushTarget target;
    }

    @JSONType
    public static class PushTarget {
        @JSONField(name="id")
        public String targetId;
    }
}
