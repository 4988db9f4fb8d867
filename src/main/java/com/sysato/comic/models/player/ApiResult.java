/*
 * Holds the status, message and timestamp that player responses share; VideoSite extends it and
 * adds its own data array.
 */
package com.sysato.comic.models.player;

import com.alibaba.fastjson.annotation.JSONField;
import com.alibaba.fastjson.annotation.JSONType;

@JSONType
public class ApiResult {
    @JSONField(name = "status")
    public String status;
    @JSONField(name = "message")
    public String message;
    @JSONField(name = "timestamp")
    public long timestamp;
}
