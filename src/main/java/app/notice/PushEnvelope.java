/*
 * Binds a push payload of notification text plus a typed event whose nested "data" parses as an
 * ApiResponse, so a push can carry the same message list as the API response.
 */
package app.notice;

import com.alibaba.fastjson2.annotation.JSONType;
import com.alibaba.fastjson2.annotation.JSONField;

@JSONType
public class PushEnvelope {

    @JSONField(name="notification")
    public String notificationText;
    @JSONField(name="data")
    public PushEvent payload;


    @JSONType
    public static class PushEvent {
        @JSONField(name="type")
        public String type;
        @JSONField(name="data")
        public ApiResponse target;
    }
}
