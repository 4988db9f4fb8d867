/*
 * Avatar change reply: a status string plus a nested Data object under the data key, whose url
 * field carries the new image address.
 */
package com.sysato.comic.models;

import com.alibaba.fastjson.annotation.JSONField;
import com.alibaba.fastjson.annotation.JSONType;

/**
 * <p>
 * 修改图片头像接口
 */
@JSONType
public class ChangeImageResult
{
    @JSONField(name = "status")
    public String status;

    @JSONField(name = "data")
    public Data imageData;

    @JSONType
    static public class Data
    {
        @JSONField(name = "url")
        public String url;
    }
}
