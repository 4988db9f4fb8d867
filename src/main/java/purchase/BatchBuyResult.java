/*
 * Response model for a batch purchase offer: batch tiers, a VIP discount, full-price fields and an
 * optional coupon, with helpers that turn a percentage off into a price multiplier.
 */
package purchase;

import com.bravovio.web.RequestResult;

import com.alibaba.fastjson2.annotation.JSONType;
import com.alibaba.fastjson2.annotation.JSONField;

@JSONType
public class BatchBuyResult extends RequestResult {
    @JSONField(name = "data")
    public BatchBuyData data;

    @JSONType
    public static class ConsumeTicket {
        @JSONField(name = "id")
        public int id;
        @JSONField(name = "discount")
        public int discount;

        public float getDiscountRate() {
            // Integer subtraction then float division, so discount 20 gives (100 - 20) / 100.0f =
            // 0.8f and discount 0 gives 1.0f.
            return (100 - discount) / 100.0f;
        }
    }

    @JSONType
    public static class BatchResult {
        @JSONField(name = "episodes_count")
        public int episodesCount;
        @JSONField(name = "discount")
        public int discount;

        public float getDiscountRate() {
            return (100 - discount) / 100.0f;
        }
    }

    @JSONType
    public static class BatchBuyData {
        @JSONField(name = "batch_results")
        public BatchResult[] batchResults;
        @JSONField(name = "vip_discount")
        public int vipDiscount;
        @JSONField(name = "full_price")
        public int fullPrice;
        @JSONField(name = "only_for_full_price")
        public int onlyForFullPrice;

        @JSONField(name = "consume_ticket")
        public ConsumeTicket consumeTicket;

        /**
         * Same conversion as the nested types, applied to vipDiscount; vipDiscount 15 gives (100 -
         * 15) / 100.0f = 0.85f.
         */
        public float getVipDiscountRate() {
            return (100 - vipDiscount) / 100.0f;
        }
    }
}
