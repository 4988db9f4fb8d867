/*
 * Maps a status string and a single long count read from the data key.
 */
package com.sysato.comic.models.trend;

import com.alibaba.fastjson.annotation.JSONField;
import com.alibaba.fastjson.annotation.JSONType;

@JSONType
public class TidingCount {
    /** 响应状态 */
    @JSONField(name = "status")
    public String status;

    @JSONField(name = "data")
    public long data;
}
