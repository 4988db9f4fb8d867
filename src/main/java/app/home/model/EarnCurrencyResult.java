package app.home.model;

import androidx.annotation.Nullable;

import com.bravovio.web.RequestResult;

@json.JsonClass
public class EarnCurrencyResult extends RequestResult {
    /**
     * Nullable: it is null when the response carries no reward object.
     */
    @json.JsonField(name = "earn_virtual_currency")
    @Nullable
    public CurrencyReward earnVirtualCurrency;

    @json.JsonField(name="data")
    public String data;

    @json.JsonField(name = "error_code")
    public int errorCode;

    @json.JsonClass
    public static class CurrencyReward {
        @json.JsonField(name = "virtual_currency_name")
        @Nullable
        public String virtualCurrencyName;

        @json.JsonField(name = "value")
        public int value;
    }
}
