package purchase;

import java.util.Arrays;

import com.bravovio.web.RequestResult;

import json.JsonClass;
import json.JsonField;

/**
 * Fields missing from the response keep Java defaults: 0 for ints and null for objects and arrays.
 */
@JsonClass
public class BuyEpisodeInfoResult extends RequestResult {
    @JsonField(name = "data")
    public BuyEpisodeInfo episodeInfo;

    @Override
    public String toString() {
        return "BuyEpisodeInfoResult{" +
                "episodeInfo=" + episodeInfo +
                '}';
    }

    /**
     * Purchase options for one episode. Each nested block, including every new_* item and advance,
     * is a separate object that may be null, so check each one before use.
     */
    @JsonClass
    public static class BuyEpisodeInfo {
        @JsonField(name = "unlock_fee")
        public int unlockFee;
        @JsonField(name = "ad_unlock")
        public int adUnlockType;
        @JsonField(name = "full_price")
        public int fullPrice;//全本价格
        @JsonField(name = "subscription")
        public SubscriptionItem subscription;
        @JsonField(name = "pack_buy_items")
        public PackBuyItem[] packBuyItems;
        @JsonField(name = "fee_type")
        public int feeType;

        @JsonField(name = "new_subscription")
        public NewSubscriptionItem newSubscription;
        @JsonField(name = "new_unlock")
        public NewUnlockItem newUnlock;
        /**
         * The key is matched exactly as written, including its capital E. Changing the case here
         * changes which JSON value fills the field.
         */
        @JsonField(name = "new_vip_Exclusive")
        public NewVipExclusiveItem newVipExclusive;
        @JsonField(name = "new_total_buy")
        public NewTotalBuyItem newTotalBuy;
        @JsonField(name = "new_vip_first_see")
        public NewVipFirstSeeItem newVipFirstSee;

        @JsonField(name = "new_vip_free")
        public NewVipFreeSeeItem newVipFree;
        @JsonField(name = "new_unsupported")
        public NewUnsupportedItem newUnsupported;
        @JsonField(name = "advance")
        public AdvanceItem advance;

        @Override
        public String toString() {
            // These labels mix server key names and m-prefixed names rather than the field names.
            // The output is for logging only.
            return "BuyEpisodeInfo{" +
                    "unlock_fee=" + unlockFee +
                    ", ad_unlock_type=" + adUnlockType +
                    ", full_price=" + fullPrice +
                    ", subscriptionItem=" + subscription +
                    ", packBuyItems=" + Arrays.toString(packBuyItems) +
                    ", fee_type=" + feeType +
                    ", mNewSubscriptionItem=" +newSubscription+
                    ", mNewUnlockItem="+newUnlock+
                    ", mNewVipExclusiveItem="+newVipExclusive+
                    ", mNewTotalBuyItem="+newTotalBuy+
                    ", mNewVipFirstSeeItem="+newVipFirstSee+
                    ", mNewVipFreeSeeItem="+newVipFree+
                    ", mNewUnsupportedItem="+newUnsupported+
                    ", mNewAdvanceItem="+advance+
                    '}';
        }
    }

    @JsonClass
    public static class SubscriptionItem {
        @JsonField(name = "fee")
        public int fee;
        @JsonField(name = "original_fee")
        public int originalFee;

        @Override
        public String toString() {
            return "SubscriptionItem{" +
                    "fee=" + fee +
                    ", original_fee=" + originalFee +
                    '}';
        }
    }

    /**
     * One bundle offer; discountId and fees stay 0 when the server omits them.
     */
    @JsonClass
    public static class PackBuyItem {
        @JsonField(name = "title_info")
        public String titleInfo;
        @JsonField(name = "fee")
        public int fee;
        @JsonField(name = "original_fee")
        public int originalFee;
        @JsonField(name = "episode_ids")
        public int[] episodeIds;//打包的episode_ids
        @JsonField(name = "msg")
        public String msg;
        @JsonField(name = "discount_id")
        public int discountId;

        @Override
        public String toString() {
            return "PackBuyItem{" +
                    "title_info='" + titleInfo + '\'' +
                    ", fee=" + fee +
                    ", original_fee=" + originalFee +
                    ", episode_ids=" + Arrays.toString(episodeIds) +
                    ", msg='" + msg + '\'' +
                    ", discount_id=" + discountId +
                    '}';
        }
    }

    /**
     * NewSubscriptionItem, NewUnlockItem, NewTotalBuyItem and NewVipFreeSeeItem share the fee,
     * vip_type, msg and discount_id layout but are separate classes. Changing one does not change
     * the others.
     */
    @JsonClass
    public static class NewSubscriptionItem {
        @JsonField(name = "fee")
        public int fee;
        @JsonField(name = "original_fee")
        public int originalFee;
        @JsonField(name = "vip_type")
        public int vipType;
        @JsonField(name = "msg")
        public String msg;
        @JsonField(name = "discount_id")
        public int discountId;

        @Override
        public String toString() {
            return "NewSubscriptionItem{" +
                    "fee=" + fee +
                    ", original_fee=" + originalFee +
                    ", vip_type=" + vipType +
                    ", msg='" + msg + '\'' +
                    ", discount_id=" + discountId +
                    '}';
        }
    }
    @JsonClass
    public static class NewUnlockItem {
        @JsonField(name = "fee")
        public int fee;
        @JsonField(name = "vip_type")
        public int vipType;
        @JsonField(name = "msg")
        public String msg;
        @JsonField(name = "discount_id")
        public int discountId;

        @Override
        public String toString() {
            return "NewUnlockItem{" +
                    "fee=" + fee +
                    ", vip_type=" + vipType +
                    ", msg='" + msg + '\'' +
                    ", discount_id=" + discountId +
                    '}';
        }
    }
    /**
     * Carries only vipType; it has no fee or message.
     */
    @JsonClass
    public static class NewVipExclusiveItem {
        @JsonField(name = "vip_type")
        public int vipType;
        @Override
        public String toString() {
            return "NewVipExclusiveItem{" +
                    "vip_type=" + vipType +
                    '}';
        }
    }
    @JsonClass
    public static class NewTotalBuyItem {
        @JsonField(name = "fee")
        public int fee;
        @JsonField(name = "vip_type")
        public int vipType;
        @JsonField(name = "msg")
        public String msg;
        @JsonField(name = "discount_id")
        public int discountId;

        @Override
        public String toString() {
            return "NewTotalBuyItem{" +
                    "fee=" + fee +
                    ", vip_type=" + vipType +
                    ", msg='" + msg + '\'' +
                    ", discount_id=" + discountId +
                    '}';
        }
    }
    /**
     * Like NewVipExclusiveItem, this carries only vipType.
     */
    @JsonClass
    public static class NewVipFirstSeeItem {
        @JsonField(name = "vip_type")
        public int vipType;

        @Override
        public String toString() {
            return "NewVipFirstSeeItem{" +
                    "vip_type=" + vipType +
                    '}';
        }
    }
    @JsonClass
    public static class NewVipFreeSeeItem {
        @JsonField(name = "fee")
        public int fee;
        @JsonField(name = "vip_type")
        public int vipType;
        @JsonField(name = "msg")
        public String msg;
        @JsonField(name = "discount_id")
        public int discountId;

        @Override
        public String toString() {
            return "NewVipFreeSeeItem{" +
                    "fee=" + fee +
                    ", vip_type=" + vipType +
                    ", msg='" + msg + '\'' +
                    ", discount_id=" + discountId +
                    '}';
        }
    }
    /**
     * Text-only block that holds a message, an action string and button words, with no price.
     */
    @JsonClass
    public static class NewUnsupportedItem {
        @JsonField(name = "message")
        public String message;
        @JsonField(name = "action")
        public String action;
        @JsonField(name = "btn_words")
        public String btnWords;

        @Override
        public String toString() {
            return "NewUnsupportedItem{" +
                    "message='" + message + '\'' +
                    ", action='" + action + '\'' +
                    ", btn_words='" + btnWords + '\'' +
                    '}';
        }
    }
    /**
     * Has no toString, so BuyEpisodeInfo.toString prints this object in the default Object form.
     */
    @JsonClass
    public static class AdvanceItem {
        @JsonField(name = "title")
        public String title;
        /**
         * Filled from the JSON key "rice", not "price". The Java name and the key are independent.
         */
        @JsonField(name = "rice")
        public int price;
        @JsonField(name = "content")
        public String content;
        @JsonField(name = "buy_title")
        public String buyTitle;
        @JsonField(name = "discount_id")
        public int discountId;
        @JsonField(name = "purchased_message")
        public String purchasedMessage;
        @JsonField(name = "purchased_user_photos")
        public String[] purchasedUserPhotos;
        /**
         * Sent as a separate value, not taken from the length of purchasedUserPhotos.
         */
        @JsonField(name = "purchased_user_count")
        public int purchasedUserCount;
    }
}
