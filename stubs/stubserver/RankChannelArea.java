/*
 * Part of the app's servers' stand-in (StubServer): the ranks (RankApiService, RankApi) and the
 * channel tab (ChannelApi). Rank groups are the catalogue's content types; a rank list of a type
 * is one of the catalogue's ranks, and its id is type * 100 + the rank's id. A channel's sub tags
 * are its catalogue tags, and its orders are the rank sorts.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.List;
import java.util.Map;

final class RankChannelArea implements StubServer.Area {
    private static final int PAGE_SIZE = 10;

    @Override
    public void register(StubServer server) {
        server.route("/api/ranking/groups", RankChannelArea::groups);
        server.route("/api/ranking/index", RankChannelArea::rankIndex);
        server.route("/api/ranking/getCartoonsById", RankChannelArea::rankWorks);
        server.route("/api/special/category", RankChannelArea::channels);
        server.route("/api/special/orders", RankChannelArea::orders);
        server.route("/api/special/getChannelsByCategory", RankChannelArea::subTags);
        server.route("/api/special/channels", RankChannelArea::channelWorks);
    }

    /** One rank group per content type. */
    private static Object groups(StubServer.Call call) {
        JsonArray groups = new JsonArray();
        for (Map.Entry<String, JsonElement> type : call.server.data.object("types").entrySet()) {
            JsonObject group = new JsonObject();
            group.addProperty("type", Integer.parseInt(type.getKey()));
            group.addProperty("title", type.getValue().getAsJsonObject().get("name").getAsString());
            groups.add(group);
        }
        return StubServer.ok(groups);
    }

    /** The rank lists of a type; they are computed again at the next midnight (UTC). */
    private static Object rankIndex(StubServer.Call call) {
        int type = call.intParam("type", 0);
        if (!call.server.data.object("types").has(String.valueOf(type))) {
            return StubServer.error(404, "no content type " + type);
        }
        JsonArray ranks = new JsonArray();
        for (JsonObject e : call.server.data.list("ranks", item -> true)) {
            JsonObject rank = new JsonObject();
            rank.addProperty("id", type * 100 + e.get("id").getAsInt());
            rank.addProperty("name", e.get("name").getAsString());
            ranks.add(rank);
        }
        Map<String, Object> answer = StubServer.ok(ranks);
        answer.put("next_refresh_time", LocalDate.now(ZoneOffset.UTC).plusDays(1).atStartOfDay(ZoneOffset.UTC).toEpochSecond());
        return answer;
    }

    /** One page (0-based) of a rank list: the works of its type in its rank's order. */
    private static Object rankWorks(StubServer.Call call) {
        int id = call.intParam("id", 0);
        JsonObject rank = null;
        for (JsonObject e : call.server.data.list("ranks", item -> true)) {
            if (e.get("id").getAsInt() == id % 100) {
                rank = e;
            }
        }
        if (rank == null) {
            return StubServer.error(404, "no rank " + id);
        }
        int page = call.intParam("page", 0);
        List<JsonObject> works = Catalogue.sort(call.server.data.works(id / 100, 0), rank.get("sort").getAsString());
        JsonArray items = new JsonArray();
        int position = page * PAGE_SIZE;
        for (JsonObject work : Catalogue.page(works, page, PAGE_SIZE)) {
            JsonObject item = work(call, work);
            item.addProperty("author", work.get("author").getAsString());
            item.addProperty("like_count", (int) (work.get("score").getAsDouble() * 100));
            item.addProperty("watch_count", work.get("hot").getAsInt());
            JsonArray tags = new JsonArray();
            for (JsonElement name : work.getAsJsonArray("tags")) {
                JsonObject tag = new JsonObject();
                tag.addProperty("id", tagId(call, name.getAsString()));
                tag.addProperty("name", name.getAsString());
                tags.add(tag);
            }
            item.add("tags", tags);
            JsonObject place = new JsonObject();
            place.addProperty("type", "text");
            place.addProperty("text", String.valueOf(++position));
            item.add("item_right_show", place);
            items.add(item);
        }
        return StubServer.ok(items);
    }

    /** The channels of the channel tab. */
    private static Object channels(StubServer.Call call) {
        JsonArray tabs = new JsonArray();
        for (JsonObject e : call.server.data.list("channels", item -> true)) {
            JsonObject tab = new JsonObject();
            tab.addProperty("id", e.get("id").getAsInt());
            tab.addProperty("title", e.get("name").getAsString());
            tabs.add(tab);
        }
        return StubServer.ok(tabs);
    }

    /** The sort orders of a channel: one level, the rank sorts. */
    private static Object orders(StubServer.Call call) {
        if (channel(call, call.intParam("type", 0)) == null) {
            return StubServer.error(404, "no channel " + call.param("type", ""));
        }
        JsonArray level = new JsonArray();
        for (JsonObject e : call.server.data.list("ranks", item -> true)) {
            JsonObject order = new JsonObject();
            order.addProperty("id", e.get("sort").getAsString());
            order.addProperty("name", e.get("name").getAsString());
            level.add(order);
        }
        JsonArray levels = new JsonArray();
        levels.add(level);
        return StubServer.ok(levels);
    }

    /** The sub tags of a channel; a sub tag's id is channel id * 100 + tag id. */
    private static Object subTags(StubServer.Call call) {
        JsonObject channel = channel(call, call.intParam("category_id", 0));
        if (channel == null) {
            return StubServer.error(404, "no channel " + call.param("category_id", ""));
        }
        JsonArray tags = new JsonArray();
        for (JsonElement id : channel.getAsJsonArray("tags")) {
            JsonObject tag = new JsonObject();
            tag.addProperty("id", channel.get("id").getAsInt() * 100 + id.getAsInt());
            tag.addProperty("name", tagName(call, id.getAsInt()));
            tags.add(tag);
        }
        return StubServer.ok(tags);
    }

    /** One page (0-based, as the channel list counts) of a sub tag's works, for the reader's gender, in the chosen order. */
    private static Object channelWorks(StubServer.Call call) {
        int subTag = call.intParam("channel_id", 0);
        JsonObject channel = channel(call, subTag / 100);
        if (channel == null) {
            return StubServer.error(404, "no channel tag " + subTag);
        }
        String tag = tagName(call, subTag % 100);
        List<JsonObject> works = Catalogue.sort(call.server.data.works(channel.get("type").getAsInt(), call.intParam("sex_tag", 0)),
                call.param("order", "hot"));
        works.removeIf(w -> !w.getAsJsonArray("tags").toString().contains("\"" + tag + "\""));
        JsonArray items = new JsonArray();
        for (JsonObject work : Catalogue.page(works, call.intParam("page", 0), PAGE_SIZE)) {
            JsonObject item = work(call, work);
            item.addProperty("author", work.get("author").getAsString());
            item.addProperty("description", work.get("description").getAsString());
            item.addProperty("update_time", LocalDate.parse(work.get("updated").getAsString()).atStartOfDay(ZoneOffset.UTC).toEpochSecond());
            items.add(item);
        }
        return StubServer.ok(items);
    }

    private static JsonObject work(StubServer.Call call, JsonObject work) {
        int id = work.get("id").getAsInt();
        JsonObject item = new JsonObject();
        item.addProperty("id", id);
        item.addProperty("title", work.get("title").getAsString());
        item.addProperty("type", work.get("type").getAsInt());
        item.addProperty("img_url", call.picture("cover", id));
        item.addProperty("status", 0);
        item.addProperty("episodes_count", work.getAsJsonArray("episodes").size());
        return item;
    }

    private static JsonObject channel(StubServer.Call call, int id) {
        for (JsonObject e : call.server.data.list("channels", item -> true)) {
            if (e.get("id").getAsInt() == id) {
                return e;
            }
        }
        return null;
    }

    private static String tagName(StubServer.Call call, int id) {
        for (JsonObject e : call.server.data.list("tags", item -> true)) {
            if (e.get("id").getAsInt() == id) {
                return e.get("name").getAsString();
            }
        }
        return "";
    }

    private static int tagId(StubServer.Call call, String name) {
        for (JsonObject e : call.server.data.list("tags", item -> true)) {
            if (e.get("name").getAsString().equals(name)) {
                return e.get("id").getAsInt();
            }
        }
        return 0;
    }
}
