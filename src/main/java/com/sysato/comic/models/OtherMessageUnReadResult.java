/*
 * Extends RequestResult and reads the "data" key straight into an integer count, not into an
 * object.
 */
package com.sysato.comic.models;

import com.alibaba.fastjson.annotation.JSONField;
import com.alibaba.fastjson.annotation.JSONType;
import com.bravovio.web.RequestResult;

@JSONType
public class OtherMessageUnReadResult extends RequestResult {

    @JSONField(name = "data")
    public int unreadCount;
}
