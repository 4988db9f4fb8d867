/*
 * Adds an end time and an optional record of virtual currency spent to PostResult's fields.
 */
package com.sysato.comic.models.buy;

import androidx.annotation.Nullable;

import com.alibaba.fastjson.annotation.JSONField;
import com.alibaba.fastjson.annotation.JSONType;
import com.sysato.comic.models.PostResult;

@JSONType
public class BuyEpisodeResult extends PostResult {

    @JSONField(name = "end_time")
    public long end_time;

    /**
     * Stays null when the response has no spend_virtual_currency object, so read its value and
     * name only after a null check.
     */
    @JSONField(name = "spend_virtual_currency")
    @Nullable
    public SpendVirtualCurrency spendVirtualCurrency;

    @JSONType
    public static class SpendVirtualCurrency {

        // 消耗的数值
        @JSONField(name = "value")
        public int value;

        // 虚拟货币的名字
        @JSONField(name = "virtual_currency_name")
        @Nullable
        public String virtualCurrencyName;
    }

}
