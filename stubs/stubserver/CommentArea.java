/*
 * Part of the app's servers' stand-in (StubServer): comments on works, episodes and related items
 * (CommentApiService, ForumApiService, CommentActions). Comments live in the list "comments"; a
 * comment with a reply_to is a reply and is shown under the comment it answers. Likes are kept per
 * reader ("liked_by"), a reader's blocked users in "blacklists"; writing needs the reader's token.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

final class CommentArea implements StubServer.Area {
    static final int PAGE_SIZE = 20;
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    @Override
    public void register(StubServer server) {
        server.route("/api/comment/getComments", CommentArea::comments);
        server.route("/api/detail/getComments2", call -> comments(call, "id"));
        server.route("/api/comment/like", CommentArea::like);
        server.route("/api/comment/deleteComment", CommentArea::delete);
        server.route("/api/detail/sendComment", CommentArea::send);
        server.route("/api/forum/addBlackList", CommentArea::block);
        server.route("/api/comment/getCommentReply", CommentArea::thread);
        server.route("/api/comment/replyToComment", CommentArea::reply);
    }

    /** One page (0-based) of the top-level comments on an episode, a related item or a work, "hot" or "new" first. */
    private static Object comments(StubServer.Call call) {
        return comments(call, call.params.containsKey("episode_id") ? "episode_id"
                : call.params.containsKey("related_id") ? "related_id" : "cartoon_id");
    }

    /** A page of the comments whose key (episode_id, related_id, or cartoon_id / id for a work) matches, with their total. */
    private static Object comments(StubServer.Call call, String key) {
        int id = call.intParam(key, -1);
        String field = key.equals("cartoon_id") || key.equals("id") ? "work_id" : key;
        JsonObject reader = call.user();
        List<Integer> blocked = blocked(call, reader);
        List<JsonObject> all = call.server.data.list("comments", c -> !c.has("deleted")
                && !blocked.contains(c.get("user_id").getAsInt()));
        List<JsonObject> top = new ArrayList<>();
        for (JsonObject c : all) {
            if (c.get("reply_to").getAsInt() == 0 && c.has(field) && c.get(field).getAsInt() == id) {
                top.add(c);
            }
        }
        top.sort("new".equals(call.param("order", "hot"))
                ? Comparator.comparing((JsonObject c) -> c.get("created").getAsString()).reversed()
                : Comparator.comparingInt((JsonObject c) -> -c.get("likes").getAsInt()));
        int page = call.intParam("page", 0);
        JsonArray items = new JsonArray();
        for (JsonObject c : Catalogue.page(top, page, PAGE_SIZE)) {
            items.add(item(call, c, all, reader));
        }
        Map<String, Object> reply = StubServer.ok(items);
        reply.put("current_page", page);
        reply.put("total", top.size());
        return reply;
    }

    private static JsonObject item(StubServer.Call call, JsonObject c, List<JsonObject> all, JsonObject reader) {
        JsonObject author = call.server.data.find("users", c.get("user_id").getAsInt());
        JsonObject item = new JsonObject();
        item.addProperty("id", String.valueOf(c.get("id").getAsInt()));
        item.addProperty("content", c.get("content").getAsString());
        item.addProperty("created_at", seconds(c));
        item.addProperty("user_id", c.get("user_id").getAsInt());
        item.addProperty("nickname", author == null ? "" : author.get("nickname").getAsString());
        item.addProperty("level", level(author));
        item.addProperty("image_url", call.picture("avatar", c.get("user_id").getAsInt()));
        item.addProperty("like_count", c.get("likes").getAsInt());
        item.addProperty("is_like", reader != null && likedBy(c).contains(reader.get("id").getAsInt()) ? 1 : 0);
        item.addProperty("type", 0);
        JsonObject episode = episode(call, c);
        if (episode != null) {
            item.addProperty("episode_name", episode.get("title").getAsString());
        }
        JsonArray replies = new JsonArray();
        for (JsonObject r : all) {
            if (r.get("reply_to").getAsInt() == c.get("id").getAsInt()) {
                JsonObject replier = call.server.data.find("users", r.get("user_id").getAsInt());
                JsonObject reply = new JsonObject();
                reply.addProperty("content", r.get("content").getAsString());
                reply.addProperty("created_at", seconds(r));
                reply.addProperty("user_id", r.get("user_id").getAsInt());
                reply.addProperty("nickname", replier == null ? "" : replier.get("nickname").getAsString());
                replies.add(reply);
            }
        }
        item.addProperty("comment_count", replies.size());
        item.add("reply_data", replies);
        return item;
    }

    /**
     * One page (0-based) of a comment's thread: the comment itself (type 1) heads page 0, then its
     * replies (type 2) oldest first; a reply's own answers are listed under it in reply_data.
     */
    private static Object thread(StubServer.Call call) {
        JsonObject comment = call.server.data.find("comments", call.intParam("comment_id", 0));
        if (comment == null || comment.has("deleted")) {
            return StubServer.error(404, "no such comment");
        }
        JsonObject reader = call.user();
        List<Integer> blocked = blocked(call, reader);
        int id = comment.get("id").getAsInt();
        List<JsonObject> answers = call.server.data.list("comments", c -> !c.has("deleted")
                && c.get("reply_to").getAsInt() == id && !blocked.contains(c.get("user_id").getAsInt()));
        answers.sort(Comparator.comparing((JsonObject c) -> c.get("created").getAsString()));
        List<JsonObject> rows = new ArrayList<>();
        rows.add(comment);
        for (JsonObject c : answers) {
            if (!c.has("answer_to")) {
                rows.add(c);
            }
        }
        int page = call.intParam("page", 0);
        JsonArray items = new JsonArray();
        for (JsonObject c : Catalogue.page(rows, page, PAGE_SIZE)) {
            JsonObject row = threadRow(call, c, reader);
            row.addProperty("type", c == comment ? 1 : 2);
            row.addProperty("reply_count", c == comment ? rows.size() - 1 : 0);
            JsonArray under = new JsonArray();
            for (JsonObject a : answers) {
                if (a.has("answer_to") && a.get("answer_to").getAsInt() == c.get("id").getAsInt()) {
                    JsonObject answer = threadRow(call, a, reader);
                    answer.addProperty("be_reply_nickname", nickname(call, c.get("user_id").getAsInt()));
                    under.add(answer);
                }
            }
            row.add("reply_data", under);
            items.add(row);
        }
        Map<String, Object> reply = StubServer.ok(items);
        reply.put("current_page", page);
        return reply;
    }

    private static JsonObject threadRow(StubServer.Call call, JsonObject c, JsonObject reader) {
        JsonObject row = new JsonObject();
        row.addProperty("id", c.get("id").getAsInt());
        row.addProperty("user_id", c.get("user_id").getAsInt());
        row.addProperty("nickname", nickname(call, c.get("user_id").getAsInt()));
        row.addProperty("level", level(call.server.data.find("users", c.get("user_id").getAsInt())));
        row.addProperty("image_url", call.picture("avatar", c.get("user_id").getAsInt()));
        row.addProperty("content", c.get("content").getAsString());
        row.addProperty("created_at", seconds(c));
        row.addProperty("like_count", c.get("likes").getAsInt());
        row.addProperty("is_like", reader != null && likedBy(c).contains(reader.get("id").getAsInt()) ? 1 : 0);
        return row;
    }

    /** A writer's level (1 for a writer without one). */
    private static int level(JsonObject author) {
        return author == null || !author.has("level") ? 1 : author.get("level").getAsInt();
    }

    private static String nickname(StubServer.Call call, int userId) {
        JsonObject user = call.server.data.find("users", userId);
        return user == null ? "" : user.get("nickname").getAsString();
    }

    /** The reader's reply to a comment (comment_id) or to a reply in its thread (reply_id). */
    private static Object reply(StubServer.Call call) {
        JsonObject reader = call.user();
        if (reader == null) {
            return StubServer.error(AccountArea.NOT_LOGGED_IN, "not logged in");
        }
        String content = call.param("content", "").trim();
        if (content.isEmpty()) {
            return StubServer.error(400, "empty comment");
        }
        int replyId = call.intParam("reply_id", 0);
        JsonObject target = call.server.data.find("comments", replyId > 0 ? replyId : call.intParam("comment_id", 0));
        if (target == null || target.has("deleted")) {
            return StubServer.error(404, "no such comment");
        }
        JsonObject answer = new JsonObject();
        for (String key : new String[]{"work_id", "episode_id", "related_id"}) {
            if (target.has(key)) {
                answer.add(key, target.get(key));
            }
        }
        answer.addProperty("user_id", reader.get("id").getAsInt());
        answer.addProperty("content", content);
        answer.addProperty("likes", 0);
        answer.addProperty("created", LocalDateTime.now(ZoneOffset.UTC).format(TIME));
        if (replyId > 0) {
            answer.addProperty("reply_to", target.get("reply_to").getAsInt());
            answer.addProperty("answer_to", replyId);
        } else {
            answer.addProperty("reply_to", target.get("id").getAsInt());
        }
        call.server.data.add("comments", answer);
        return StubServer.ok(null);
    }

    /** Likes a comment (type 1, comment_id) or a reply (type 2, reply_id) once per reader. */
    private static Object like(StubServer.Call call) {
        JsonObject reader = call.user();
        if (reader == null) {
            return StubServer.error(AccountArea.NOT_LOGGED_IN, "not logged in");
        }
        int id = call.intParam(call.intParam("type", 1) == 2 ? "reply_id" : "comment_id", 0);
        JsonObject comment = call.server.data.find("comments", id);
        if (comment == null || comment.has("deleted")) {
            return StubServer.error(404, "no such comment");
        }
        int readerId = reader.get("id").getAsInt();
        if (likedBy(comment).contains(readerId)) {
            return StubServer.error(409, "already liked");
        }
        call.server.data.update("comments", id, c -> {
            if (!c.has("liked_by")) {
                c.add("liked_by", new JsonArray());
            }
            c.getAsJsonArray("liked_by").add(readerId);
            c.addProperty("likes", c.get("likes").getAsInt() + 1);
        });
        return StubServer.ok(String.valueOf(comment.get("likes").getAsInt() + 1));
    }

    /** Deletes one of the reader's own comments. */
    private static Object delete(StubServer.Call call) {
        JsonObject reader = call.user();
        if (reader == null) {
            return StubServer.error(AccountArea.NOT_LOGGED_IN, "not logged in");
        }
        int id = call.intParam("id", 0);
        JsonObject comment = call.server.data.find("comments", id);
        if (comment == null || comment.has("deleted")) {
            return StubServer.error(404, "no such comment");
        }
        if (comment.get("user_id").getAsInt() != reader.get("id").getAsInt()) {
            return StubServer.error(403, "not your comment");
        }
        call.server.data.update("comments", id, c -> c.addProperty("deleted", true));
        return StubServer.ok(String.valueOf(id));
    }

    /** A new top-level comment by the reader on a related item "related_id", or on work "id", episode "episode_id" (0 for the work itself). */
    private static Object send(StubServer.Call call) {
        JsonObject reader = call.user();
        if (reader == null) {
            return StubServer.error(AccountArea.NOT_LOGGED_IN, "not logged in");
        }
        String content = call.param("content", "").trim();
        if (content.isEmpty()) {
            return StubServer.error(400, "empty comment");
        }
        JsonObject comment = new JsonObject();
        if (call.params.containsKey("related_id")) {
            comment.addProperty("related_id", call.intParam("related_id", 0));
        } else {
            comment.addProperty("work_id", call.intParam("id", 0));
            comment.addProperty("episode_id", call.intParam("episode_id", 0));
        }
        comment.addProperty("user_id", reader.get("id").getAsInt());
        comment.addProperty("content", content);
        comment.addProperty("likes", 0);
        comment.addProperty("created", LocalDateTime.now(ZoneOffset.UTC).format(TIME));
        comment.addProperty("reply_to", 0);
        call.server.data.add("comments", comment);
        return StubServer.ok(null);
    }

    /** The reader stops seeing the comments of user_id. */
    private static Object block(StubServer.Call call) {
        JsonObject reader = call.user();
        if (reader == null) {
            return StubServer.error(AccountArea.NOT_LOGGED_IN, "not logged in");
        }
        int blockedId = call.intParam("user_id", 0);
        if (blockedId <= 0 || blockedId == reader.get("id").getAsInt()) {
            return StubServer.error(400, "no such user to block");
        }
        if (!blocked(call, reader).contains(blockedId)) {
            JsonObject entry = new JsonObject();
            entry.addProperty("user_id", reader.get("id").getAsInt());
            entry.addProperty("blocked", blockedId);
            call.server.data.add("blacklists", entry);
        }
        return StubServer.ok(null);
    }

    private static List<Integer> blocked(StubServer.Call call, JsonObject reader) {
        List<Integer> ids = new ArrayList<>();
        if (reader != null) {
            int readerId = reader.get("id").getAsInt();
            for (JsonObject e : call.server.data.list("blacklists", e -> e.get("user_id").getAsInt() == readerId)) {
                ids.add(e.get("blocked").getAsInt());
            }
        }
        return ids;
    }

    private static List<Integer> likedBy(JsonObject comment) {
        List<Integer> ids = new ArrayList<>();
        if (comment.has("liked_by")) {
            for (JsonElement e : comment.getAsJsonArray("liked_by")) {
                ids.add(e.getAsInt());
            }
        }
        return ids;
    }

    private static JsonObject episode(StubServer.Call call, JsonObject comment) {
        JsonObject work = comment.has("work_id") ? call.server.data.find("works", comment.get("work_id").getAsInt()) : null;
        if (work != null && work.has("episodes") && comment.has("episode_id")) {
            for (JsonElement e : work.getAsJsonArray("episodes")) {
                if (e.getAsJsonObject().get("id").getAsInt() == comment.get("episode_id").getAsInt()) {
                    return e.getAsJsonObject();
                }
            }
        }
        return null;
    }

    static long seconds(JsonObject item) {
        return LocalDateTime.parse(item.get("created").getAsString(), TIME).toEpochSecond(ZoneOffset.UTC);
    }
}
