/*
 * A RequestResult that adds the response's data field as a string.
 */
package com.sysato.community.models;

import com.alibaba.fastjson.annotation.JSONField;
import com.alibaba.fastjson.annotation.JSONType;
import com.bravovio.web.RequestResult;

@JSONType
public class SendPostResult extends RequestResult {

    @JSONField(name = "data")
    public String data;

}
