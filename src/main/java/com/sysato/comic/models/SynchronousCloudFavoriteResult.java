/*
 * Extends RequestResult and reads the "data" key as a raw string rather than as an object.
 */
package com.sysato.comic.models;

import com.alibaba.fastjson.annotation.JSONField;
import com.alibaba.fastjson.annotation.JSONType;
import com.bravovio.web.RequestResult;

@JSONType
public class SynchronousCloudFavoriteResult extends RequestResult {

    @JSONField(name = "data")
    public String syncData;
}
