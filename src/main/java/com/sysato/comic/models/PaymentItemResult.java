/*
 * Parses a status string and a "data" array of entries, each carrying an item id and a shop id as
 * strings.
 */
package com.sysato.comic.models;

import com.alibaba.fastjson.annotation.JSONField;
import com.alibaba.fastjson.annotation.JSONType;

@JSONType
public class PaymentItemResult {

    @JSONType
    public static class PaymentItemResultData {
        @JSONField(name = "item_id")
        public String itemId;

        @JSONField(name = "shop_id")
        public String shopId;
    }

    @JSONField(name = "status")
    public String status;

    @JSONField(name = "data")
    public PaymentItemResultData[] items;
}
