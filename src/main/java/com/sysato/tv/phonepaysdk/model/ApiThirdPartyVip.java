/*
 * Reply model for the user profile request; data becomes a nested ThirdPartyVip holding the user
 * id and several expiry-time strings.
 */
package com.sysato.tv.phonepaysdk.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.alibaba.fastjson.annotation.JSONType;

@JSONType
public class ApiThirdPartyVip {
    @JSONField(name = "data")
    public ThirdPartyVip vip;

    @JSONType
    public static class ThirdPartyVip {
        @JSONField(name = "id")
        public int userId = 0;

        /**
         * WebPayment copies this into vipExpire, where a non-empty value selects the activity
         * price for VIP-only products.
         */
        @JSONField(name = "vip_expire_time")
        public String vipExpireTime = "";

        @JSONField(name = "cibn_expire_time")
        public String cibnExpireTime = "";

        @JSONField(name = "cstv_expire_time")
        public String cstvExpireTime = "";

        @JSONField(name = "ugirls_expire_time")
        public String ugirlsExpireTime = "";
    }
}
