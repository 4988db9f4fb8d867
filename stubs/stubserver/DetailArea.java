/*
 * Part of the app's servers' stand-in (StubServer): a work's episode list (EpisodeFetcher, which
 * EpisodeCache fills from). A page starts at a 0-based index and runs `limit` episodes; an episode
 * with a price is locked (fee_type 1) and a free one is open, unless the token's user bought it
 * (PurchaseArea.feeInfo). Rewards: a signed-in reader gives a work coins from the balance, and a
 * work's readers are ranked by what they gave (type 1 the last 7 days, other types all time).
 * An episode's preview (the comic reader's, behind its pay panel) is its first page. An episode's
 * created_at is its "created" day.
 * The episode list gives each episode's like count and whether the token's user liked it (the list "episode_likes",
 * which MediaArea's cartooncontent/like fills).
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;

final class DetailArea implements StubServer.Area {

    @Override
    public void register(StubServer server) {
        server.route("/api/cartoons/episodes", DetailArea::episodes);
        server.route("/api/detail/rewardCartoon", DetailArea::reward);
        server.route("/api/reward/sortByType", DetailArea::rewardRanking);
        server.route("/api/cartooncontent/getPreview", DetailArea::preview);
        server.route("/api/cartooncontent/alsoLikes", DetailArea::alsoLikes);
        server.route("/api/detail/circle", DetailArea::circle);
        server.route("/api/cartoons/share", DetailArea::share);
    }

    /** The readers' share menu for the work `cartoon_id` (and its episode `episode_id`): the Facebook link to it. */
    private static Object share(StubServer.Call call) {
        JsonObject work = call.server.data.find("works", call.intParam("cartoon_id", -1));
        if (work == null) {
            return StubServer.error(404, "no such work");
        }
        JsonObject fb = new JsonObject();
        fb.addProperty("link", shareUrl(call, work) + (call.params.containsKey("episode_id") ? "?episode_id=" + call.intParam("episode_id", 0) : ""));
        JsonObject share = new JsonObject();
        share.add("fb", fb);
        return StubServer.ok(share);
    }

    /** The web link a work is shared by, on the server's domain. */
    static String shareUrl(StubServer.Call call, JsonObject work) {
        return "https://www." + call.server.data.object("config").get("domain").getAsString() + "/detail/" + work.get("id").getAsInt();
    }

    /** Episodes index..index+limit-1 of the work `id`; order 1 is first to last, any other last to first. */
    private static Object episodes(StubServer.Call call) {
        JsonObject work = call.server.data.find("works", call.intParam("id", -1));
        if (work == null) {
            return StubServer.error(404, "no such work");
        }
        JsonArray all = work.getAsJsonArray("episodes");
        int start = Math.max(0, call.intParam("index", 0));
        int limit = Math.max(0, call.intParam("limit", 20));
        boolean ascending = call.intParam("order", 1) == 1;
        JsonArray items = new JsonArray();
        for (int i = start; i < Math.min(all.size(), start + limit); i++) {
            int position = ascending ? i : all.size() - 1 - i;
            JsonObject episode = all.get(position).getAsJsonObject();
            JsonObject item = new JsonObject();
            item.addProperty("id", episode.get("id").getAsInt());
            item.addProperty("index", position);
            item.addProperty("title", episode.get("title").getAsString());
            item.addProperty("created_at", java.time.LocalDate.parse(episode.get("created").getAsString()).toEpochDay() * 86400);
            item.addProperty("size", episode.has("pages") ? episode.get("pages").getAsInt() : 0);
            item.addProperty("img_url", call.picture("episode", episode.get("id").getAsInt()));
            item.add("fee_info", PurchaseArea.feeInfo(call.server.data, call.user(), episode));
            java.util.List<JsonObject> likes = call.server.data.list("episode_likes", l -> l.get("episode_id").getAsInt() == item.get("id").getAsInt());
            item.addProperty("like_count", likes.size());
            item.addProperty("like_status", call.user() != null && likes.stream().anyMatch(l -> l.get("user_id").equals(call.user().get("id"))));
            items.add(item);
        }
        return StubServer.ok(items);
    }

    /** Works of the same type as `cartoon_id` that share a tag with it, the hottest first. */
    private static Object alsoLikes(StubServer.Call call) {
        JsonObject work = call.server.data.find("works", call.intParam("cartoon_id", -1));
        if (work == null) {
            return StubServer.error(404, "no such work");
        }
        JsonArray tags = work.getAsJsonArray("tags");
        java.util.List<JsonObject> similar = call.server.data.list("works", w -> w.get("type").getAsInt() == work.get("type").getAsInt()
                && w.get("id").getAsInt() != work.get("id").getAsInt() && shareTag(w.getAsJsonArray("tags"), tags));
        similar.sort(java.util.Comparator.comparingInt((JsonObject w) -> -w.get("hot").getAsInt()));
        JsonArray items = new JsonArray();
        for (JsonObject w : similar) {
            JsonObject item = new JsonObject();
            item.addProperty("id", w.get("id").getAsInt());
            item.addProperty("title", w.get("title").getAsString());
            item.addProperty("type", w.get("type").getAsInt());
            item.addProperty("image_url", call.picture("cover", w.get("id").getAsInt()));
            items.add(item);
        }
        return StubServer.ok(items);
    }

    private static boolean shareTag(JsonArray a, JsonArray b) {
        for (int i = 0; a != null && b != null && i < a.size(); i++) {
            if (b.contains(a.get(i))) {
                return true;
            }
        }
        return false;
    }

    /** The newest forum post about the work `id`, or no data when none was written. */
    private static Object circle(StubServer.Call call) {
        int workId = call.intParam("id", -1);
        JsonObject newest = null;
        for (JsonObject post : call.server.data.list("posts", p -> !p.has("deleted") && p.get("work_id").getAsInt() == workId)) {
            if (newest == null || post.get("created").getAsString().compareTo(newest.get("created").getAsString()) > 0) {
                newest = post;
            }
        }
        if (newest == null) {
            return StubServer.ok(null);
        }
        JsonObject author = call.server.data.find("users", newest.get("user_id").getAsInt());
        JsonObject item = new JsonObject();
        item.addProperty("title", newest.get("title").getAsString());
        item.addProperty("intro", newest.get("content").getAsString());
        item.addProperty("nickname", author == null ? "" : author.get("nickname").getAsString());
        item.addProperty("user_image_url", call.picture("avatar", newest.get("user_id").getAsInt()));
        item.addProperty("created_at", java.time.LocalDateTime.parse(newest.get("created").getAsString().replace(' ', 'T'))
                .toEpochSecond(java.time.ZoneOffset.UTC));
        item.add("images", new JsonArray());
        item.addProperty("url", "manga://community/post?post_id=" + newest.get("id").getAsInt());
        item.addProperty("more_url", "manga://community/forum?work_id=" + workId);
        return StubServer.ok(item);
    }

    /** The token's user gives the work `id` `rice` coins, if the balance holds them. */
    private static Object reward(StubServer.Call call) {
        JsonObject user = call.user();
        if (user == null) {
            return StubServer.error(AccountArea.NOT_LOGGED_IN, "not logged in");
        }
        int workId = call.intParam("id", -1);
        int rice = call.intParam("rice", 0);
        if (call.server.data.find("works", workId) == null || rice <= 0) {
            return StubServer.error(404, "no such work or amount");
        }
        int balance = user.get("balance").getAsInt();
        if (balance < rice) {
            return StubServer.error(PurchaseArea.NOT_ENOUGH_COINS, "not enough coins: " + rice + " needed, " + balance + " left");
        }
        call.server.data.update("users", user.get("id").getAsInt(), u -> u.addProperty("balance", balance - rice));
        JsonObject reward = new JsonObject();
        reward.addProperty("user_id", user.get("id").getAsInt());
        reward.addProperty("work_id", workId);
        reward.addProperty("rice", rice);
        reward.addProperty("time", System.currentTimeMillis() / 1000);
        call.server.data.add("rewards", reward);
        Map<String, Object> reply = StubServer.ok("");
        JsonObject spent = new JsonObject();
        spent.addProperty("virtual_currency_name", "coins");
        spent.addProperty("value", rice);
        reply.put("spend_virtual_currency", spent);
        return reply;
    }

    /** The readers of the work `cartoon_id` by coins given, most first, and the token's user's own sum. */
    private static Object rewardRanking(StubServer.Call call) {
        int workId = call.intParam("cartoon_id", -1);
        long since = call.intParam("type", 1) == 1 ? System.currentTimeMillis() / 1000 - 7 * 24 * 3600 : 0;
        Map<Integer, Integer> sums = new LinkedHashMap<>();
        for (JsonObject reward : call.server.data.list("rewards", r -> r.get("work_id").getAsInt() == workId
                && r.get("time").getAsLong() >= since)) {
            sums.merge(reward.get("user_id").getAsInt(), reward.get("rice").getAsInt(), Integer::sum);
        }
        JsonArray items = new JsonArray();
        sums.entrySet().stream().sorted((a, b) -> b.getValue() - a.getValue()).forEach(sum -> {
            JsonObject user = call.server.data.find("users", sum.getKey());
            JsonObject item = new JsonObject();
            item.addProperty("name", user.get("nickname").getAsString());
            item.addProperty("rice", sum.getValue());
            item.addProperty("level", user.get("level").getAsInt());
            items.add(item);
        });
        JsonObject me = call.user();
        Map<String, Object> reply = StubServer.ok(items);
        reply.put("user_rice", me == null ? 0 : sums.getOrDefault(me.get("id").getAsInt(), 0));
        return reply;
    }

    /** The first page of the episode `episode_id`, whether or not the reader bought it. */
    private static Object preview(StubServer.Call call) {
        int episodeId = call.intParam("episode_id", 0);
        for (JsonObject work : call.server.data.list("works", w -> w.has("episodes"))) {
            for (JsonElement e : work.getAsJsonArray("episodes")) {
                if (e.getAsJsonObject().get("id").getAsInt() == episodeId) {
                    JsonObject page = new JsonObject();
                    page.addProperty("image_url", call.server.base + "/pic/page/" + work.get("id").getAsInt() + "_" + episodeId + "_1.png");
                    page.addProperty("width", 180);
                    page.addProperty("height", 260);
                    JsonArray pages = new JsonArray();
                    pages.add(page);
                    return StubServer.ok(pages);
                }
            }
        }
        return StubServer.error(404, "no such episode");
    }
}
