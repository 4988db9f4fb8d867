/*
 * Part of the app's servers' stand-in (StubServer): cloud favorites (FavoriteApi). "api/collect/merge2"
 * takes the app's deflated changes ({"favorite": "id:type:operate:time,...", "list": [{cartoon_id, time,
 * list_id}], "list_change_info": [{list_id, name, time}]}), keeps each reader's favorites and folders (the
 * token's user, else the device's _udid), newer side winning, and answers with the reader's favorites
 * ("id:type:time,...") and folders; "api/collect/getCartoonsInfo" gives the works behind a list of ids;
 * "api/other/updates" gives the current episode counts of the favorited ids it is sent.
 */
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class FavoriteArea implements StubServer.Area {
    @Override
    public void register(StubServer server) {
        server.route("/api/collect/merge2", FavoriteArea::merge);
        server.route("/api/collect/getCartoonsInfo", FavoriteArea::details);
        server.route("/api/other/updates", FavoriteArea::updates);
    }

    private static String owner(StubServer.Call call) {
        JsonObject user = call.user();
        return user != null ? "user:" + user.get("id").getAsInt() : "device:" + call.param("_udid", "");
    }

    private static Object merge(StubServer.Call call) {
        String owner = owner(call);
        JsonObject body = JsonParser.parseString(TrackArea.text(call.body)).getAsJsonObject();
        String favorite = body.has("favorite") ? body.get("favorite").getAsString() : "";
        for (String entry : favorite.split(",")) {
            String[] parts = entry.split(":");
            if (parts.length != 4) {
                continue;
            }
            int id = Integer.parseInt(parts[0]);
            long time = Long.parseLong(parts[3]);
            boolean removed = "-1".equals(parts[2]);
            JsonObject stored = first(call, "favorites", owner, "cartoon_id", String.valueOf(id));
            if (stored == null) {
                JsonObject record = new JsonObject();
                record.addProperty("owner", owner);
                record.addProperty("cartoon_id", id);
                record.addProperty("type", Integer.parseInt(parts[1]));
                record.addProperty("time", time);
                record.addProperty("removed", removed);
                call.server.data.add("favorites", record);
            } else if (stored.get("time").getAsLong() <= time) {
                call.server.data.update("favorites", stored.get("id").getAsInt(), f -> {
                    f.addProperty("time", time);
                    f.addProperty("removed", removed);
                });
            }
        }
        if (body.has("list_change_info")) {
            for (JsonElement e : body.getAsJsonArray("list_change_info")) {
                JsonObject change = e.getAsJsonObject();
                JsonObject stored = first(call, "folders", owner, "list_id", change.get("list_id").getAsString());
                if (stored == null) {
                    change.addProperty("owner", owner);
                    call.server.data.add("folders", change);
                } else {
                    call.server.data.update("folders", stored.get("id").getAsInt(), f -> f.add("name", change.get("name")));
                }
            }
        }
        if (body.has("list")) {
            for (JsonElement e : body.getAsJsonArray("list")) {
                JsonObject content = e.getAsJsonObject();
                JsonObject stored = first(call, "folder_contents", owner, "cartoon_id", content.get("cartoon_id").getAsString());
                String key = content.has("list_id") ? content.get("list_id").getAsString() : "";
                if (stored == null) {
                    content.addProperty("owner", owner);
                    content.addProperty("list_id", key);
                    call.server.data.add("folder_contents", content);
                } else {
                    call.server.data.update("folder_contents", stored.get("id").getAsInt(), c -> c.addProperty("list_id", key));
                }
            }
        }
        StringBuilder kept = new StringBuilder();
        for (JsonObject f : call.server.data.list("favorites", f -> owned(f, owner) && !f.get("removed").getAsBoolean())) {
            kept.append(f.get("cartoon_id").getAsInt()).append(':').append(f.get("type").getAsInt()).append(':')
                    .append(f.get("time").getAsLong()).append(',');
        }
        List<Map<String, Object>> folders = new ArrayList<>();
        for (JsonObject folder : call.server.data.list("folders", f -> owned(f, owner))) {
            String key = folder.get("list_id").getAsString();
            List<Integer> ids = new ArrayList<>();
            for (JsonObject c : call.server.data.list("folder_contents", c -> owned(c, owner) && key.equals(c.get("list_id").getAsString()))) {
                ids.add(c.get("cartoon_id").getAsInt());
            }
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("list_id", key);
            item.put("name", folder.get("name").getAsString());
            item.put("cartoon_ids", ids);
            folders.add(item);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("favorite", kept.toString());
        data.put("list", folders);
        return StubServer.ok(data);
    }

    private static Object details(StubServer.Call call) {
        List<Map<String, Object>> details = new ArrayList<>();
        for (JsonObject work : works(call, call.param("id", ""))) {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("id", work.get("id").getAsInt());
            item.put("name", work.get("title").getAsString());
            item.put("episodes_count", work.getAsJsonArray("episodes").size());
            item.put("author", work.get("author").getAsString());
            item.put("img_url", call.picture("cover", work.get("id").getAsInt()));
            item.put("type", work.get("type").getAsInt());
            item.put("status", 0);
            item.put("update_time", updated(work));
            details.add(item);
        }
        return StubServer.ok(details);
    }

    private static Object updates(StubServer.Call call) {
        List<Map<String, Object>> items = new ArrayList<>();
        for (JsonObject work : works(call, call.param("id", ""))) {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("id", work.get("id").getAsInt());
            item.put("name", work.get("title").getAsString());
            item.put("episodes_count", work.getAsJsonArray("episodes").size());
            item.put("type", work.get("type").getAsInt());
            item.put("updated_at", updated(work));
            items.add(item);
        }
        return StubServer.ok(items);
    }

    /** The catalogue's works named in a comma-separated id list, in the list's order. */
    private static List<JsonObject> works(StubServer.Call call, String ids) {
        List<JsonObject> found = new ArrayList<>();
        for (String id : ids.split(",")) {
            if (id.trim().isEmpty()) {
                continue;
            }
            int wanted = Integer.parseInt(id.trim());
            found.addAll(call.server.data.list("works", w -> w.get("id").getAsInt() == wanted));
        }
        return found;
    }

    private static long updated(JsonObject work) {
        return LocalDate.parse(work.get("updated").getAsString()).atStartOfDay().toEpochSecond(ZoneOffset.UTC);
    }

    private static boolean owned(JsonObject record, String owner) {
        return record.has("owner") && record.get("owner").getAsString().equals(owner);
    }

    private static JsonObject first(StubServer.Call call, String list, String owner, String field, String value) {
        List<JsonObject> found = call.server.data.list(list, r -> owned(r, owner) && r.get(field).getAsString().equals(value));
        return found.isEmpty() ? null : found.get(0);
    }
}
