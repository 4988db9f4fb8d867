/*
 * Maps the "data" key into the field lines, an array of named entries that each hold an array of
 * rule strings. It does not extend RequestResult.
 */
package com.sysato.comic.models;

import com.alibaba.fastjson.annotation.JSONField;
import com.alibaba.fastjson.annotation.JSONType;
import com.bravovio.web.annotations.LocalCache;

@JSONType
@LocalCache
public class ApiWebLinesConf {
    @JSONField(name = "status")
    public String status;

    @JSONField(name = "data")
    public WebLine[] lines;

    @JSONType
    public static class WebLine {
        @JSONField(name = "name")
        public String name;

        @JSONField(name = "rules")
        public String[] rules;
    }
}
