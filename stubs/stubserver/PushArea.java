/*
 * Part of the app's servers' stand-in (StubServer): the push message server
 * (game.center.pushhost.example) that PushService polls. It answers the oldest of the catalogue's
 * "push_messages" for the asking app's package that is newer than the last one the app showed
 * (min_id), one at a time; none when the app has shown them all. A device's FCM token registration
 * (push.example/api/fcm/register, a deflated JSON body) is kept in the list "fcm_tokens".
 */
package stubserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.List;

final class PushArea implements StubServer.Area {
    @Override
    public void register(StubServer server) {
        server.route("/api/pushMessages/index", PushArea::next);
        server.route("/api/fcm/register", PushArea::registerToken);
    }

    private static Object registerToken(StubServer.Call call) {
        call.server.data.add("fcm_tokens", JsonParser.parseString(TrackArea.text(call.body)).getAsJsonObject());
        return StubServer.ok(null);
    }

    private static Object next(StubServer.Call call) {
        int shown = call.intParam("min_id", -1);
        String app = call.param("package_name", "");
        List<JsonObject> newer = call.server.data.list("push_messages",
                m -> m.get("id").getAsInt() > shown && m.get("package_name").getAsString().equals(app));
        newer.sort((a, b) -> a.get("id").getAsInt() - b.get("id").getAsInt());
        return StubServer.ok(newer.isEmpty() ? null : newer.get(0));
    }
}
