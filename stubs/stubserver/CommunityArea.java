/*
 * Part of the app's servers' stand-in (StubServer): the community. A report of a post, comment,
 * user or review is kept in "reports" with who sent it (when signed in), what it is about and why.
 * Posts ("posts") are listed per forum (the work they are about; 0 for all) or per user, newest or
 * most liked first, paged; a signed-in reader likes a post once, follows users (kept in the
 * reader's "follows") and deletes only their own posts.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.Comparator;
import java.util.List;

final class CommunityArea implements StubServer.Area {

    @Override
    public void register(StubServer server) {
        server.route("/api/forum/report", CommunityArea::report);
        server.route("/api/forum/getSpecialPosts", call -> posts(call, "work_id", call.intParam("forum_id", 0)));
        server.route("/api/forum/getUserPosts", call -> posts(call, "user_id", call.intParam("user_id", 0)));
        server.route("/api/forum/like", CommunityArea::like);
        server.route("/api/forum/followUser", CommunityArea::follow);
        server.route("/api/forum/deletePost", CommunityArea::delete);
    }

    static final int PAGE_SIZE = 20;
    private static final int NOT_LOGGED_IN = 401;

    /** A 0-based page of the posts whose `field` is `value` (0: all), newest first or, for tab "hot", most liked. */
    private static Object posts(StubServer.Call call, String field, int value) {
        List<JsonObject> posts = call.server.data.list("posts", p -> !p.has("deleted") && (value == 0 || p.get(field).getAsInt() == value));
        posts.sort("hot".equals(call.param("tab", "new"))
                ? Comparator.comparingInt((JsonObject p) -> -p.get("likes").getAsInt())
                : Comparator.comparing((JsonObject p) -> p.get("created").getAsString()).reversed());
        JsonObject reader = call.user();
        JsonArray items = new JsonArray();
        for (JsonObject post : Catalogue.page(posts, call.intParam("page", 0), PAGE_SIZE)) {
            JsonObject item = new JsonObject();
            item.addProperty("type", 1);
            item.add("post", post(call, post, reader));
            items.add(item);
        }
        return StubServer.ok(items);
    }

    private static JsonObject post(StubServer.Call call, JsonObject post, JsonObject reader) {
        int id = post.get("id").getAsInt();
        int author = post.get("user_id").getAsInt();
        JsonObject user = call.server.data.find("users", author);
        JsonObject item = new JsonObject();
        item.addProperty("id", id);
        item.addProperty("user_id", author);
        item.addProperty("nickname", user == null ? "" : user.get("nickname").getAsString());
        item.addProperty("level_n", user == null ? 0 : user.get("level").getAsInt());
        item.addProperty("role", 0);
        item.addProperty("title", post.get("title").getAsString());
        item.addProperty("intro", post.get("content").getAsString());
        item.addProperty("created_at", LocalDateTime.parse(post.get("created").getAsString().replace(' ', 'T')).toEpochSecond(ZoneOffset.UTC));
        item.addProperty("likeN", post.get("likes").getAsInt());
        item.addProperty("liked", reader != null && contains(post, "liked_by", reader.get("id").getAsInt()));
        item.addProperty("commentN", 0);
        item.addProperty("icon", call.picture("avatar", author));
        item.addProperty("is_vip", false);
        item.addProperty("status", 0);
        item.addProperty("lottery_status", 0);
        item.addProperty("follow_user", reader == null ? 0 : reader.get("id").getAsInt() == author ? -1
                : contains(reader, "follows", author) ? 1 : 0);
        JsonObject work = post.has("work_id") ? call.server.data.find("works", post.get("work_id").getAsInt()) : null;
        JsonArray specials = new JsonArray();
        if (work != null) {
            JsonObject special = new JsonObject();
            special.addProperty("name", work.get("title").getAsString());
            special.addProperty("click_url", String.format(call.server.data.object("types")
                    .getAsJsonObject(work.get("type").getAsString()).get("action").getAsString(), work.get("id").getAsInt()));
            specials.add(special);
        }
        item.add("specials", specials);
        item.add("images", new JsonArray());
        return item;
    }

    private static Object like(StubServer.Call call) {
        JsonObject reader = call.user();
        int id = call.intParam("id", 0);
        if (reader == null) {
            return StubServer.error(NOT_LOGGED_IN, "not logged in");
        }
        JsonObject post = call.server.data.find("posts", id);
        if (post == null || post.has("deleted")) {
            return StubServer.error(404, "no such post");
        }
        int userId = reader.get("id").getAsInt();
        if (!contains(post, "liked_by", userId)) {
            call.server.data.update("posts", id, p -> {
                add(p, "liked_by", userId);
                p.addProperty("likes", p.get("likes").getAsInt() + 1);
            });
        }
        return StubServer.ok(null);
    }

    private static Object follow(StubServer.Call call) {
        JsonObject reader = call.user();
        int userId = call.intParam("user_id", 0);
        if (reader == null) {
            return StubServer.error(NOT_LOGGED_IN, "not logged in");
        }
        if (call.server.data.find("users", userId) == null || userId == reader.get("id").getAsInt()) {
            return StubServer.error(400, "no such user to follow");
        }
        call.server.data.update("users", reader.get("id").getAsInt(), u -> {
            if (!contains(u, "follows", userId)) {
                add(u, "follows", userId);
            }
        });
        return StubServer.ok(null);
    }

    private static Object delete(StubServer.Call call) {
        JsonObject reader = call.user();
        JsonObject post = call.server.data.find("posts", call.intParam("id", 0));
        if (reader == null) {
            return StubServer.error(NOT_LOGGED_IN, "not logged in");
        }
        if (post == null || post.has("deleted") || post.get("user_id").getAsInt() != reader.get("id").getAsInt()) {
            return StubServer.error(403, "not your post");
        }
        call.server.data.update("posts", post.get("id").getAsInt(), p -> p.addProperty("deleted", true));
        return StubServer.ok(null);
    }

    private static boolean contains(JsonObject item, String list, int value) {
        if (item.has(list)) {
            for (JsonElement e : item.getAsJsonArray(list)) {
                if (e.getAsInt() == value) {
                    return true;
                }
            }
        }
        return false;
    }

    private static void add(JsonObject item, String list, int value) {
        if (!item.has(list)) {
            item.add(list, new JsonArray());
        }
        item.getAsJsonArray(list).add(value);
    }

    /** id and type name the reported item; reason is one of the four reasons, content the reader's words. */
    private static Object report(StubServer.Call call) {
        int reason = call.intParam("reason", 0);
        String content = call.param("content", "").trim();
        if (reason < 1 || reason > 4 || content.isEmpty()) {
            return StubServer.error(400, "a reason and a description are needed");
        }
        JsonObject user = call.user();
        JsonObject report = new JsonObject();
        report.addProperty("user_id", user == null ? 0 : user.get("id").getAsInt());
        report.addProperty("target_id", call.intParam("id", 0));
        report.addProperty("type", call.intParam("type", 0));
        report.addProperty("reason", reason);
        report.addProperty("content", content);
        call.server.data.add("reports", report);
        return StubServer.ok(null);
    }
}
