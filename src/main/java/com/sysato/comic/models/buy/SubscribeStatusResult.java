/*
 * Holds the auto-subscription status returned in the data object of the response.
 */
package com.sysato.comic.models.buy;

import com.alibaba.fastjson.annotation.JSONField;
import com.alibaba.fastjson.annotation.JSONType;
import com.bravovio.web.RequestResult;

@JSONType
public class SubscribeStatusResult extends RequestResult {

    @JSONField(name = "data")
    public SubscribeStatus mStatus;

    @JSONType
    public static class SubscribeStatus {
        /**
         * The key auto_subscription_status fills the shorter field subscription_status.
         */
        @JSONField(name = "auto_subscription_status")
        public int subscription_status;
    }
}
