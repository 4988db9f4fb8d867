package app.home.model;

import com.bravovio.web.annotations.LocalCache;

/**
 * 规则列表 数据实体
 */
@json.JsonClass
@LocalCache
public class RuleListResult {

    /**
     * Does not extend RequestResult, so the response status string is mapped here directly.
     */
    @json.JsonField(name = "status")
    public String status;

    @json.JsonClass
    public static class RuleItem {
        @json.JsonField(name = "name")
        public String name;

        @json.JsonField(name = "rules")
        public String[] rules;
    }

    @json.JsonField(name = "data")
    public RuleItem[] data;
}
