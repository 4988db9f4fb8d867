/*
 * Holds a single string taken from the JSON "data" key; a missing key leaves it null.
 */
package com.sysato.comic.models;

import com.alibaba.fastjson.annotation.JSONField;
import com.alibaba.fastjson.annotation.JSONType;
import com.bravovio.web.RequestResult;
import com.bravovio.web.annotations.MemoryCache;

@JSONType
@MemoryCache
public class BookChapterPreviewResult extends RequestResult {
    @JSONField(name = "data")
    public String data;
}
