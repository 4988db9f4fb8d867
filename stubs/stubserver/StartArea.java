/*
 * Part of the app's servers' stand-in (StubServer): the first run's picks (app/recommend3's
 * ApiService): the most read works for the reader's gender.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.ZoneOffset;

final class StartArea implements StubServer.Area {
    private static final int HOT_COUNT = 9;

    @Override
    public void register(StubServer server) {
        server.route("/api/recommend/hotCartoons", StartArea::hotCartoons);
    }

    private static Object hotCartoons(StubServer.Call call) {
        JsonArray picks = new JsonArray();
        for (JsonObject work : Catalogue.sort(call.server.data.works(0, call.intParam("sex_tag", 0)), "hot")) {
            if (picks.size() == HOT_COUNT) {
                break;
            }
            int id = work.get("id").getAsInt();
            JsonArray episodes = work.getAsJsonArray("episodes");
            JsonObject pick = new JsonObject();
            pick.addProperty("id", id);
            pick.addProperty("type", work.get("type").getAsInt());
            pick.addProperty("title", work.get("title").getAsString());
            pick.addProperty("author", work.get("author").getAsString());
            pick.addProperty("sub_title", work.get("author").getAsString());
            pick.addProperty("img_url", call.picture("cover", id));
            pick.addProperty("episodes_count", episodes.size());
            pick.addProperty("updated_at", LocalDate.parse(work.get("updated").getAsString())
                    .atStartOfDay().toEpochSecond(ZoneOffset.UTC));
            picks.add(pick);
        }
        return StubServer.ok(picks);
    }
}
