/*
 * Part of the app's servers' stand-in (StubServer): the community. A report of a post, comment,
 * user or review is kept in "reports" with who sent it (when signed in), what it is about and why.
 * Posts ("posts") are listed in the recommend feed (all posts, after a card of the circles: the
 * works posts are about), the comic-talk feed (posts about a comic or video), the follow list (the
 * posts of the users the reader follows, with how many came in since a time) or per user, newest
 * or most liked first, paged; a signed-in reader likes a post or takes the like back, follows users (kept in the
 * reader's "follows") and deletes only their own posts. Posts are also found by a word of their
 * title or body.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;

final class CommunityArea implements StubServer.Area {

    @Override
    public void register(StubServer server) {
        server.route("/api/forum/report", CommunityArea::report);
        server.route("/api/forum/getSpecialPosts", call -> posts(call, p -> followed(call, p)));
        server.route("/api/forum/getUserPosts", call -> posts(call, p -> p.get("user_id").getAsInt() == call.intParam("user_id", 0)));
        server.route("/api/forum/getPostList", CommunityArea::feed);
        server.route("/api/forum/getUnreadPosts", call -> StubServer.ok(unread(call)));
        server.route("/api/forum/like", CommunityArea::like);
        server.route("/api/forum/followUser", CommunityArea::follow);
        server.route("/api/forum/deletePost", CommunityArea::delete);
        server.route("/api/forum/searchPosts", CommunityArea::search);
    }

    static final int PAGE_SIZE = 20;
    private static final int NOT_LOGGED_IN = 401;

    /** A 0-based page of the posts that pass `filter`, newest first or, for tab "hot", most liked. */
    private static Object posts(StubServer.Call call, Predicate<JsonObject> filter) {
        JsonObject reader = call.user();
        JsonArray items = new JsonArray();
        for (JsonObject post : page(call, filter)) {
            JsonObject item = new JsonObject();
            item.addProperty("type", 1);
            item.add("post", post(call, post, reader));
            items.add(item);
        }
        return StubServer.ok(items);
    }

    private static List<JsonObject> page(StubServer.Call call, Predicate<JsonObject> filter) {
        List<JsonObject> posts = call.server.data.list("posts", p -> !p.has("deleted") && filter.test(p));
        posts.sort("hot".equals(call.param("tab", "new"))
                ? Comparator.comparingInt((JsonObject p) -> -p.get("likes").getAsInt())
                : Comparator.comparing((JsonObject p) -> p.get("created").getAsString()).reversed());
        return Catalogue.page(posts, call.intParam("page", 0), PAGE_SIZE);
    }

    /** A page of the posts whose title or body holds the word "text" (ignoring case), newest first, with how many there are. */
    private static Object search(StubServer.Call call) {
        String word = call.param("text", "").toLowerCase(java.util.Locale.ROOT);
        Predicate<JsonObject> found = p -> !word.isEmpty() && (p.get("title").getAsString().toLowerCase(java.util.Locale.ROOT).contains(word)
                || p.get("content").getAsString().toLowerCase(java.util.Locale.ROOT).contains(word));
        JsonObject reader = call.user();
        JsonArray items = new JsonArray();
        for (JsonObject post : page(call, found)) {
            items.add(post(call, post, reader));
        }
        java.util.Map<String, Object> answer = StubServer.ok(items);
        answer.put("count", call.server.data.list("posts", p -> !p.has("deleted") && found.test(p)).size());
        return answer;
    }

    /** Whether the post is by a user the signed-in reader follows. */
    private static boolean followed(StubServer.Call call, JsonObject post) {
        JsonObject reader = call.user();
        return reader != null && contains(reader, "follows", post.get("user_id").getAsInt());
    }

    private static long created(JsonObject post) {
        return LocalDateTime.parse(post.get("created").getAsString().replace(' ', 'T')).toEpochSecond(ZoneOffset.UTC);
    }

    /** How many posts of the followed users came in after "timestamp" (seconds). */
    private static JsonObject unread(StubServer.Call call) {
        long since = call.intParam("timestamp", 0);
        JsonObject data = new JsonObject();
        data.addProperty("count", call.server.data.list("posts", p -> !p.has("deleted") && followed(call, p) && created(p) > since).size());
        return data;
    }

    /** The work a post is about, or null. */
    private static JsonObject work(StubServer.Call call, JsonObject post) {
        return post.has("work_id") ? call.server.data.find("works", post.get("work_id").getAsInt()) : null;
    }

    private static String action(StubServer.Call call, JsonObject work) {
        return String.format(call.server.data.object("types").getAsJsonObject(work.get("type").getAsString())
                .get("action").getAsString(), work.get("id").getAsInt());
    }

    /** Feed type 1 (recommend): every post, its first page led by the circles; type 2: posts about a comic or a video. */
    private static Object feed(StubServer.Call call) {
        boolean recommend = call.intParam("type", 1) == 1;
        JsonArray cards = new JsonArray();
        if (recommend && call.intParam("page", 0) == 0) {
            JsonArray circles = new JsonArray();
            List<Integer> seen = new ArrayList<>();
            for (JsonObject post : call.server.data.list("posts", p -> !p.has("deleted"))) {
                JsonObject work = work(call, post);
                if (work != null && !seen.contains(work.get("id").getAsInt())) {
                    seen.add(work.get("id").getAsInt());
                    JsonObject circle = new JsonObject();
                    circle.addProperty("name", work.get("title").getAsString());
                    circle.addProperty("image_url", call.picture("cover", work.get("id").getAsInt()));
                    circle.addProperty("click_url", action(call, work));
                    circles.add(circle);
                }
            }
            JsonObject card = new JsonObject();
            card.addProperty("type", 2);
            card.addProperty("more_link", "truecolor.manga://category");
            card.add("circle", circles);
            cards.add(card);
        }
        for (JsonObject post : page(call, p -> recommend || work(call, p) != null && work(call, p).get("type").getAsInt() <= 2)) {
            int id = post.get("id").getAsInt();
            int author = post.get("user_id").getAsInt();
            JsonObject user = call.server.data.find("users", author);
            JsonObject work = work(call, post);
            JsonObject item = new JsonObject();
            item.addProperty("id", id);
            item.addProperty("user_id", author);
            item.addProperty("nickname", user == null ? "" : user.get("nickname").getAsString());
            item.addProperty("image_url", call.picture("post", id));
            item.addProperty("head_image_url", call.picture("avatar", author));
            item.addProperty("title", post.get("title").getAsString());
            item.addProperty("likeN", post.get("likes").getAsInt());
            item.addProperty("action_url", work == null ? null : action(call, work));
            JsonObject card = new JsonObject();
            card.addProperty("type", 1);
            card.add("post", item);
            cards.add(card);
        }
        return StubServer.ok(cards);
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
        item.addProperty("created_at", created(post));
        item.addProperty("likeN", post.get("likes").getAsInt());
        item.addProperty("liked", reader != null && contains(post, "liked_by", reader.get("id").getAsInt()));
        item.addProperty("commentN", 0);
        item.addProperty("icon", call.picture("avatar", author));
        item.addProperty("is_vip", false);
        item.addProperty("status", 0);
        item.addProperty("lottery_status", 0);
        item.addProperty("follow_user", reader == null ? 0 : reader.get("id").getAsInt() == author ? -1
                : contains(reader, "follows", author) ? 1 : 0);
        JsonObject work = work(call, post);
        JsonArray specials = new JsonArray();
        if (work != null) {
            JsonObject special = new JsonObject();
            special.addProperty("name", work.get("title").getAsString());
            special.addProperty("click_url", action(call, work));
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
        boolean liked = contains(post, "liked_by", userId);
        call.server.data.update("posts", id, p -> {
            JsonArray by = new JsonArray();
            for (JsonElement e : p.has("liked_by") ? p.getAsJsonArray("liked_by") : new JsonArray()) {
                if (e.getAsInt() != userId) {
                    by.add(e);
                }
            }
            if (!liked) {
                by.add(userId);
            }
            p.add("liked_by", by);
            p.addProperty("likes", p.get("likes").getAsInt() + (liked ? -1 : 1));
        });
        return StubServer.ok(liked ? "del" : "add");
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
