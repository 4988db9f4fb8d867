/*
 * Holds a string payload from "data" and a boolean from "like_status". A missing like_status
 * leaves false, which reads the same as an explicit false.
 */
package com.sysato.comic.models;

import com.alibaba.fastjson.annotation.JSONField;
import com.alibaba.fastjson.annotation.JSONType;
import com.bravovio.web.RequestResult;
import com.bravovio.web.annotations.LocalCache;
import com.bravovio.web.annotations.MemoryCache;

@JSONType
@LocalCache
@MemoryCache
public class ApiSoundFictionContentGetContentResult extends RequestResult {
    @JSONField(name = "data")
    public String data;

    @JSONField(name = "like_status")
    public boolean likeStatus;
}
