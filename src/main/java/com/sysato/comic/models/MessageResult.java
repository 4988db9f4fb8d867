/*
 * Both MessageResult and its nested MessageItem declare no fields, so parsing into them keeps
 * nothing from the JSON.
 */
package com.sysato.comic.models;

import com.alibaba.fastjson.annotation.JSONType;

@JSONType
public class MessageResult {

    @JSONType
    public static class MessageItem {
    }
}
