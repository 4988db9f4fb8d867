package purchase;

import com.bravovio.web.RequestResult;

import json.JsonClass;
import json.JsonField;

@JsonClass
public class BatchBuyResult extends RequestResult {
    @JsonField(name = "data")
    public BatchBuyData data;

    @JsonClass
    public static class ConsumeTicket {
        @JsonField(name = "id")
        public int id;
        @JsonField(name = "discount")
        public int discount;

        public float getDiscountRate() {
            // discount is a percentage off. The int subtraction happens before the float division,
            // so discount 20 gives 80/100.0f = 0.8. Values above 100 give a negative rate.
            return (100 - discount) / 100.0f;
        }
    }

    @JsonClass
    public static class BatchResult {
        @JsonField(name = "episodes_count")
        public int episodesCount;
        @JsonField(name = "discount")
        public int discount;

        public float getDiscountRate() {
            // Same formula as ConsumeTicket: discount 15 gives 0.85.
            return (100 - discount) / 100.0f;
        }
    }

    @JsonClass
    public static class BatchBuyData {
        @JsonField(name = "batch_results")
        public BatchResult[] batchResults;
        @JsonField(name = "vip_discount")
        public int vipDiscount;
        @JsonField(name = "full_price")
        public int fullPrice;
        @JsonField(name = "only_for_full_price")
        public int onlyForFullPrice;

        @JsonField(name = "consume_ticket")
        public ConsumeTicket consumeTicket;

        /**
         * vipDiscount 10 gives 0.9. A value of 0 gives 1.0, meaning no reduction.
         */
        public float getVipDiscountRate() {
            return (100 - vipDiscount) / 100.0f;
        }
    }
}
