/*
 * Part of the app's servers' stand-in (StubServer): one user's public page (the person centre).
 * Their profile as the reader sees it (follows and fans counted from every user's "follows",
 * whether the reader follows or blocks them); following and unfollowing; the users someone follows
 * or who follow them, a page at a time; their posts as dated trends; the works they read (their
 * synced histories) by type and most recent first; their medals; the reader's blacklist and unblocking;
 * the level page (the reader's level against the catalogue's level steps, and its explanations).
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class PersonArea implements StubServer.Area {
    private static final int PAGE_SIZE = 20;

    @Override
    public void register(StubServer server) {
        server.route("/api/user/profile", PersonArea::profile);
        server.route("/api/user/follow", PersonArea::follow);
        server.route("/api/user/followUsers", call -> users(call, call.intParam("type", 0) == 1));
        server.route("/api/user/userFans", call -> users(call, true));
        server.route("/api/feeds/getFeedsByUser", PersonArea::trends);
        server.route("/api/dormenix/historiesByUser", PersonArea::recently);
        server.route("/api/users/seen", PersonArea::seen);
        server.route("/api/users/seenByType", PersonArea::seenByType);
        server.route("/api/users/medals", call -> StubServer.ok(new ArrayList<>()));
        server.route("/api/user/userBlacklist", PersonArea::blacklist);
        server.route("/api/user/explanations", PersonArea::explanations);
        server.route("/api/forum/delBlackList", PersonArea::unblock);
    }

    /** The level page: the reader's level, the level steps, how far the next one is, and the explanations by tab. */
    private static Object explanations(StubServer.Call call) {
        JsonObject user = call.user();
        int level = user != null && user.has("level") ? user.get("level").getAsInt() : 0;
        List<JsonObject> levels = call.server.data.list("user_levels", l -> true);
        JsonObject next = levels.stream().filter(l -> l.get("level").getAsInt() > level).findFirst().orElse(null);
        JsonObject data = new JsonObject();
        data.addProperty("current_level", level);
        data.addProperty("msg", next == null ? "You reached the top level"
                : (next.get("level").getAsInt() - level) + " levels to " + next.get("name").getAsString());
        JsonArray steps = new JsonArray();
        levels.forEach(steps::add);
        data.add("levels", steps);
        JsonArray text = new JsonArray();
        call.server.data.list("level_explanations", l -> true).forEach(text::add);
        data.add("text", text);
        return StubServer.ok(data);
    }

    private static Object profile(StubServer.Call call) {
        JsonObject user = call.server.data.find("users", call.intParam("user_id", 0));
        if (user == null) {
            return StubServer.error(404, "no such user");
        }
        int id = user.get("id").getAsInt();
        Map<String, Object> info = summary(call, user);
        info.put("bg_image", "");
        info.put("follows", follows(user).size());
        info.put("fans", fans(call, id).size());
        info.put("sex", user.has("gender") ? user.get("gender").getAsInt() : -1);
        info.put("medals", new ArrayList<>());
        JsonObject reader = call.user();
        boolean blocked = reader != null && !call.server.data.list("blacklists",
                e -> e.get("user_id").getAsInt() == reader.get("id").getAsInt() && e.get("blocked").getAsInt() == id).isEmpty();
        info.put("is_black", blocked);
        return StubServer.ok(info);
    }

    /** type 1 follows user_id for the reader, -1 stops following. */
    private static Object follow(StubServer.Call call) {
        JsonObject reader = call.user();
        int userId = call.intParam("user_id", 0);
        if (reader == null) {
            return StubServer.error(AccountArea.NOT_LOGGED_IN, "not logged in");
        }
        if (call.server.data.find("users", userId) == null || userId == reader.get("id").getAsInt()) {
            return StubServer.error(400, "no such user to follow");
        }
        boolean add = call.intParam("type", 1) == 1;
        call.server.data.update("users", reader.get("id").getAsInt(), u -> {
            JsonArray ids = new JsonArray();
            for (int followed : follows(u)) {
                if (followed != userId) {
                    ids.add(followed);
                }
            }
            if (add) {
                ids.add(userId);
            }
            u.add("follows", ids);
        });
        return StubServer.ok(null);
    }

    /** A page of the users the signed-in reader blocked, latest first. */
    private static Object blacklist(StubServer.Call call) {
        JsonObject reader = call.user();
        if (reader == null) {
            return StubServer.error(AccountArea.NOT_LOGGED_IN, "not logged in");
        }
        List<JsonObject> entries = call.server.data.list("blacklists", e -> e.get("user_id").getAsInt() == reader.get("id").getAsInt());
        entries.sort((a, b) -> b.get("id").getAsInt() - a.get("id").getAsInt());
        List<Object> page = new ArrayList<>();
        int from = call.intParam("page", 0) * PAGE_SIZE;
        for (int i = from; i < Math.min(entries.size(), from + PAGE_SIZE); i++) {
            JsonObject blocked = call.server.data.find("users", entries.get(i).get("blocked").getAsInt());
            if (blocked != null) {
                page.add(summary(call, blocked));
            }
        }
        return StubServer.ok(page);
    }

    /** The reader sees user_id's comments and posts again. */
    private static Object unblock(StubServer.Call call) {
        JsonObject reader = call.user();
        if (reader == null) {
            return StubServer.error(AccountArea.NOT_LOGGED_IN, "not logged in");
        }
        int userId = call.intParam("user_id", 0);
        call.server.data.remove("blacklists", e -> e.get("user_id").getAsInt() == reader.get("id").getAsInt()
                && e.get("blocked").getAsInt() == userId);
        return StubServer.ok(null);
    }

    /** A page of the users user_id follows, or of its fans, each with whether the reader follows them. */
    private static Object users(StubServer.Call call, boolean fans) {
        JsonObject user = call.server.data.find("users", call.intParam("user_id", 0));
        if (user == null) {
            return StubServer.error(404, "no such user");
        }
        List<Integer> ids = fans ? fans(call, user.get("id").getAsInt()) : follows(user);
        List<Object> page = new ArrayList<>();
        int from = call.intParam("page", 0) * PAGE_SIZE;
        for (int i = from; i < Math.min(ids.size(), from + PAGE_SIZE); i++) {
            JsonObject other = call.server.data.find("users", ids.get(i));
            if (other != null) {
                page.add(summary(call, other));
            }
        }
        return StubServer.ok(page);
    }

    /** The user's posts, newest first, a page at a time; the first page also names the works they wrote about. */
    private static Object trends(StubServer.Call call) {
        int userId = call.intParam("user_id", 0);
        List<JsonObject> posts = call.server.data.list("posts", p -> !p.has("deleted") && p.get("user_id").getAsInt() == userId);
        posts.sort((a, b) -> b.get("created").getAsString().compareTo(a.get("created").getAsString()));
        int page = call.intParam("page", 0);
        List<Object> trends = new ArrayList<>();
        int from = page * PAGE_SIZE;
        for (int i = from; i < Math.min(posts.size(), from + PAGE_SIZE); i++) {
            JsonObject post = posts.get(i);
            Map<String, Object> trend = new HashMap<>();
            trend.put("index", i);
            trend.put("text", post.get("title").getAsString());
            trend.put("time", java.time.LocalDateTime.parse(post.get("created").getAsString().replace(' ', 'T'))
                    .toEpochSecond(java.time.ZoneOffset.UTC));
            trend.put("action_url", "truecolor.manga://post/" + post.get("id").getAsInt());
            trends.add(trend);
        }
        Map<String, Object> data = new HashMap<>();
        data.put("list", trends);
        if (page == 0) {
            List<Object> tags = new ArrayList<>();
            for (JsonObject post : posts) {
                JsonObject work = post.has("work_id") ? call.server.data.find("works", post.get("work_id").getAsInt()) : null;
                if (work != null) {
                    Map<String, Object> tag = new HashMap<>();
                    tag.put("title", work.get("title").getAsString());
                    tag.put("action_url", "truecolor.manga://cartoons/" + work.get("id").getAsInt());
                    tags.add(tag);
                }
            }
            data.put("tags", tags);
        }
        return StubServer.ok(data);
    }

    /** The works of the user's synced histories, most recently read first. */
    private static List<JsonObject> read(StubServer.Call call, int userId) {
        List<JsonObject> works = new ArrayList<>();
        List<JsonObject> histories = call.server.data.list("histories",
                h -> h.get("owner").getAsString().equals("user:" + userId) && !h.has("removed"));
        histories.sort((a, b) -> Long.compare(time(b), time(a)));
        for (JsonObject h : histories) {
            JsonObject work = call.server.data.find("works", h.get("cartoon_id").getAsInt());
            if (work != null && !works.contains(work)) {
                works.add(work);
            }
        }
        return works;
    }

    private static Object recently(StubServer.Call call) {
        List<Object> items = new ArrayList<>();
        for (JsonObject work : read(call, call.intParam("user_id", 0))) {
            Map<String, Object> item = new HashMap<>();
            item.put("id", work.get("id").getAsInt());
            item.put("title", work.get("title").getAsString());
            item.put("type", work.get("type").getAsInt());
            item.put("image_url", call.picture("cover", work.get("id").getAsInt()));
            item.put("author", work.get("author").getAsString());
            item.put("episode_count", work.has("episodes") ? work.getAsJsonArray("episodes").size() : 0);
            item.put("tag_names", work.get("tags"));
            items.add(item);
        }
        return StubServer.ok(items);
    }

    /** The works read, grouped by type: how many, and the covers of the latest. */
    private static Object seen(StubServer.Call call) {
        Map<Integer, List<Object>> byType = new LinkedHashMap<>();
        for (JsonObject work : read(call, call.intParam("user_id", 0))) {
            Map<String, Object> cartoon = new HashMap<>();
            cartoon.put("id", work.get("id").getAsInt());
            cartoon.put("title", work.get("title").getAsString());
            cartoon.put("type", work.get("type").getAsInt());
            cartoon.put("img_url", call.picture("cover", work.get("id").getAsInt()));
            byType.computeIfAbsent(work.get("type").getAsInt(), t -> new ArrayList<>()).add(cartoon);
        }
        List<Object> groups = new ArrayList<>();
        for (Map.Entry<Integer, List<Object>> e : byType.entrySet()) {
            Map<String, Object> group = new HashMap<>();
            group.put("type", e.getKey());
            group.put("count", e.getValue().size());
            group.put("list", e.getValue());
            groups.add(group);
        }
        return StubServer.ok(groups);
    }

    /** The works of one type (cartoon_type) the user read, most recent first, a page at a time (page 0 first). */
    private static Object seenByType(StubServer.Call call) {
        int type = call.intParam("cartoon_type", 0);
        List<JsonObject> works = read(call, call.intParam("user_id", 0));
        works.removeIf(work -> work.get("type").getAsInt() != type);
        List<Object> items = new ArrayList<>();
        for (JsonObject work : Catalogue.page(works, call.intParam("page", 0), PAGE_SIZE)) {
            Map<String, Object> item = new HashMap<>();
            item.put("id", work.get("id").getAsInt());
            item.put("title", work.get("title").getAsString());
            item.put("type", type);
            item.put("img_url", call.picture("cover", work.get("id").getAsInt()));
            items.add(item);
        }
        return StubServer.ok(items);
    }

    /** What a list shows of a user: name, picture, level, intro, and whether the reader follows them. */
    private static Map<String, Object> summary(StubServer.Call call, JsonObject user) {
        int id = user.get("id").getAsInt();
        Map<String, Object> item = new HashMap<>();
        item.put("id", id);
        item.put("nickname", user.get("nickname").getAsString());
        item.put("image", call.picture("avatar", id));
        item.put("level", user.has("level") ? user.get("level").getAsInt() : 0);
        item.put("intro", user.has("intro") ? user.get("intro").getAsString() : "");
        JsonObject reader = call.user();
        item.put("is_followed", reader != null && follows(reader).contains(id));
        return item;
    }

    private static List<Integer> follows(JsonObject user) {
        List<Integer> ids = new ArrayList<>();
        if (user.has("follows")) {
            for (JsonElement e : user.getAsJsonArray("follows")) {
                ids.add(e.getAsInt());
            }
        }
        return ids;
    }

    private static List<Integer> fans(StubServer.Call call, int id) {
        List<Integer> ids = new ArrayList<>();
        for (JsonObject u : call.server.data.list("users", u -> follows(u).contains(id))) {
            ids.add(u.get("id").getAsInt());
        }
        return ids;
    }

    private static long time(JsonObject record) {
        return record.has("operating_time") ? record.get("operating_time").getAsLong() : 0;
    }
}
