/*
 * Part of the app's servers' stand-in (StubServer): what the account screens ask besides the
 * password login. Logging in with a Google or Facebook account (the linked user, or a new one on
 * its first visit), sending a sign-up code to a phone, a password-reset code to an account's email
 * changing the password and the nickname or intro, an activation code for a new email, and linking
 * a Google or Facebook account to the signed-in user; the "Me" page's recommendations (the first
 * works of each rank, for the reader's gender); the reader's coupon, sign-in and birthday reminders;
 * the replies and likes sent to the reader (the message centre's lists); the reader's feedback;
 * the reader's purchase records (the wallet's records page); signing in with the account a sibling
 * app holds (its token traded for a new one); the reader's daily sign-in (its rice once a day); whether the reader may pay; the old "Me" page's
 * rows (each rank's first work) and the missions the reader has left (the day's sign-in until it is done).
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;

final class UserArea implements StubServer.Area {
    private static final long RESET_CODE_SECONDS = 24 * 3600;
    /** The rice a day's sign-in credits. */
    private static final int SIGN_IN_RICE = 5;

    @Override
    public void register(StubServer server) {
        server.route("/api/users/googleLogin", call -> thirdPartyLogin(call, "google_id"));
        server.route("/api/users/facebookLogin", call -> thirdPartyLogin(call, "facebook_id"));
        server.route("/api/users/sendCode", UserArea::sendCode);
        server.route("/api/users/changePassword", UserArea::changePassword);
        server.route("/api/users/findPassword", UserArea::findPassword);
        server.route("/api/users/updateProfile", UserArea::updateProfile);
        server.route("/api/users/uploadAvatar", call -> upload(call, "image_url"));
        server.route("/api/users/uploadBackground", call -> upload(call, "bg_image_url"));
        server.route("/upload/", UserArea::uploaded);
        server.route("/api/users/activateEmail", UserArea::activateEmail);
        server.route("/api/users/bindGoogle", call -> bind(call, "google_id"));
        server.route("/api/users/bindFacebook", call -> bind(call, "facebook_id"));
        server.route("/api/users/myCenter", UserArea::myCenter);
        server.route("/api/users/setAlerts", UserArea::setAlerts);
        server.route("/api/users/signIn", UserArea::signIn);
        server.route("/api/buy/paymentState", UserArea::paymentState);
        server.route("/api/users/myCenterItems", UserArea::myCenterItems);
        server.route("/api/mission/toDoCount", UserArea::missionToDoCount);
        server.route("/api/feeds/pull", UserArea::feeds);
        server.route("/api/feeds/unread", UserArea::unreadFeeds);
        server.route("/api/feedback/postFeedback", UserArea::postFeedback);
        server.route("/api/feedback/getFeedbacks", UserArea::feedbacks);
        server.route("/api/buy/purchaseRecords", UserArea::purchaseRecords);
        server.route("/api/users/authorization", UserArea::authorization);
    }

    /** A new token of the user whom the first valid one of the sibling apps' tokens ("tokens", comma-separated) names. */
    private static Object authorization(StubServer.Call call) {
        for (String token : call.param("tokens", "").split(",")) {
            JsonObject user = call.server.data.userByToken(token);
            if (user != null) {
                int id = user.get("id").getAsInt();
                JsonObject data = new JsonObject();
                data.addProperty("id", id);
                data.addProperty("nickname", user.get("nickname").getAsString());
                data.addProperty("image_url", call.picture("avatar", id));
                data.addProperty("access_token", call.server.data.issueToken(id));
                return StubServer.ok(data);
            }
        }
        return StubServer.error(AccountArea.NOT_LOGGED_IN, "this account has signed out, sign in again");
    }

    /** The signed-in reader's bought episodes (PurchaseArea's purchases), newest first, twenty a page (page 0 first). */
    private static Object purchaseRecords(StubServer.Call call) {
        JsonObject user = call.user();
        if (user == null) {
            return StubServer.error(AccountArea.NOT_LOGGED_IN, "not logged in");
        }
        List<JsonObject> purchases = call.server.data.list("purchases", p -> p.get("user_id").getAsInt() == user.get("id").getAsInt());
        purchases.sort((a, b) -> b.get("id").getAsInt() - a.get("id").getAsInt());
        List<JsonObject> records = new java.util.ArrayList<>();
        for (JsonObject purchase : Catalogue.page(purchases, call.intParam("page", 0), 20)) {
            JsonObject work = call.server.data.find("works", purchase.get("work_id").getAsInt());
            JsonObject record = new JsonObject();
            record.addProperty("title", work.get("title").getAsString());
            for (com.google.gson.JsonElement episode : work.getAsJsonArray("episodes")) {
                if (episode.getAsJsonObject().get("id").getAsInt() == purchase.get("episode_id").getAsInt()) {
                    record.addProperty("episode_title", episode.getAsJsonObject().get("title").getAsString());
                }
            }
            record.addProperty("coins", purchase.get("coins").getAsInt());
            record.addProperty("time", purchase.has("time") ? purchase.get("time").getAsLong() : 0);
            records.add(record);
        }
        return StubServer.ok(records);
    }

    /** Keeps a feedback message of the reader (or of the device without a sign-in) with its type. */
    private static Object postFeedback(StubServer.Call call) {
        String message = call.param("message", "").trim();
        if (message.isEmpty()) {
            return StubServer.error(400, "empty message");
        }
        JsonObject user = call.user();
        JsonObject post = new JsonObject();
        post.addProperty("from", user != null ? "user:" + user.get("id").getAsInt() : "device:" + call.param("_udid", ""));
        post.addProperty("type", call.intParam("type", 0));
        post.addProperty("message", message);
        post.addProperty("created_at", System.currentTimeMillis() / 1000);
        call.server.data.add("feedback_posts", post);
        return StubServer.ok(null);
    }

    /** The feedback the reader (or this device without a sign-in) sent, newest first, twenty a page (page 0 first). */
    private static Object feedbacks(StubServer.Call call) {
        JsonObject user = call.user();
        String from = user != null ? "user:" + user.get("id").getAsInt() : "device:" + call.param("_udid", "");
        List<JsonObject> posts = call.server.data.list("feedback_posts", p -> p.get("from").getAsString().equals(from));
        posts.sort((a, b) -> b.get("id").getAsInt() - a.get("id").getAsInt());
        return StubServer.ok(Catalogue.page(posts, call.intParam("page", 0), 20));
    }

    /** The replies (type 1) or likes (type 2) sent to the reader after the given id, newest first. */
    private static List<JsonObject> feedsAfter(StubServer.Call call, JsonObject user) {
        String kind = call.intParam("type", 0) == 2 ? "like" : "reply";
        int after = call.intParam("id", 0);
        List<JsonObject> feeds = call.server.data.list("messages", m -> m.get("kind").getAsString().equals(kind)
                && m.get("user_id").getAsInt() == user.get("id").getAsInt() && m.get("id").getAsInt() > after);
        feeds.sort((a, b) -> b.get("id").getAsInt() - a.get("id").getAsInt());
        return feeds;
    }

    /** How many replies or likes the signed-in reader got after the given id. */
    private static Object unreadFeeds(StubServer.Call call) {
        JsonObject user = call.user();
        return user == null ? StubServer.error(AccountArea.NOT_LOGGED_IN, "not logged in") : StubServer.ok(feedsAfter(call, user).size());
    }

    /** A page of the signed-in reader's replies or likes, with who sent each. */
    private static Object feeds(StubServer.Call call) {
        JsonObject user = call.user();
        if (user == null) {
            return StubServer.error(AccountArea.NOT_LOGGED_IN, "not logged in");
        }
        JsonArray data = new JsonArray();
        for (JsonObject m : Catalogue.page(feedsAfter(call, user), call.intParam("page", 0), CommentArea.PAGE_SIZE)) {
            JsonObject from = call.server.data.find("users", m.get("from_user_id").getAsInt());
            JsonObject item = new JsonObject();
            item.addProperty("id", m.get("id").getAsInt());
            item.addProperty("message", m.get("content").getAsString());
            item.addProperty("created_at", NoticeArea.seconds(m.get("created").getAsString()));
            item.addProperty("nickname", from == null ? "" : from.get("nickname").getAsString());
            item.addProperty("comment_id", m.has("comment_id") ? m.get("comment_id").getAsInt() : 0);
            data.add(item);
        }
        return StubServer.ok(data);
    }

    /** Keeps the signed-in reader's three reminder switches, each 0 or 1. */
    private static Object setAlerts(StubServer.Call call) {
        JsonObject user = call.user();
        if (user == null) {
            return StubServer.error(AccountArea.NOT_LOGGED_IN, "not logged in");
        }
        String[] keys = {"coupon", "sign_in", "birthday"};
        for (String key : keys) {
            if (!call.param(key, "").matches("[01]")) {
                return StubServer.error(400, key + " must be 0 or 1");
            }
        }
        call.server.data.update("users", user.get("id").getAsInt(), u -> {
            for (String key : keys) {
                u.addProperty(key + "_alert", call.intParam(key, 0));
            }
        });
        return StubServer.ok(null);
    }

    /** Whether the reader may pay: a signed-in reader may, with the rice they hold; a guest is told to sign in first. */
    private static Object paymentState(StubServer.Call call) {
        JsonObject user = call.user();
        if (user == null) {
            return StubServer.error(AccountArea.NOT_LOGGED_IN, "sign in to pay");
        }
        JsonObject data = new JsonObject();
        data.addProperty("balance", user.get("balance").getAsInt());
        return StubServer.ok(data);
    }

    /** The signed-in reader's daily sign-in: the first one of a day is kept (sign_in_day) and credits SIGN_IN_RICE. */
    private static Object signIn(StubServer.Call call) {
        JsonObject user = call.user();
        if (user == null) {
            return StubServer.error(AccountArea.NOT_LOGGED_IN, "not logged in");
        }
        String today = java.time.LocalDate.now().toString();
        if (!user.has("sign_in_day") || !today.equals(user.get("sign_in_day").getAsString())) {
            call.server.data.update("users", user.get("id").getAsInt(), u -> {
                u.addProperty("sign_in_day", today);
                u.addProperty("balance", u.get("balance").getAsInt() + SIGN_IN_RICE);
            });
        }
        return StubServer.ok(null);
    }

    /** A section per rank with its first four works, for the signed-in reader's gender (all works for a guest). */
    private static Object myCenter(StubServer.Call call) {
        JsonArray sections = new JsonArray();
        for (JsonObject rank : call.server.data.list("ranks", r -> true)) {
            JsonObject section = new JsonObject();
            section.addProperty("title", rank.get("name").getAsString());
            section.add("list", rankRows(call, rank, 4));
            sections.add(section);
        }
        JsonObject data = new JsonObject();
        data.add("recommend", sections);
        return StubServer.ok(data);
    }

    /** The old "Me" page's rows: the first work of each rank. */
    private static Object myCenterItems(StubServer.Call call) {
        JsonArray items = new JsonArray();
        for (JsonObject rank : call.server.data.list("ranks", r -> true)) {
            items.addAll(rankRows(call, rank, 1));
        }
        return StubServer.ok(items);
    }

    /** The missions the signed-in reader has left: the day's sign-in until it is done (none for a guest). */
    private static Object missionToDoCount(StubServer.Call call) {
        JsonObject user = call.user();
        boolean signedIn = user != null && user.has("sign_in_day")
                && java.time.LocalDate.now().toString().equals(user.get("sign_in_day").getAsString());
        return StubServer.ok(user == null || signedIn ? 0 : 1);
    }

    /** The rank's first works as rows, for the signed-in reader's gender (all works for a guest). */
    private static JsonArray rankRows(StubServer.Call call, JsonObject rank, int count) {
        JsonObject user = call.user();
        // A profile's gender is 0 male, 1 female (the profile editor's); the works' is 1 male, 2 female.
        int gender = user != null && user.has("gender") ? user.get("gender").getAsInt() + 1 : 0;
        JsonArray items = new JsonArray();
        List<JsonObject> works = Catalogue.sort(call.server.data.works(0, gender), rank.get("sort").getAsString());
        for (JsonObject work : works.subList(0, Math.min(count, works.size()))) {
            int id = work.get("id").getAsInt();
            JsonObject item = new JsonObject();
            item.addProperty("id", id);
            item.addProperty("title", work.get("title").getAsString());
            item.addProperty("image", call.picture("cover", id));
            item.addProperty("click_url", "truecolor.manga://cartoon/" + id);
            item.addProperty("description", work.get("description").getAsString());
            item.addProperty("update_time", java.time.LocalDate.parse(work.get("updated").getAsString()).toEpochDay() * 86400);
            items.add(item);
        }
        return items;
    }

    /** Links the sign-in service's account to the signed-in user, unless another user holds it already. */
    private static Object bind(StubServer.Call call, String key) {
        JsonObject user = call.user();
        if (user == null) {
            return StubServer.error(AccountArea.NOT_LOGGED_IN, "not logged in");
        }
        String id = call.param(key, "");
        if (id.isEmpty() || call.param("token", "").isEmpty()) {
            return StubServer.error(400, "the account of the sign-in service is missing");
        }
        int userId = user.get("id").getAsInt();
        if (!call.server.data.list("users", u -> u.has(key) && u.get(key).getAsString().equals(id) && u.get("id").getAsInt() != userId).isEmpty()) {
            return StubServer.error(409, "this account is linked to another user");
        }
        call.server.data.update("users", userId, u -> u.addProperty(key, id));
        return StubServer.ok(null);
    }

    /** Keeps the email the signed-in user gives, not yet activated, with an activation code (nothing is mailed from here). */
    private static Object activateEmail(StubServer.Call call) {
        JsonObject user = call.user();
        if (user == null) {
            return StubServer.error(AccountArea.NOT_LOGGED_IN, "not logged in");
        }
        String email = call.param("email", "");
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return StubServer.error(400, "not an email address");
        }
        call.server.data.update("users", user.get("id").getAsInt(), u -> {
            u.addProperty("email", email);
            u.remove("email_activated_at");
        });
        JsonObject code = new JsonObject();
        code.addProperty("email", email);
        code.addProperty("code", String.format("%06d", Math.floorMod(email.hashCode() * 31L + System.nanoTime(), 1000000L)));
        call.server.data.add("codes", code);
        Map<String, Object> reply = StubServer.ok(null);
        reply.put("expire", RESET_CODE_SECONDS);
        return reply;
    }

    /** Keeps the signed-in user's uploaded picture (the form's "image") as their avatar or cover; answers its URL. */
    private static Object upload(StubServer.Call call, String key) {
        JsonObject user = call.user();
        byte[] picture = call.files.get("image");
        if (user == null) {
            return StubServer.error(AccountArea.NOT_LOGGED_IN, "not logged in");
        }
        if (picture == null || picture.length == 0) {
            return StubServer.error(400, "no picture");
        }
        JsonObject stored = new JsonObject();
        stored.addProperty("bytes", java.util.Base64.getEncoder().encodeToString(picture));
        String url = call.server.base + "/upload/" + call.server.data.add("uploads", stored) + ".jpg";
        call.server.data.update("users", user.get("id").getAsInt(), u -> u.addProperty(key, url));
        JsonObject data = new JsonObject();
        data.addProperty("url", url);
        return StubServer.ok(data);
    }

    /** An uploaded picture: /upload/<its number>.jpg. */
    private static Object uploaded(StubServer.Call call) {
        String name = call.path.substring("/upload/".length()).replace(".jpg", "");
        JsonObject upload = name.matches("[0-9]{1,6}") ? call.server.data.find("uploads", Integer.parseInt(name)) : null;
        if (upload == null) {
            return new StubServer.Reply(404, "text/plain", new byte[0]);
        }
        return new StubServer.Reply(200, "image/jpeg", java.util.Base64.getDecoder().decode(upload.get("bytes").getAsString()));
    }

    /** Sets the signed-in user's nickname (one to nine characters), intro (up to twenty), gender (0 or 1) or birthday (a past date). */
    private static Object updateProfile(StubServer.Call call) {
        JsonObject user = call.user();
        if (user == null) {
            return StubServer.error(AccountArea.NOT_LOGGED_IN, "not logged in");
        }
        String nickname = call.param("nickname", null);
        String intro = call.param("intro", null);
        if (nickname != null && (nickname.trim().isEmpty() || nickname.length() > 9)) {
            return StubServer.error(400, "a nickname has one to nine characters");
        }
        if (intro != null && intro.length() > 20) {
            return StubServer.error(400, "an intro has up to twenty characters");
        }
        String gender = call.param("gender", null);
        String birthday = call.param("birthday", null);
        if (gender != null && !gender.matches("[01]")) {
            return StubServer.error(400, "a gender is 0 or 1");
        }
        if (birthday != null && !pastDate(birthday)) {
            return StubServer.error(400, "a birthday is a past date");
        }
        call.server.data.update("users", user.get("id").getAsInt(), u -> {
            if (nickname != null) {
                u.addProperty("nickname", nickname);
            }
            if (intro != null) {
                u.addProperty("intro", intro);
            }
            if (gender != null) {
                u.addProperty("gender", Integer.parseInt(gender));
            }
            if (birthday != null) {
                u.addProperty("birthday", birthday);
            }
        });
        return StubServer.ok(null);
    }

    /** Whether the text is a date ("2001-3-7") before today. */
    private static boolean pastDate(String text) {
        try {
            String[] parts = text.split("-");
            return java.time.LocalDate.of(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2]))
                    .isBefore(java.time.LocalDate.now());
        } catch (RuntimeException e) {
            return false;
        }
    }

    /** Keeps a reset code for a known account (nothing is mailed from here); expire is how long it holds, in seconds. */
    private static Object findPassword(StubServer.Call call) {
        String account = call.param("account", "");
        if (call.server.data.list("users", u -> u.has("account") && u.get("account").getAsString().equalsIgnoreCase(account)).isEmpty()) {
            return StubServer.error(404, "no account with this email");
        }
        JsonObject code = new JsonObject();
        code.addProperty("account", account);
        code.addProperty("code", String.format("%06d", Math.floorMod(account.hashCode() * 31L + System.nanoTime(), 1000000L)));
        call.server.data.add("codes", code);
        Map<String, Object> reply = StubServer.ok(null);
        reply.put("expire", RESET_CODE_SECONDS);
        return reply;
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

    /** Sets the signed-in user's password (six or more characters), under a new salt. */
    private static Object changePassword(StubServer.Call call) {
        JsonObject user = call.user();
        if (user == null) {
            return StubServer.error(AccountArea.NOT_LOGGED_IN, "not logged in");
        }
        String password = call.param("password", "");
        if (password.length() < 6) {
            return StubServer.error(400, "a password of six or more characters is needed");
        }
        String salt = Long.toHexString(System.nanoTime() ^ user.get("id").getAsLong() * 0x9E3779B97F4A7C15L);
        call.server.data.update("users", user.get("id").getAsInt(), u -> {
            u.addProperty("salt", salt);
            u.addProperty("password_sha256", Catalogue.sha256(salt + password));
        });
        return StubServer.ok(null);
    }
}
