package app.home.model;

import com.bravovio.web.RequestResult;

/**
 * Each entry's item and shop ids are kept as strings.
 */
@json.JsonClass
public class ShopItemResult extends RequestResult {
    @json.JsonField(name = "data")
    public ShopItem[] data;

    @json.JsonClass
    public static class ShopItem {
        @json.JsonField(name = "item_id")
        public String itemId;

        @json.JsonField(name = "shop_id")
        public String shopId;
    }
}
