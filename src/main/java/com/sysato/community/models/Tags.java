/*
 * A fastjson model of a tag list response: a status, a timestamp and a list of id and name
 * entries, marked with the @LocalCache annotation.
 */
package com.sysato.community.models;

import com.alibaba.fastjson.annotation.JSONField;
import com.alibaba.fastjson.annotation.JSONType;
import com.bravovio.web.annotations.LocalCache;

import java.util.List;

@JSONType
@LocalCache
public class Tags {
    @JSONType
    public static class Data {
        @JSONField(name = "id")
        public int id;
        @JSONField(name = "name")
        public String name;
    }

    @JSONField(name = "status")
    public String status;

    @JSONField(name = "timestamp")
    public int timestamp;

    /**
     * Null when the response has no data key.
     */
    @JSONField(name = "data")
    public List<Data> data;
}
