/*
 * A fastjson model of an image load response: status, message, timestamp and a data string, each
 * bound by its JSON key.
 */
package com.sysato.community.models;

import com.alibaba.fastjson.annotation.JSONField;
import com.alibaba.fastjson.annotation.JSONType;

@JSONType
public class LoadImageResult {
    @JSONField(name = "status")
    public String status;

    @JSONField(name = "message")
    public String mMessage;

    @JSONField(name = "timestamp")
    public int timestamp;

    @JSONField(name = "data")
    public String data;

    @Override
    public final String toString() {
        // Prints status, timestamp and data; mMessage is left out.
        return "LoadImageResult{" +
                "status='" + status + '\'' +
                ", timestamp=" + timestamp +
                ", data='" + data + '\'' +
                '}';
    }
}
