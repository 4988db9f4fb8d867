/*
 * Part of the app's servers' stand-in (StubServer): a work's episode list (EpisodeFetcher, which
 * EpisodeCache fills from). A page starts at a 0-based index and runs `limit` episodes; an episode
 * with a price is locked (fee_type 1) and a free one is open, unless the token's user bought it
 * (PurchaseArea.feeInfo).
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

final class DetailArea implements StubServer.Area {

    @Override
    public void register(StubServer server) {
        server.route("/api/cartoons/episodes", DetailArea::episodes);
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
            item.addProperty("size", episode.has("pages") ? episode.get("pages").getAsInt() : 0);
            item.addProperty("img_url", call.picture("episode", episode.get("id").getAsInt()));
            item.add("fee_info", PurchaseArea.feeInfo(call.server.data, call.user(), episode));
            items.add(item);
        }
        return StubServer.ok(items);
    }
}
