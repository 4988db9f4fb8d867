/*
 * Response model whose data object carries one integer auto-renewal status, read from the
 * auto_subscription_status key and 0 when absent.
 */
package purchase;

import com.bravovio.web.RequestResult;

import com.alibaba.fastjson2.annotation.JSONType;
import com.alibaba.fastjson2.annotation.JSONField;

@JSONType
public class AutoSubscriptionResult extends RequestResult {
    @JSONField(name = "data")
    public AutoSubscriptionData data;

    @JSONType
    public static class AutoSubscriptionData {
        /**
         * 自动续费状态
         */
        @JSONField(name = "auto_subscription_status")
        public int autoSubscriptionStatus;
    }
}
