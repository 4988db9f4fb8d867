/*
 * Part of the app's servers' stand-in (StubServer): the web shop's item list (payment/purchaseItems),
 * pairing each of the catalogue's "products" (its id, as the shop page names it) with its Play
 * product id.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

final class PayPageArea implements StubServer.Area {
    @Override
    public void register(StubServer server) {
        server.route("/api/payment/purchaseItems", PayPageArea::items);
    }

    private static Object items(StubServer.Call call) {
        JsonArray items = new JsonArray();
        for (JsonObject product : call.server.data.list("products", p -> true)) {
            JsonObject item = new JsonObject();
            item.addProperty("item_id", product.get("id").getAsString());
            item.addProperty("shop_id", product.get("product_id").getAsString());
            items.add(item);
        }
        return StubServer.ok(items);
    }
}
