/*
 * JSON model of a show-message event: the top-level "data" object holds a type string and its own
 * nested "data" object, which is parsed as a full PushMessagesDataResult.
 */
package com.sysato.comic.push.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.alibaba.fastjson.annotation.JSONType;

@JSONType
public class PushShowMessageResult {

    @JSONField(name = "notification")
    public String notification;

    @JSONField(name = "data")
    public PushShowMessageData message;

    @JSONType
    public static class PushShowMessageData {

        @JSONField(name = "type")
        public String type;

        @JSONField(name = "data")
        public PushMessagesDataResult data;
    }
}
