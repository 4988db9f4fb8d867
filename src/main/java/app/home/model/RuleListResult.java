/*
 * Holds a rule list response that declares its own status string instead of extending
 * RequestResult, with a "data" array of named groups each holding an array of rule strings; it
 * carries the LocalCache annotation.
 */
package app.home.model;

import com.bravovio.web.annotations.LocalCache;

/**
 * 规则列表 数据实体
 */
@com.alibaba.fastjson2.annotation.JSONType
@LocalCache
public class RuleListResult {

    @com.alibaba.fastjson2.annotation.JSONField(name = "status")
    public String status;

    @com.alibaba.fastjson2.annotation.JSONType
    public static class RuleItem {
        @com.alibaba.fastjson2.annotation.JSONField(name = "name")
        public String name;

        @com.alibaba.fastjson2.annotation.JSONField(name = "rules")
        public String[] rules;
    }

    @com.alibaba.fastjson2.annotation.JSONField(name = "data")
    public RuleItem[] data;
}
