package purchase;

import androidx.annotation.Nullable;

import json.JsonClass;
import json.JsonField;
import app.home.model.SimpleResult;

@JsonClass
public class EpisodeBuyStatus extends SimpleResult {
    @JsonField(name = "end_time")
    public long endTime;
    @JsonField(name = "spend_virtual_currency")
    @Nullable
    public VirtualCurrency spendVirtualCurrency;

    @JsonClass
    public static class VirtualCurrency {
        @JsonField(name = "virtual_currency_name")
        @Nullable
        public String name;
        @JsonField(name = "value")
        public int value;
    }
}
