/*
 * Maps an email activation reply to the inherited PostResult fields plus the expire value, read
 * into expireTime.
 */
package com.sysato.comic.models;

import com.alibaba.fastjson.annotation.JSONField;
import com.alibaba.fastjson.annotation.JSONType;

/**
 * <p>
 * 激活邮箱的请求结果
 */

@JSONType
public class ActivateEmailResult extends PostResult
{
    @JSONField(name = "expire")
    public long expireTime;
}
