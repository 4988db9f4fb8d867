/*
 * Reads the pending task count from the reply's data key into an int.
 */
package com.sysato.comic.models;

import com.alibaba.fastjson.annotation.JSONField;
import com.alibaba.fastjson.annotation.JSONType;

/**
 * <p>
 * 待处理的任务数量
 */
@JSONType
public class ApiMissionToDoCount
{
    @JSONField(name = "data")
    public int toDoCount;
}
