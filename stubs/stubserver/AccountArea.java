/*
 * Part of the app's servers' stand-in (StubServer): accounts. Sign-up and login by account and
 * password (checked against a salted hash), access tokens, the profile of the token's user (a VIP
 * while its expiry is ahead), and whether a reader is new.
 */
package stubserver;

import com.google.gson.JsonObject;

import java.util.Map;

final class AccountArea implements StubServer.Area {
    static final int WRONG_PASSWORD = 1001;
    static final int ACCOUNT_TAKEN = 1002;
    static final int NOT_LOGGED_IN = -1001;

    @Override
    public void register(StubServer server) {
        server.route("/api/users/register", AccountArea::register);
        server.route("/api/users/login", AccountArea::login);
        server.route("/api/users/checkStatus", AccountArea::checkStatus);
        server.route("/api/users/profile", call -> {
            JsonObject user = call.user();
            return user == null ? StubServer.error(NOT_LOGGED_IN, "not logged in") : StubServer.ok(profile(call, user));
        });
    }

    private static Object register(StubServer.Call call) {
        String account = call.param("account", "").trim();
        String password = call.param("password", "");
        if (account.isEmpty() || password.length() < 6) {
            return StubServer.error(400, "an account and a password of six or more characters are needed");
        }
        if (call.server.data.signUp(account, password, call.param("nickname", account)) == null) {
            return StubServer.error(ACCOUNT_TAKEN, "this account is already registered");
        }
        return login(call);
    }

    /** The login reply: the user under "data" and the new token beside status, at the top level. */
    private static Object login(StubServer.Call call) {
        JsonObject user = call.server.data.logIn(call.param("account", "").trim(), call.params.get("password"));
        if (user == null) {
            return StubServer.error(WRONG_PASSWORD, "wrong account or password");
        }
        Map<String, Object> reply = StubServer.ok(profile(call, user));
        reply.put("access_token", user.get("access_token").getAsString());
        return reply;
    }

    /** Whether the reader (the token's user, else the device's _udid) is new here: true on the first ask only. */
    private static Object checkStatus(StubServer.Call call) {
        JsonObject user = call.user();
        String who = user != null ? "user:" + user.get("id").getAsInt() : "device:" + call.param("_udid", "");
        boolean isNew = call.server.data.list("devices", d -> d.get("key").getAsString().equals(who)).isEmpty();
        if (isNew) {
            JsonObject device = new JsonObject();
            device.addProperty("key", who);
            call.server.data.add("devices", device);
        }
        JsonObject data = new JsonObject();
        data.addProperty("checkStatus", isNew);
        return StubServer.ok(data);
    }

    private static JsonObject profile(StubServer.Call call, JsonObject user) {
        int id = user.get("id").getAsInt();
        JsonObject profile = new JsonObject();
        profile.addProperty("id", id);
        profile.addProperty("nickname", user.get("nickname").getAsString());
        profile.addProperty("email", user.get("account").getAsString());
        profile.addProperty("image_url", call.picture("avatar", id));
        long vipExpireTime = user.has("vip_expire_time") ? user.get("vip_expire_time").getAsLong() : 0;
        profile.addProperty("is_vip", vipExpireTime > System.currentTimeMillis() / 1000 ? 1 : 0);
        for (String key : new String[]{"balance", "level", "gender", "birthday", "intro", "google_id", "facebook_id", "image_url", "bg_image_url", "vip_expire_time"}) {
            if (user.has(key)) {
                profile.add(key, user.get(key));
            }
        }
        return profile;
    }
}
