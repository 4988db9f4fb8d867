/*
 * Holds a document content reply parsed by fastjson: a status string and the content as an array
 * of strings under the data key.
 */
package com.sysato.comic.models;

import com.alibaba.fastjson.annotation.JSONField;
import com.alibaba.fastjson.annotation.JSONType;
import com.bravovio.web.annotations.MemoryCache;

/**
 * <p>
 * 文档内容请求结果
 */
@JSONType
@MemoryCache
public class ApiBookContentResult
{
    @JSONField(name = "status")
    public String status;

    @JSONField(name = "data")
    public String[] data;
}
