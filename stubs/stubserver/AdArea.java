/*
 * Part of the app's servers' stand-in (StubServer): the house-ad server (adserver.example). The
 * splash list for a slot key (AdQxunUtils.requestSplash): the catalogue's splashes of that key that
 * are still running, less those the device says it showed in the last day, in catalogue order.
 * The waterfall of a slot key (AdCacheManager's sync): the catalogue's "ad_sites" entry of that
 * key; the request, show, click and use rows the device uploads with it are kept in "ad_events".
 */
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

final class AdArea implements StubServer.Area {
    @Override
    public void register(StubServer server) {
        server.route("/api/splashes", AdArea::splashes);
        server.route("/api/sites", AdArea::sites);
        server.route("/api/partner/video/files", call -> {
            String key = JsonParser.parseString(TrackArea.text(call.body)).getAsJsonObject().get("key").getAsString();
            return StubServer.ok(call.server.data.list("ad_videos", v -> v.get("key").getAsString().equals(key)));
        });
    }

    private static Object sites(StubServer.Call call) {
        JsonObject request = JsonParser.parseString(TrackArea.text(call.body)).getAsJsonObject();
        String key = request.get("key").getAsString();
        for (String kind : new String[]{"requests", "shows", "clicks", "used"}) {
            for (JsonElement row : request.getAsJsonArray(kind)) {
                JsonObject event = row.getAsJsonObject();
                event.addProperty("key", key);
                event.addProperty("kind", kind);
                call.server.data.add("ad_events", event);
            }
        }
        List<JsonObject> sites = call.server.data.list("ad_sites", site -> site.get("key").getAsString().equals(key));
        if (sites.isEmpty()) {
            return StubServer.error(404, "no ad slot " + key);
        }
        JsonObject site = sites.get(0);
        site.remove("id");
        site.remove("key");
        return site;
    }

    private static Object splashes(StubServer.Call call) {
        JsonObject request = JsonParser.parseString(TrackArea.text(call.body)).getAsJsonObject();
        String key = request.get("key").getAsString();
        long now = request.get("timestamp").getAsLong();
        Set<Integer> shownToday = new HashSet<>();
        for (JsonElement show : request.getAsJsonArray("shows")) {
            if (now - show.getAsJsonObject().get("created_at").getAsLong() < 24 * 3600) {
                shownToday.add(show.getAsJsonObject().get("item_id").getAsInt());
            }
        }
        List<JsonObject> splashes = call.server.data.list("splashes", s -> s.get("key").getAsString().equals(key)
                && NoticeArea.seconds(s.get("end").getAsString()) > now
                && !shownToday.contains(s.get("id").getAsInt()));
        for (JsonObject splash : splashes) {
            splash.addProperty("end_at", NoticeArea.seconds(splash.get("end").getAsString()));
            splash.addProperty("image", call.picture("splash", splash.get("id").getAsInt()));
        }
        return StubServer.ok(splashes);
    }
}
