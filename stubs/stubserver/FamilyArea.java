/*
 * Part of the app's servers' stand-in (StubServer): the family page (com.bravovio.family.AppDataApi).
 * The sister apps are the catalogue's "family_apps" other than the asking app itself (by its
 * package name), the suggestions its "family_suggestions"; each with a placeholder picture.
 */
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;

final class FamilyArea implements StubServer.Area {
    @Override
    public void register(StubServer server) {
        server.route("/api/family/apps", call -> {
            String asking = call.param("package_name", "");
            List<JsonObject> apps = call.server.data.list("family_apps", app -> {
                for (JsonElement name : app.getAsJsonArray("package_names")) {
                    if (name.getAsString().equals(asking)) {
                        return false;
                    }
                }
                return true;
            });
            for (JsonObject app : apps) {
                String icon = call.picture("family", app.get("id").getAsInt());
                app.addProperty("icon_url", icon);
                app.addProperty("installed_icon_url", icon);
            }
            return StubServer.ok(apps);
        });
        server.route("/api/family/suggestions", call -> {
            List<JsonObject> suggestions = call.server.data.list("family_suggestions", s -> true);
            for (JsonObject suggestion : suggestions) {
                suggestion.addProperty("image_url", call.picture("suggestion", suggestion.get("id").getAsInt()));
            }
            return StubServer.ok(suggestions);
        });
    }
}
