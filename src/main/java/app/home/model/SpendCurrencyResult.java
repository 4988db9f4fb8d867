package app.home.model;

import androidx.annotation.Nullable;

import com.bravovio.web.RequestResult;

@json.JsonClass
public class SpendCurrencyResult extends RequestResult{
    /**
     * Nullable: it is null when the response carries no cost object.
     */
    @json.JsonField(name = "spend_virtual_currency")
    @Nullable
    public CurrencyCost spendVirtualCurrency;

    @json.JsonField(name = "data")
    public String data;

    @json.JsonField(name = "error_code")
    public int errorCode;

    @json.JsonClass
    public static class CurrencyCost {
        @json.JsonField(name = "virtual_currency_name")
        @Nullable
        public String virtualCurrencyName;

        @json.JsonField(name = "value")
        public int value;
    }
}
