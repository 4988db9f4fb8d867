/*
 * Part of the app's servers' stand-in (StubServer): what the download services fetch (EpisodeApi).
 * "api/cartoons/supportLanguages" gives the languages an episode of the catalogue is in (the
 * catalogue's "comic_languages"); "api/cartooncontent/getPictrues" gives an episode's pages as
 * pictures this server serves, each with its size in bytes; a paid episode the reader may not read
 * (PurchaseArea's purchases) is refused with error code 1. "api/cartoons/detail" gives a work's
 * details, which the episode picker starts from.
 */
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class DownloadArea implements StubServer.Area {
    @Override
    public void register(StubServer server) {
        server.route("/api/cartoons/supportLanguages", DownloadArea::languages);
        server.route("/api/cartooncontent/getPictrues", DownloadArea::pictures);
        server.route("/api/cartoons/detail", DownloadArea::detail);
    }

    private static Object detail(StubServer.Call call) {
        JsonObject work = call.server.data.find("works", call.intParam("id", -1));
        if (work == null) {
            return StubServer.error(404, "no such work");
        }
        int episodes = work.has("episodes") ? work.getAsJsonArray("episodes").size() : 0;
        JsonObject detail = new JsonObject();
        detail.addProperty("id", work.get("id").getAsInt());
        detail.addProperty("title", work.get("title").getAsString());
        detail.addProperty("author", work.has("author") ? work.get("author").getAsString() : "");
        detail.addProperty("type", work.get("type").getAsInt());
        detail.addProperty("img_url", call.picture("cover", work.get("id").getAsInt()));
        detail.addProperty("episodes_count", episodes);
        detail.addProperty("total_episodes_count", episodes);
        detail.addProperty("description", work.has("description") ? work.get("description").getAsString() : "");
        detail.addProperty("watch_count", work.has("hot") ? work.get("hot").getAsInt() : 0);
        detail.addProperty("share_url", DetailArea.shareUrl(call, work));
        // A video work is its own video (MediaArea's cartoonvideo/videoInfo).
        detail.addProperty("video_id", work.get("type").getAsInt() == 2 ? work.get("id").getAsInt() : 0);
        return StubServer.ok(detail);
    }

    /** The work holding the episode with this id, or null. */
    private static JsonObject workOf(StubServer.Call call, int episodeId) {
        for (JsonObject work : call.server.data.list("works", w -> w.has("episodes"))) {
            if (episode(work, episodeId) != null) {
                return work;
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

    private static Object languages(StubServer.Call call) {
        if (workOf(call, call.intParam("episode_id", 0)) == null) {
            return StubServer.error(404, "no such episode");
        }
        return StubServer.ok(call.server.data.object("config").getAsJsonArray("comic_languages"));
    }

    private static Object pictures(StubServer.Call call) throws IOException {
        int episodeId = call.intParam("episode_id", 0);
        JsonObject work = workOf(call, episodeId);
        if (work == null) {
            return StubServer.error(404, "no such episode");
        }
        JsonObject episode = episode(work, episodeId);
        if (PurchaseArea.readableUntil(call.server.data, call.user(), episode) <= System.currentTimeMillis() / 1000) {
            return StubServer.error(1, "episode not bought");
        }
        int workId = work.get("id").getAsInt();
        int size = Pictures.png(180, 260, Integer.parseInt(work.get("color").getAsString().substring(1), 16)).length;
        List<Map<String, Object>> pages = new ArrayList<>();
        for (int n = 1; n <= episode.get("pages").getAsInt(); n++) {
            Map<String, Object> page = new LinkedHashMap<>();
            page.put("image_url", call.server.base + "/pic/page/" + workId + "_" + episodeId + "_" + n + ".png");
            page.put("width", 180);
            page.put("height", 260);
            page.put("size", size);
            pages.add(page);
        }
        return StubServer.ok(pages);
    }
}
