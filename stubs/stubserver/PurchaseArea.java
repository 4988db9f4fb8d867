/*
 * Part of the app's servers' stand-in (StubServer): buying episodes with the user's coins, and the
 * coins bought through Google Play. A paid episode (price above 0 in the catalogue's works) is
 * readable by a user who bought it (the "purchases" list): for good, or until end_time when it was
 * rented. A purchase debits the price (less a pack discount of the catalogue's "discounts") from
 * the user's balance; with too few coins nothing changes. A verified Play order credits the coins
 * of its product ("products") once per purchase token. A work with "read_coupon" gives a reader
 * one read coupon of it ("coupons") on asking, while they hold none. A work with "ad_unlock" offers its
 * locked episodes for a watched ad (that unlock type): request type 3 then rents one for nothing.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

final class PurchaseArea implements StubServer.Area {
    static final int NOT_ENOUGH_COINS = -3001;
    static final int WRONG_DISCOUNT = -3002;
    /** Request type 3 rents the episode for this long instead of buying it. */
    private static final long RENT_SECONDS = 3 * 24 * 3600;
    /** A read coupon given now holds this long. */
    private static final long COUPON_SECONDS = 7 * 24 * 3600;

    @Override
    public void register(StubServer server) {
        server.route("/api/buy/getBuyInfo", PurchaseArea::buyInfo);
        server.route("/api/buy/userPayForProducts", PurchaseArea::pay);
        server.route("/api/buy/loadCartoonStatus", PurchaseArea::unlockStatus);
        server.route("/api/buy/getStatusForAutomaticSubscription", PurchaseArea::autoBuyStatus);
        server.route("/api/buy/setStatusForAutomaticSubscription", PurchaseArea::setAutoBuy);
        server.route("/api/readCoupon/getUserReadCoupon", PurchaseArea::coupons);
        server.route("/api/readCoupon/getReadCouponList", PurchaseArea::couponOffers);
        server.route("/api/readCoupon/receiveReadCoupon", PurchaseArea::receiveCoupons);
        server.route("/api/payment/googlePlayPurchase", PurchaseArea::googlePlayPurchase);
    }

    /** The work holding the episode, or null. */
    static JsonObject workOf(Catalogue data, int episodeId) {
        for (JsonObject work : data.list("works", w -> w.has("episodes"))) {
            for (JsonElement e : work.getAsJsonArray("episodes")) {
                if (e.getAsJsonObject().get("id").getAsInt() == episodeId) {
                    return work;
                }
            }
        }
        return null;
    }

    private static JsonObject episode(JsonObject work, int episodeId) {
        for (JsonElement e : work.getAsJsonArray("episodes")) {
            if (e.getAsJsonObject().get("id").getAsInt() == episodeId) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static int price(JsonObject episode) {
        return episode.has("price") ? episode.get("price").getAsInt() : 0;
    }

    /** Until when the user may read the episode: Long.MAX_VALUE when bought or free, 0 when never. */
    static long readableUntil(Catalogue data, JsonObject user, JsonObject episode) {
        if (price(episode) == 0) {
            return Long.MAX_VALUE;
        }
        if (user == null) {
            return 0;
        }
        int userId = user.get("id").getAsInt();
        int episodeId = episode.get("id").getAsInt();
        long until = 0;
        for (JsonObject p : data.list("purchases", p -> p.get("user_id").getAsInt() == userId && p.get("episode_id").getAsInt() == episodeId)) {
            long end = p.get("end_time").getAsLong();
            until = Math.max(until, end == 0 ? Long.MAX_VALUE : end);
        }
        return until;
    }

    private static boolean readable(Catalogue data, JsonObject user, JsonObject episode) {
        return readableUntil(data, user, episode) > System.currentTimeMillis() / 1000;
    }

    /** The episode's fee_info as the episode lists carry it (fee type 1: free at fee 0, else readable once status is set). */
    static JsonObject feeInfo(Catalogue data, JsonObject user, JsonObject episode) {
        long until = readableUntil(data, user, episode);
        JsonObject fee = new JsonObject();
        fee.addProperty("fee_type", 1);
        fee.addProperty("fee", price(episode));
        fee.addProperty("status", until == Long.MAX_VALUE);
        fee.addProperty("end_time", until == Long.MAX_VALUE ? 0 : until);
        return fee;
    }

    /** The paid episodes of the work that the user can't read yet, in order. */
    private static List<JsonObject> locked(Catalogue data, JsonObject user, JsonObject work) {
        List<JsonObject> locked = new ArrayList<>();
        for (JsonElement e : work.getAsJsonArray("episodes")) {
            if (!readable(data, user, e.getAsJsonObject())) {
                locked.add(e.getAsJsonObject());
            }
        }
        return locked;
    }

    private static int sum(List<JsonObject> episodes) {
        int total = 0;
        for (JsonObject e : episodes) {
            total += price(e);
        }
        return total;
    }

    /** The price after a discount, in whole coins rounded down. */
    private static int discounted(int price, JsonObject discount) {
        return price * discount.get("percent").getAsInt() / 100;
    }

    /** The options for buying an episode: itself, every pack of the next locked episodes a discount names, or all locked ones. */
    private static Object buyInfo(StubServer.Call call) {
        int episodeId = call.intParam("episode_id", 0);
        JsonObject work = workOf(call.server.data, episodeId);
        if (work == null) {
            return StubServer.error(404, "no such episode");
        }
        JsonObject user = call.user();
        JsonObject episode = episode(work, episodeId);
        List<JsonObject> locked = locked(call.server.data, user, work);
        List<JsonObject> fromHere = new ArrayList<>();
        for (JsonObject e : locked) {
            if (e.get("id").getAsInt() >= episodeId) {
                fromHere.add(e);
            }
        }
        JsonObject info = new JsonObject();
        info.addProperty("fee_type", 1);
        info.addProperty("unlock_fee", price(episode));
        info.addProperty("full_price", sum(locked));
        if (work.has("ad_unlock")) {
            info.add("ad_unlock", work.get("ad_unlock"));
        }
        JsonObject single = new JsonObject();
        single.addProperty("fee", price(episode));
        single.addProperty("original_fee", price(episode));
        single.addProperty("discount_id", 0);
        single.addProperty("msg", "Unlocks " + episode.get("title").getAsString());
        info.add("new_subscription", single);
        info.add("new_unlock", single);
        JsonObject total = new JsonObject();
        total.addProperty("fee", sum(locked));
        total.addProperty("discount_id", 0);
        total.addProperty("msg", "Unlocks the " + locked.size() + " locked episode(s)");
        info.add("new_total_buy", total);
        JsonArray packs = new JsonArray();
        for (JsonObject discount : call.server.data.list("discounts", d -> true)) {
            int count = discount.get("episodes").getAsInt();
            if (fromHere.size() >= count) {
                List<JsonObject> pack = fromHere.subList(0, count);
                JsonObject item = new JsonObject();
                JsonArray ids = new JsonArray();
                pack.forEach(e -> ids.add(e.get("id").getAsInt()));
                item.add("episode_ids", ids);
                item.addProperty("original_fee", sum(pack));
                item.addProperty("fee", discounted(sum(pack), discount));
                item.addProperty("discount_id", discount.get("id").getAsInt());
                item.addProperty("title_info", count + " episodes");
                packs.add(item);
            }
        }
        info.add("pack_buy_items", packs);
        return StubServer.ok(info);
    }

    /**
     * Buys episodes of a work with coins: type 4 all its locked episodes, type 5 the listed ids
     * ("12,15,"), other types the one episode_id (type 3 rents it). A discount_id must name a
     * discount for as many episodes as are bought.
     */
    private static Object pay(StubServer.Call call) {
        JsonObject user = call.user();
        if (user == null) {
            return StubServer.error(AccountArea.NOT_LOGGED_IN, "not logged in");
        }
        Catalogue data = call.server.data;
        int workId = call.intParam("cartoon_id", 0);
        JsonObject work = data.find("works", workId);
        if (work == null || !work.has("episodes")) {
            return StubServer.error(404, "no such work");
        }
        int type = call.intParam("type", 0);
        List<JsonObject> buying = new ArrayList<>();
        if (type == 4) {
            buying.addAll(locked(data, user, work));
        } else {
            for (String id : call.param("episode_id", "").split(",")) {
                JsonObject episode = id.trim().isEmpty() ? null : episode(work, Integer.parseInt(id.trim()));
                if (episode == null) {
                    return StubServer.error(404, "no such episode in this work: " + id);
                }
                if (!readable(data, user, episode)) {
                    buying.add(episode);
                }
            }
        }
        if (buying.isEmpty()) {
            return StubServer.error(400, "nothing to buy: the episodes can be read already");
        }
        int discountId = call.intParam("discount_id", 0);
        JsonObject discount = discountId > 0 ? data.find("discounts", discountId) : null;
        if (discountId > 0 && (discount == null || discount.get("episodes").getAsInt() != buying.size())) {
            return StubServer.error(WRONG_DISCOUNT, "this discount is not for " + buying.size() + " episodes");
        }
        int cost = type == 3 && work.has("ad_unlock") ? 0 : discount == null ? sum(buying) : discounted(sum(buying), discount);
        int userId = user.get("id").getAsInt();
        int balance = user.get("balance").getAsInt();
        if (balance < cost) {
            return StubServer.error(NOT_ENOUGH_COINS, "not enough coins: " + cost + " needed, " + balance + " left");
        }
        data.update("users", userId, u -> u.addProperty("balance", balance - cost));
        long endTime = type == 3 ? System.currentTimeMillis() / 1000 + RENT_SECONDS : 0;
        for (JsonObject episode : buying) {
            JsonObject purchase = new JsonObject();
            purchase.addProperty("user_id", userId);
            purchase.addProperty("work_id", workId);
            purchase.addProperty("episode_id", episode.get("id").getAsInt());
            purchase.addProperty("coins", cost / buying.size());
            purchase.addProperty("end_time", endTime);
            purchase.addProperty("time", System.currentTimeMillis() / 1000);
            data.add("purchases", purchase);
        }
        Map<String, Object> reply = StubServer.ok("");
        reply.put("message", buying.size() + " episode(s) unlocked");
        reply.put("end_time", endTime);
        JsonObject spent = new JsonObject();
        spent.addProperty("virtual_currency_name", "coins");
        spent.addProperty("value", cost);
        reply.put("spend_virtual_currency", spent);
        return reply;
    }

    /** Whether the token's user can read the episode now, with the user's read coupons for its work. */
    private static Object unlockStatus(StubServer.Call call) {
        int episodeId = call.intParam("episode_id", 0);
        JsonObject work = workOf(call.server.data, episodeId);
        if (work == null) {
            return StubServer.error(404, "no such episode");
        }
        JsonObject user = call.user();
        List<JsonObject> coupons = userCoupons(call.server.data, user, work.get("id").getAsInt());
        Map<String, Object> reply = StubServer.ok(null);
        reply.put("unlock_status", readable(call.server.data, user, episode(work, episodeId)) ? 1 : 0);
        reply.put("read_coupon_count", coupons.stream().mapToInt(c -> c.get("remaining_count").getAsInt()).sum());
        reply.put("last_expire_time", coupons.stream().mapToLong(c -> c.get("expire_at").getAsLong()).max().orElse(0));
        return reply;
    }

    /** The user's unexpired read coupons for a work. */
    private static List<JsonObject> userCoupons(Catalogue data, JsonObject user, int workId) {
        if (user == null) {
            return new ArrayList<>();
        }
        int userId = user.get("id").getAsInt();
        long now = System.currentTimeMillis() / 1000;
        return data.list("coupons", c -> c.get("user_id").getAsInt() == userId && c.get("cartoon_id").getAsInt() == workId
                && c.get("expire_at").getAsLong() > now && c.get("remaining_count").getAsInt() > 0);
    }

    private static Object coupons(StubServer.Call call) {
        JsonObject user = call.user();
        if (user == null) {
            return StubServer.error(AccountArea.NOT_LOGGED_IN, "not logged in");
        }
        return StubServer.ok(userCoupons(call.server.data, user, call.intParam("cartoon_id", 0)));
    }

    /** The works that give read coupons (a work's "read_coupon"), each with the reader's coupons for it; expire_time is when a coupon given now runs out. */
    private static Object couponOffers(StubServer.Call call) {
        JsonObject user = call.user();
        JsonArray data = new JsonArray();
        for (JsonObject work : call.server.data.list("works", w -> w.has("read_coupon"))) {
            int id = work.get("id").getAsInt();
            List<JsonObject> held = userCoupons(call.server.data, user, id);
            JsonObject item = new JsonObject();
            item.addProperty("id", id);
            item.addProperty("type", work.get("type").getAsInt());
            item.addProperty("title", work.get("title").getAsString());
            item.addProperty("author", work.get("author").getAsString());
            item.addProperty("img_url", call.picture("cover", id));
            item.addProperty("like_count", work.get("hot").getAsInt());
            item.addProperty("episodes_count", work.getAsJsonArray("episodes").size());
            item.addProperty("is_receive", !held.isEmpty());
            item.addProperty("can_use_coupons", held.stream().mapToInt(c -> c.get("remaining_count").getAsInt()).sum());
            item.addProperty("lately_expire_time", held.stream().mapToLong(c -> c.get("expire_at").getAsLong()).max().orElse(0));
            data.add(item);
        }
        Map<String, Object> reply = StubServer.ok(data);
        reply.put("expire_time", System.currentTimeMillis() / 1000 + COUPON_SECONDS);
        return reply;
    }

    /** Gives the signed-in reader one read coupon of a work, again only once those they hold are used up or expired. */
    private static Object receiveCoupons(StubServer.Call call) {
        JsonObject user = call.user();
        if (user == null) {
            return StubServer.error(AccountArea.NOT_LOGGED_IN, "not logged in");
        }
        int workId = call.intParam("cartoon_id", 0);
        JsonObject work = call.server.data.find("works", workId);
        if (work == null || !work.has("read_coupon")) {
            return StubServer.error(404, "this work gives no coupons");
        }
        if (!userCoupons(call.server.data, user, workId).isEmpty()) {
            return StubServer.error(400, "you hold this work's coupons already");
        }
        JsonObject coupon = new JsonObject();
        coupon.addProperty("user_id", user.get("id").getAsInt());
        coupon.addProperty("cartoon_id", workId);
        coupon.addProperty("remaining_count", 1);
        coupon.addProperty("expire_at", System.currentTimeMillis() / 1000 + COUPON_SECONDS);
        call.server.data.add("coupons", coupon);
        return StubServer.ok(null);
    }

    /** 1 when the user has the work's next episodes bought by themselves as they are opened, -1 otherwise. */
    private static Object autoBuyStatus(StubServer.Call call) {
        JsonObject user = call.user();
        if (user == null) {
            return StubServer.error(AccountArea.NOT_LOGGED_IN, "not logged in");
        }
        List<JsonObject> set = autoBuys(call.server.data, user, call.intParam("cartoon_id", 0));
        JsonObject status = new JsonObject();
        status.addProperty("auto_subscription_status", set.isEmpty() ? -1 : set.get(0).get("status").getAsInt());
        return StubServer.ok(status);
    }

    private static Object setAutoBuy(StubServer.Call call) {
        JsonObject user = call.user();
        if (user == null) {
            return StubServer.error(AccountArea.NOT_LOGGED_IN, "not logged in");
        }
        int type = call.intParam("type", 0);
        if (type != 1 && type != -1) {
            return StubServer.error(400, "type is 1 (on) or -1 (off)");
        }
        int workId = call.intParam("cartoon_id", 0);
        List<JsonObject> set = autoBuys(call.server.data, user, workId);
        if (set.isEmpty()) {
            JsonObject autoBuy = new JsonObject();
            autoBuy.addProperty("user_id", user.get("id").getAsInt());
            autoBuy.addProperty("work_id", workId);
            autoBuy.addProperty("status", type);
            call.server.data.add("auto_buys", autoBuy);
        } else {
            call.server.data.update("auto_buys", set.get(0).get("id").getAsInt(), a -> a.addProperty("status", type));
        }
        return StubServer.ok(null);
    }

    private static List<JsonObject> autoBuys(Catalogue data, JsonObject user, int workId) {
        int userId = user.get("id").getAsInt();
        return data.list("auto_buys", a -> a.get("user_id").getAsInt() == userId && a.get("work_id").getAsInt() == workId);
    }

    /**
     * A Play order sent by the app: data and signature are AES under the MD5 of s (the purchase
     * time), as the app's SecurityUtils.encrypt writes them. A purchased order (purchaseState 0)
     * of a known product credits its coins to the token's user, once per purchase token.
     */
    private static Object googlePlayPurchase(StubServer.Call call) throws Exception {
        JsonObject user = call.user();
        if (user == null) {
            return StubServer.error(AccountArea.NOT_LOGGED_IN, "not logged in");
        }
        String salt = call.param("s", "");
        JsonObject order = JsonParser.parseString(decrypt(call.param("data", ""), salt)).getAsJsonObject();
        if (decrypt(call.param("signature", ""), salt).isEmpty() || !order.has("purchaseToken")
                || order.has("purchaseState") && order.get("purchaseState").getAsInt() != 0) {
            return StubServer.error(400, "not a purchased order");
        }
        String token = order.get("purchaseToken").getAsString();
        String productId = order.has("productId") ? order.get("productId").getAsString() : "";
        List<JsonObject> products = call.server.data.list("products", p -> p.get("product_id").getAsString().equals(productId));
        if (products.isEmpty()) {
            return StubServer.error(404, "no such product: " + productId);
        }
        if (!call.server.data.list("orders", o -> o.get("token").getAsString().equals(token)).isEmpty()) {
            return StubServer.error(409, "this order was credited already");
        }
        int coins = products.get(0).get("coins").getAsInt();
        int userId = user.get("id").getAsInt();
        JsonObject credited = new JsonObject();
        credited.addProperty("token", token);
        credited.addProperty("user_id", userId);
        credited.addProperty("product_id", productId);
        credited.addProperty("coins", coins);
        call.server.data.add("orders", credited);
        call.server.data.update("users", userId, u -> u.addProperty("balance", u.get("balance").getAsInt() + coins));
        Map<String, Object> reply = StubServer.ok("");
        JsonObject earned = new JsonObject();
        earned.addProperty("virtual_currency_name", "coins");
        earned.addProperty("value", coins);
        reply.put("earn_virtual_currency", earned);
        return reply;
    }

    private static String decrypt(String base64, String salt) throws Exception {
        byte[] key = MessageDigest.getInstance("MD5").digest(salt.getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
        return new String(cipher.doFinal(Base64.getDecoder().decode(base64)), StandardCharsets.UTF_8);
    }
}
