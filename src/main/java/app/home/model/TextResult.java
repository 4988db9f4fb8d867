/*
 * Holds a response whose "data" key is a single string, marked with the MemoryCache annotation.
 */
package app.home.model;

import com.bravovio.web.RequestResult;
import com.bravovio.web.annotations.MemoryCache;

/**
 * 文本-数据实体
 */
@com.alibaba.fastjson2.annotation.JSONType
@MemoryCache
public class TextResult extends RequestResult {

	@com.alibaba.fastjson2.annotation.JSONField(name = "data")
    public String data;

}
