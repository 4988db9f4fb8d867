/*
 * Reads a status string and takes "data" as a raw string rather than as an object.
 */
package com.sysato.comic.models;

import com.alibaba.fastjson.annotation.JSONField;
import com.alibaba.fastjson.annotation.JSONType;

@JSONType
public class UnlockResult {
    @JSONField(name = "status")
    public String status;

    @JSONField(name = "data")
    public String unlockData;
}
