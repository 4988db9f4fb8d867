/*
 * Purchase status response that extends SimpleResult with an end time as a long and an optional
 * virtual-currency spend, where both that object and its name may be null.
 */
package purchase;

import androidx.annotation.Nullable;

import com.alibaba.fastjson2.annotation.JSONType;
import com.alibaba.fastjson2.annotation.JSONField;
import app.home.model.SimpleResult;

@JSONType
public class EpisodeBuyStatus extends SimpleResult {
    @JSONField(name = "end_time")
    public long endTime;
    @JSONField(name = "spend_virtual_currency")
    @Nullable
    public VirtualCurrency spendVirtualCurrency;

    @JSONType
    public static class VirtualCurrency {
        @JSONField(name = "virtual_currency_name")
        @Nullable
        public String name;
        @JSONField(name = "value")
        public int value;
    }
}
