/*
 * Extends RequestResult and adds an integer error_code plus "data" read as a plain string.
 */
package com.sysato.comic.models;

import com.alibaba.fastjson.annotation.JSONField;
import com.alibaba.fastjson.annotation.JSONType;
import com.bravovio.web.RequestResult;

@JSONType
public class PostResult extends RequestResult {

    @JSONField(name = "error_code")
    public int errorCode;

    @JSONField(name = "data")
    public String resultData;
}
