/*
 * Part of the app's servers' stand-in (StubServer): the second app's (ShowFun) server, at the host
 * api.showfun.example, with its own data (stubs/stubserver/showfun.json, loaded at start). Its home
 * tabs, its home popup, the tabs of its hot pages, the signed-in user and users' profiles.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDateTime;
import java.time.ZoneOffset;

final class ShowFunArea implements StubServer.Area {
    private JsonObject data;

    @Override
    public void register(StubServer server) {
        File file = new File(System.getProperty("stubserver.showfun", "stubs/stubserver/showfun.json"));
        try {
            data = JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        server.route("/api/home/groups", call -> StubServer.ok(data.getAsJsonArray("home_groups")));
        server.route("/api/home/dialog", this::dialog);
        server.route("/api/user/info", this::userInfo);
        server.route("api.showfun.example", "/api/user/profile", this::profile);
        server.route("/api/special/tags", call -> {
            JsonObject tags = data.getAsJsonObject("special_tags");
            String id = call.param("id", "");
            return tags.has(id) ? StubServer.ok(tags.get(id)) : StubServer.error(404, "no such group: " + id);
        });
    }

    /**
     * The popups running now (their ids), and the first of them the app hasn't shown under its
     * current key (the app sends what it showed as show_time: id, key, time).
     */
    private synchronized Object dialog(StubServer.Call call) {
        long now = LocalDateTime.now(ZoneOffset.UTC).toEpochSecond(ZoneOffset.UTC);
        JsonArray shown = call.params.containsKey("show_time")
                ? JsonParser.parseString(call.params.get("show_time")).getAsJsonArray() : new JsonArray();
        JsonArray ids = new JsonArray();
        JsonObject ui = null;
        for (JsonElement e : data.getAsJsonArray("home_dialogs")) {
            JsonObject dialog = e.getAsJsonObject();
            if (NoticeArea.seconds(dialog.get("from").getAsString()) > now || NoticeArea.seconds(dialog.get("to").getAsString()) < now) {
                continue;
            }
            ids.add(dialog.get("id"));
            if (ui == null && !wasShown(shown, dialog)) {
                JsonObject fields = dialog.deepCopy();
                fields.addProperty("expired_time", NoticeArea.seconds(dialog.get("to").getAsString()));
                ui = new JsonObject();
                ui.add("style", dialog.get("style"));
                ui.add("data", fields);
            }
        }
        JsonObject result = new JsonObject();
        result.add("ids", ids);
        result.add("ui", ui);
        return StubServer.ok(result);
    }

    private static boolean wasShown(JsonArray shown, JsonObject dialog) {
        for (JsonElement e : shown) {
            JsonObject time = e.getAsJsonObject();
            if (time.get("id").getAsInt() == dialog.get("id").getAsInt() && time.has("key")
                    && time.get("key").getAsString().equals(dialog.get("key").getAsString())) {
                return true;
            }
        }
        return false;
    }

    /** Another user's public profile, by user_id. */
    private synchronized Object profile(StubServer.Call call) {
        int id = call.intParam("user_id", 0);
        for (JsonElement e : data.getAsJsonArray("users")) {
            if (e.getAsJsonObject().get("user_id").getAsInt() == id) {
                JsonObject user = e.getAsJsonObject().deepCopy();
                user.remove("token");
                user.remove("birthday");
                return StubServer.ok(user);
            }
        }
        return StubServer.error(404, "no such user: " + id);
    }

    private synchronized Object userInfo(StubServer.Call call) {
        String token = call.token();
        for (JsonElement e : data.getAsJsonArray("users")) {
            if (e.getAsJsonObject().get("token").getAsString().equals(token)) {
                JsonObject user = e.getAsJsonObject().deepCopy();
                user.remove("token");
                return StubServer.ok(user);
            }
        }
        return StubServer.error(401, "not logged in");
    }
}
