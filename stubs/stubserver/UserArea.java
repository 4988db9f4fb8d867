/*
 * Part of the app's servers' stand-in (StubServer): what the account screens ask besides the
 * password login. Logging in with a Google or Facebook account (the linked user, or a new one on
 * its first visit) and sending a sign-up code to a phone.
 */
package stubserver;

import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;

final class UserArea implements StubServer.Area {
    @Override
    public void register(StubServer server) {
        server.route("/api/users/googleLogin", call -> thirdPartyLogin(call, "google_id"));
        server.route("/api/users/facebookLogin", call -> thirdPartyLogin(call, "facebook_id"));
        server.route("/api/users/sendCode", UserArea::sendCode);
    }

    /** The login reply of the user linked to the given id, made on its first login; is_register tells that it is new. */
    private static Object thirdPartyLogin(StubServer.Call call, String key) {
        String id = call.param(key, "");
        if (id.isEmpty() || call.param("token", "").isEmpty()) {
            return StubServer.error(400, "the account of the sign-in service is missing");
        }
        List<JsonObject> linked = call.server.data.list("users", u -> u.has(key) && u.get(key).getAsString().equals(id));
        boolean isNew = linked.isEmpty();
        int userId;
        if (isNew) {
            JsonObject user = new JsonObject();
            user.addProperty("account", call.param("email", key + ":" + id));
            user.addProperty("nickname", call.param("name", "reader"));
            user.addProperty(key, id);
            user.addProperty("balance", 0);
            user.addProperty("level", 1);
            userId = call.server.data.add("users", user);
        } else {
            userId = linked.get(0).get("id").getAsInt();
        }
        JsonObject data = new JsonObject();
        data.addProperty("id", userId);
        Map<String, Object> reply = StubServer.ok(data);
        reply.put("access_token", call.server.data.issueToken(userId));
        reply.put("is_register", isNew);
        return reply;
    }

    /** Keeps a six-digit code for the phone (nothing is sent from here); a phone is digits, with an optional leading +. */
    private static Object sendCode(StubServer.Call call) {
        String phone = call.param("phone", "");
        if (!phone.matches("\\+?[0-9]{6,15}")) {
            return StubServer.error(400, "not a phone number");
        }
        JsonObject code = new JsonObject();
        code.addProperty("phone", phone);
        code.addProperty("code", String.format("%06d", Math.floorMod(phone.hashCode() * 31L + System.nanoTime(), 1000000L)));
        call.server.data.add("codes", code);
        return StubServer.ok(null);
    }
}
