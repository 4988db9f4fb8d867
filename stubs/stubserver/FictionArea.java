/*
 * Part of the app's servers' stand-in (StubServer): a novel chapter's text for the novel reader
 * (FictionApi.loadBookWatch). "api/fictioncontent/getContent" answers with the address of the
 * chapter's text file, or error code 1 for a paid chapter the reader may not read (PurchaseArea's
 * purchases); "api/fictioncontent/text" serves that file: the catalogue's text as it is, which is
 * the form the reader's parser passes through unchanged. "api/cartoons/recommend" (the readers' "guess you
 * like"): the other works of the same type as `cartoon_id`, the hottest first.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class FictionArea implements StubServer.Area {
    @Override
    public void register(StubServer server) {
        server.route("/api/fictioncontent/getContent", FictionArea::content);
        server.route("/api/fictioncontent/text", FictionArea::text);
        server.route("/api/cartoons/recommend", FictionArea::recommend);
    }

    private static Object recommend(StubServer.Call call) {
        JsonObject work = call.server.data.find("works", call.intParam("cartoon_id", -1));
        if (work == null) {
            return StubServer.error(404, "no such work");
        }
        int type = work.get("type").getAsInt();
        int id = work.get("id").getAsInt();
        JsonArray items = new JsonArray();
        for (JsonObject other : Catalogue.sort(call.server.data.list("works",
                w -> w.get("type").getAsInt() == type && w.get("id").getAsInt() != id), "hot")) {
            JsonObject item = new JsonObject();
            item.addProperty("id", other.get("id").getAsInt());
            item.addProperty("title", other.get("title").getAsString());
            item.addProperty("type", type);
            item.addProperty("author", other.get("author").getAsString());
            item.addProperty("sub_title", other.get("author").getAsString());
            item.addProperty("img_url", call.picture("cover", other.get("id").getAsInt()));
            item.addProperty("action_url", "");
            items.add(item);
        }
        return StubServer.ok(items);
    }

    /** The chapter with this id among the catalogue's novels, or null. */
    private static JsonObject chapter(StubServer.Call call, int episodeId) {
        for (JsonObject work : call.server.data.list("works", w -> w.get("type").getAsInt() == 3 && w.has("episodes"))) {
            for (JsonElement e : work.getAsJsonArray("episodes")) {
                if (e.getAsJsonObject().get("id").getAsInt() == episodeId) {
                    return e.getAsJsonObject();
                }
            }
        }
        return null;
    }

    private static boolean readable(StubServer.Call call, JsonObject chapter) {
        return PurchaseArea.readableUntil(call.server.data, call.user(), chapter) > System.currentTimeMillis() / 1000;
    }

    private static Object content(StubServer.Call call) {
        int episodeId = call.intParam("episode_id", -1);
        JsonObject chapter = chapter(call, episodeId);
        if (chapter == null) {
            return StubServer.error(404, "no such chapter");
        }
        if (!readable(call, chapter)) {
            return StubServer.error(1, "chapter not bought");
        }
        return StubServer.ok(call.server.base + "/api/fictioncontent/text?episode_id=" + episodeId);
    }

    private static Object text(StubServer.Call call) {
        JsonObject chapter = chapter(call, call.intParam("episode_id", -1));
        if (chapter == null || !readable(call, chapter)) {
            return new StubServer.Reply(404, "text/plain", new byte[0]);
        }
        return chapter.get("text").getAsString();
    }
}
