package purchase;

import com.bravovio.web.RequestResult;

import json.JsonClass;
import json.JsonField;

@JsonClass
public class AutoSubscriptionResult extends RequestResult {
    @JsonField(name = "data")
    public AutoSubscriptionData data;

    /**
     * data stays null if the response lacks it. The status is 0 when the key is missing.
     */
    @JsonClass
    public static class AutoSubscriptionData {
        /**
         * 自动续费状态
         */
        @JsonField(name = "auto_subscription_status")
        public int autoSubscriptionStatus;
    }
}
