/*
 * Declares two empty fastjson-annotated nested types; neither maps any JSON field.
 */
package com.sysato.comic.models.pushmessage;

import com.alibaba.fastjson.annotation.JSONType;

@JSONType
public class PushCloseMessageResult {

    @JSONType
    public static class PushCloseMessage {

    }

    @JSONType
    public static class PushCloseMessageData {

    }
}
