/*
 * Part of the app's servers' stand-in (StubServer): the web shop's item list (payment/purchaseItems),
 * pairing each of the catalogue's "products" (its id, as the shop page names it) with its Play
 * product id, and the recharge page the shop loads (users/rechargerice): a link
 * truecolor://payment/<id> per product, which the shop's page client turns into a purchase.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;

final class PayPageArea implements StubServer.Area {
    @Override
    public void register(StubServer server) {
        server.route("/api/payment/purchaseItems", PayPageArea::items);
        server.route("/api/users/rechargerice", PayPageArea::rechargePage);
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

    private static Object rechargePage(StubServer.Call call) {
        StringBuilder page = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Coins</title></head><body><ul>");
        for (JsonObject product : call.server.data.list("products", p -> true)) {
            page.append("<li><a href=\"truecolor://payment/").append(product.get("id").getAsString()).append("\">")
                    .append(product.get("coins").getAsInt()).append(" coins</a></li>");
        }
        page.append("</ul></body></html>");
        return new StubServer.Reply(200, "text/html; charset=utf-8", page.toString().getBytes(StandardCharsets.UTF_8));
    }
}
