/*
 * JSON model of a close-message event, mapped by fastjson through the @JSONField names: the
 * top-level "data" object lands in message, and its own nested "data" object carries only the id
 * of the message to close.
 */
package com.sysato.comic.push.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.alibaba.fastjson.annotation.JSONType;

@JSONType
public class PushCloseMessageResult {

    @JSONField(name = "data")
    public PushCloseMessage message;

    @JSONField(name = "notification")
    public String notification;


    @JSONType
    public static class PushCloseMessage {

        @JSONField(name = "type")
        public String type;

        @JSONField(name = "data")
        public PushCloseMessageData data;
    }

    @JSONType
    public static class PushCloseMessageData {

        @JSONField(name = "id")
        public String id;
    }
}
