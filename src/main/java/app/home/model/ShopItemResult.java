/*
 * Shop item response: fastjson2 maps a "data" array of entries, each pairing an item id with a
 * shop id, both kept as strings.
 */
package app.home.model;

import com.bravovio.web.RequestResult;

@com.alibaba.fastjson2.annotation.JSONType
public class ShopItemResult extends RequestResult {
    @com.alibaba.fastjson2.annotation.JSONField(name = "data")
    public ShopItem[] data;

    @com.alibaba.fastjson2.annotation.JSONType
    public static class ShopItem {
        @com.alibaba.fastjson2.annotation.JSONField(name = "item_id")
        public String itemId;

        @com.alibaba.fastjson2.annotation.JSONField(name = "shop_id")
        public String shopId;
    }
}
