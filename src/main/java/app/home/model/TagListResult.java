/*
 * Holds a response whose "data" key is a plain array of tag strings.
 */
package app.home.model;

import com.bravovio.web.RequestResult;

/**
 * Tag列表-数据实体
 *
 */
@com.alibaba.fastjson2.annotation.JSONType
public class TagListResult extends RequestResult {

	@com.alibaba.fastjson2.annotation.JSONField(name = "data")
    public String[] data;

}
