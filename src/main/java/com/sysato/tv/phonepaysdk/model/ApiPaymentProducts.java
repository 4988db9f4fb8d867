/*
 * Maps the product-list reply onto fields through fastjson annotations. WebPayment accepts it only
 * when status is "success" and data holds at least one item; when a key is absent, the field keeps
 * its initialiser value.
 */
package com.sysato.tv.phonepaysdk.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.alibaba.fastjson.annotation.JSONType;

@JSONType
public class ApiPaymentProducts {

    @JSONField(name = "status")
    public String status;

    @JSONField(name = "data")
    public ProductItem[] items;

    @JSONType
    public static class ProductItem {
        /**
         * WebPayment compares this with "0". Any other value makes the charged amount depend on
         * whether the user has a VIP expiry time, and a null value throws there.
         */
        @JSONField(name = "need_vip")
        public String needVip;

        @JSONField(name = "id")
        public int id = 0;

        @JSONField(name = "name")
        public String name = "";

        @JSONField(name = "qxcoin")
        public int qxcoin = 0;

        @JSONField(name = "price")
        public String price = "";

        @JSONField(name = "currency")
        public String currency = "";
        @JSONField(name = "support_card")
        public String supportCard = "0";
        @JSONField(name = "activity_price")
        public String activityPrice = "";
        @JSONField(name = "product_name")
        public String productName;

        @JSONField(name = "activity_qxcoin")
        public int activityCoin;

        @JSONField(name = "extra_data")
        public String extraData = "";
    }

}
