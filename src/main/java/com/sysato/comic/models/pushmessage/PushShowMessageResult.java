/*
 * Declares one empty fastjson-annotated nested type that maps no fields.
 */
package com.sysato.comic.models.pushmessage;

import com.alibaba.fastjson.annotation.JSONType;

@JSONType
public class PushShowMessageResult {

    @JSONType
    public static class PushShowMessageData {

    }
}
