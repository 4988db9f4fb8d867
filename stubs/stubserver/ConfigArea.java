/*
 * Part of the app's servers' stand-in (StubServer): what the start path fetches. The API domain
 * (api.domain.conf, DomainConfig), the line config (manga_web_lines_conf.json, LineConfigLoader),
 * the configuration files (api/configurations/<name>.json, UserApi) and the app config
 * (api/config/index, UserApi.loadUserInfoRefresh). The package of a version that a version file
 * offers (its downurl, ApkUpdater) holds that version's name and code.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

final class ConfigArea implements StubServer.Area {
    @Override
    public void register(StubServer server) {
        server.route("/api.domain.conf", call -> call.server.data.object("config").get("domain").getAsString());
        server.route("/api/configurations/", ConfigArea::configuration);
        server.route("/api/config/index", call -> StubServer.ok(call.server.data.object("config").get("app_config")));
        server.route("/apk/", ConfigArea::apk);
    }

    private static Object apk(StubServer.Call call) {
        for (Map.Entry<String, JsonElement> file : call.server.data.object("config").getAsJsonObject("configurations").entrySet()) {
            JsonObject version = file.getValue().getAsJsonObject();
            if (version.has("downurl") && version.get("downurl").getAsString().endsWith(call.path)) {
                String body = version.get("version").getAsString() + " " + version.get("versioncode").getAsInt();
                return new StubServer.Reply(200, "application/vnd.android.package-archive", body.getBytes(StandardCharsets.UTF_8));
            }
        }
        return StubServer.error(404, "no version offers " + call.path);
    }

    private static Object configuration(StubServer.Call call) {
        String name = call.path.substring(call.path.lastIndexOf('/') + 1).replace(".json", "");
        if (name.equals("manga_web_lines_conf")) {
            return lines(call.server.base);
        }
        JsonElement file = call.server.data.object("config").getAsJsonObject("configurations").get(name);
        if (file == null) {
            return StubServer.error(404, "no configuration " + name);
        }
        // Addresses in the files name this server as ${base}.
        return JsonParser.parseString(file.toString().replace("${base}", call.server.base));
    }

    /** The line config: one line, this server, whose rule sends every app host to it. */
    static Map<String, Object> lines(String base) {
        String[] rule = StubServer.lineRule(base);
        JsonObject line = new JsonObject();
        line.addProperty("name", base.substring("http://".length()));
        JsonArray rules = new JsonArray();
        rules.add(rule[0] + " " + rule[1]);
        line.add("rules", rules);
        JsonArray data = new JsonArray();
        data.add(line);
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("status", "success");
        result.put("data", data);
        return result;
    }
}
