/*
 * Has the same shape as ApiPurchaseResult, except that the optional currency block is read from
 * "spend_virtual_currency".
 */
package com.sysato.comic.models;

import androidx.annotation.Nullable;

import com.alibaba.fastjson.annotation.JSONField;
import com.alibaba.fastjson.annotation.JSONType;
import com.bravovio.web.RequestResult;

@JSONType
public class ApiRewardResult extends RequestResult {
    @JSONField(name = "data")
    public String data;

    @JSONField(name = "error_code")
    public int error_code;

    /**
     * Stays null when the key is absent, so check it before reading value; value itself defaults
     * to 0 when its own key is missing.
     */
    @Nullable
    @JSONField(name = "spend_virtual_currency")
    public SpendVirtualCurrency spendVirtualCurrency;

    @JSONType
    public static class SpendVirtualCurrency {
        @Nullable
        @JSONField(name = "virtual_currency_name")
        public String virtualCurrencyName;

        @JSONField(name = "value")
        public int value;
    }
}
