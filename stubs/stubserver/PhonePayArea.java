/*
 * Part of the app's servers' stand-in (StubServer): the phone-pay SDK's servers. A TV's payment
 * search key names the product the TV waits for (until its time runs out), the products the app's
 * key sells, a reader's VIP profile, and codes a reader redeems once.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;

final class PhonePayArea implements StubServer.Area {
    @Override
    public void register(StubServer server) {
        server.route("arcade.example", "/api/payment/search", PhonePayArea::search);
        server.route("partners.example", "/api/products/index", PhonePayArea::products);
        server.route("partners.example", "/api/payment/productsList", PhonePayArea::products);
        server.route("partners.example", "/api/users/profile", PhonePayArea::profile);
        server.route("invites.example", "/api/invitationcodes/redeemcode", PhonePayArea::redeem);
    }

    /** The product id the TV showing this key waits for, while the key's time holds. */
    private static Object search(StubServer.Call call) {
        String key = call.param("key", "");
        long time = call.intParam("time", 0);
        List<JsonObject> found = call.server.data.list("tv_payments",
                p -> p.get("key").getAsString().equals(key) && p.get("expires").getAsLong() > time);
        if (found.isEmpty()) {
            return StubServer.error(404, "no payment for this key");
        }
        return StubServer.ok(found.get(0).get("product_id").getAsInt());
    }

    private static Object products(StubServer.Call call) {
        String appKey = call.param("app_key", "");
        JsonArray items = new JsonArray();
        for (JsonObject product : call.server.data.list("tv_products", p -> p.get("app_key").getAsString().equals(appKey))) {
            items.add(product);
        }
        return StubServer.ok(items);
    }

    private static Object profile(StubServer.Call call) {
        JsonObject user = call.user();
        if (user == null) {
            return StubServer.error(AccountArea.NOT_LOGGED_IN, "not logged in");
        }
        JsonObject vip = new JsonObject();
        vip.addProperty("id", user.get("id").getAsInt());
        vip.addProperty("vip_expire_time", user.has("vip_expire_time") ? user.get("vip_expire_time").getAsString() : "");
        return StubServer.ok(vip);
    }

    /** Marks an unused code as redeemed by the signed-in reader. */
    private static Object redeem(StubServer.Call call) {
        JsonObject user = call.user();
        if (user == null) {
            return StubServer.error(AccountArea.NOT_LOGGED_IN, "not logged in");
        }
        String code = call.param("invitate_key", "");
        List<JsonObject> found = call.server.data.list("redeem_codes", c -> c.get("code").getAsString().equals(code));
        if (found.isEmpty()) {
            return StubServer.error(404, "no such code");
        }
        if (found.get(0).get("redeemed_by").getAsInt() != 0) {
            return StubServer.error(409, "this code is already used");
        }
        call.server.data.update("redeem_codes", found.get(0).get("id").getAsInt(),
                c -> c.addProperty("redeemed_by", user.get("id").getAsInt()));
        return StubServer.ok(null);
    }
}
