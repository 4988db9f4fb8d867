/*
 * Part of the app's servers' stand-in (StubServer): the reading-history sync (DormeNixRequest.requestSync,
 * "api/dormenix/up"). The app posts its history changes since the last sync ({"hash", "update": [...],
 * "delete": [...]}; with its query, the token among it, the web layer sends it as the nameless part of a
 * multipart/mixed body); the server keeps each reader's history (the token's user, else the device's _udid)
 * in the list "histories", applies the newer side of each title, and answers with the reader's whole
 * history and a new hash. The history page's recommendation ("api/cartoons/recommend2"): the most read works
 * (the catalogue's "hot") that are not in the reader's synced history, three at most.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class HistorySyncArea implements StubServer.Area {
    @Override
    public void register(StubServer server) {
        server.route("/api/dormenix/up", HistorySyncArea::sync);
        server.route("/api/cartoons/recommend2", HistorySyncArea::recommend);
    }

    private static Object recommend(StubServer.Call call) {
        JsonObject user = call.user();
        String owner = user != null ? "user:" + user.get("id").getAsInt() : "device:" + call.param("_udid", "");
        List<JsonObject> read = call.server.data.list("histories", h -> h.get("owner").getAsString().equals(owner) && !h.has("removed"));
        List<JsonObject> works = Catalogue.sort(call.server.data.list("works", w -> read.stream()
                .noneMatch(h -> h.get("cartoon_id").getAsInt() == w.get("id").getAsInt())), "hot");
        List<Map<String, Object>> recommends = new ArrayList<>();
        for (JsonObject work : works.subList(0, Math.min(3, works.size()))) {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("id", work.get("id").getAsInt());
            item.put("title", work.get("title").getAsString());
            item.put("sub_title", work.get("author").getAsString());
            item.put("type", work.get("type").getAsInt());
            item.put("watch_count", work.get("hot").getAsInt());
            item.put("img_url", call.picture("cover", work.get("id").getAsInt()));
            item.put("action_url", "");
            item.put("description", work.get("description").getAsString());
            recommends.add(item);
        }
        return StubServer.ok(recommends);
    }

    private static Object sync(StubServer.Call call) {
        JsonObject user = call.user();
        String owner = user != null ? "user:" + user.get("id").getAsInt() : "device:" + call.param("_udid", "");
        JsonObject body = JsonParser.parseString(new String(call.files.getOrDefault("", call.body), StandardCharsets.UTF_8)).getAsJsonObject();
        for (JsonElement e : array(body, "update")) {
            JsonObject record = e.getAsJsonObject();
            JsonObject stored = find(call, owner, record);
            if (stored == null) {
                record.addProperty("owner", owner);
                call.server.data.add("histories", record);
            } else if (time(stored) <= time(record)) {
                call.server.data.update("histories", stored.get("id").getAsInt(), h -> {
                    for (Map.Entry<String, JsonElement> field : record.entrySet()) {
                        h.add(field.getKey(), field.getValue());
                    }
                    h.remove("removed");
                });
            }
        }
        for (JsonElement e : array(body, "delete")) {
            JsonObject stored = find(call, owner, e.getAsJsonObject());
            if (stored != null && time(stored) <= time(e.getAsJsonObject())) {
                call.server.data.update("histories", stored.get("id").getAsInt(), h -> h.addProperty("removed", true));
            }
        }
        List<JsonObject> history = new ArrayList<>();
        for (JsonObject h : call.server.data.list("histories", h -> h.get("owner").getAsString().equals(owner) && !h.has("removed"))) {
            h.remove("owner");
            h.remove("id");
            history.add(h);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("status", 1);
        data.put("hash", owner + "-" + call.server.data.list("histories", h -> h.get("owner").getAsString().equals(owner)).size()
                + "-" + history.size());
        data.put("data", history);
        return StubServer.ok(data);
    }

    private static JsonObject find(StubServer.Call call, String owner, JsonObject record) {
        List<JsonObject> found = call.server.data.list("histories", h -> h.get("owner").getAsString().equals(owner)
                && h.get("type").getAsInt() == record.get("type").getAsInt()
                && h.get("cartoon_id").getAsInt() == record.get("cartoon_id").getAsInt());
        return found.isEmpty() ? null : found.get(0);
    }

    private static JsonArray array(JsonObject body, String name) {
        return body.has(name) && body.get(name).isJsonArray() ? body.getAsJsonArray(name) : new JsonArray();
    }

    private static long time(JsonObject record) {
        return record.has("operating_time") ? record.get("operating_time").getAsLong() : 0;
    }
}
