/*
 * Response for earning virtual currency: fastjson2 fills an optional reward object holding a
 * currency name and an amount, plus a raw "data" string and an "error_code" integer.
 */
package app.home.model;

import androidx.annotation.Nullable;

import com.bravovio.web.RequestResult;

@com.alibaba.fastjson2.annotation.JSONType
public class EarnCurrencyResult extends RequestResult {
    /**
     * Marked Nullable: the reward may be absent, so check it before reading value or
     * virtualCurrencyName.
     */
    @com.alibaba.fastjson2.annotation.JSONField(name = "earn_virtual_currency")
    @Nullable
    public CurrencyReward earnVirtualCurrency;

    @com.alibaba.fastjson2.annotation.JSONField(name="data")
    public String data;

    @com.alibaba.fastjson2.annotation.JSONField(name = "error_code")
    public int errorCode;

    @com.alibaba.fastjson2.annotation.JSONType
    public static class CurrencyReward {
        @com.alibaba.fastjson2.annotation.JSONField(name = "virtual_currency_name")
        @Nullable
        public String virtualCurrencyName;

        @com.alibaba.fastjson2.annotation.JSONField(name = "value")
        public int value;
    }
}
