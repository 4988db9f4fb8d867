/*
 * Part of the app's servers' stand-in (StubServer): reviews of a work (EvaluationApi). Reviews live
 * in the list "reviews" with 1 to 5 "stars"; the app speaks of scores from 0 to 100 (a star is 20).
 * A reader has one review per work: sending again changes it. Likes are kept per reader.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

final class EvaluationArea implements StubServer.Area {
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    @Override
    public void register(StubServer server) {
        server.route("/api/evaluation/getList", EvaluationArea::list);
        server.route("/api/evaluation/like", EvaluationArea::like);
        server.route("/api/evaluation/getEvaluation", EvaluationArea::own);
        server.route("/api/evaluation/send", EvaluationArea::send);
    }

    /** One page (0-based) of a work's reviews, "hot" (most liked) or "new" first, with the work's score on top. */
    private static Object list(StubServer.Call call) {
        int workId = call.intParam("cartoon_id", 0);
        JsonObject work = call.server.data.find("works", workId);
        if (work == null) {
            return StubServer.error(404, "no such work");
        }
        JsonObject reader = call.user();
        List<JsonObject> reviews = call.server.data.list("reviews", r -> r.get("work_id").getAsInt() == workId);
        reviews.sort("new".equals(call.param("order", "hot"))
                ? Comparator.comparing((JsonObject r) -> r.get("created").getAsString()).reversed()
                : Comparator.comparingInt((JsonObject r) -> -r.get("likes").getAsInt()));
        JsonArray items = new JsonArray();
        for (JsonObject r : Catalogue.page(reviews, call.intParam("page", 0), CommentArea.PAGE_SIZE)) {
            JsonObject author = call.server.data.find("users", r.get("user_id").getAsInt());
            JsonObject item = new JsonObject();
            item.addProperty("id", r.get("id").getAsInt());
            item.addProperty("score", r.get("stars").getAsInt() * 20);
            item.addProperty("content", r.get("content").getAsString());
            item.addProperty("like_count", r.get("likes").getAsInt());
            item.addProperty("is_like", reader != null && liked(r, reader) ? 1 : 0);
            item.addProperty("user_id", r.get("user_id").getAsInt());
            item.addProperty("nickname", author == null ? "" : author.get("nickname").getAsString());
            item.addProperty("image_url", call.picture("avatar", r.get("user_id").getAsInt()));
            item.addProperty("level", author == null || !author.has("level") ? 1 : author.get("level").getAsInt());
            item.addProperty("created_at", CommentArea.seconds(r));
            items.add(item);
        }
        JsonObject data = new JsonObject();
        data.add("list", items);
        data.add("top_info", top(call, work, reader));
        return StubServer.ok(data);
    }

    private static JsonObject top(StubServer.Call call, JsonObject work, JsonObject reader) {
        int workId = work.get("id").getAsInt();
        List<JsonObject> all = call.server.data.list("reviews", r -> r.get("work_id").getAsInt() == workId);
        int stars = 0;
        for (JsonObject r : all) {
            stars += r.get("stars").getAsInt();
        }
        JsonObject info = new JsonObject();
        info.addProperty("score", all.isEmpty() ? 0 : stars * 20 / all.size());
        info.addProperty("score_label", all.isEmpty() ? "-" : String.format(Locale.ROOT, "%.1f", stars * 2.0 / all.size()));
        info.addProperty("extra_label", all.size() + (all.size() == 1 ? " review" : " reviews"));
        info.addProperty("scored", !all.isEmpty());
        JsonObject top = new JsonObject();
        top.addProperty("title", work.get("title").getAsString());
        top.addProperty("image_url", call.picture("cover", workId));
        top.addProperty("scored", reader != null && own(call, workId, reader) != null);
        top.add("evaluation_info", info);
        return top;
    }

    private static Object like(StubServer.Call call) {
        JsonObject reader = call.user();
        if (reader == null) {
            return StubServer.error(AccountArea.NOT_LOGGED_IN, "not logged in");
        }
        int id = call.intParam("id", 0);
        JsonObject review = call.server.data.find("reviews", id);
        if (review == null) {
            return StubServer.error(404, "no such review");
        }
        if (liked(review, reader)) {
            return StubServer.error(409, "already liked");
        }
        call.server.data.update("reviews", id, r -> {
            if (!r.has("liked_by")) {
                r.add("liked_by", new JsonArray());
            }
            r.getAsJsonArray("liked_by").add(reader.get("id").getAsInt());
            r.addProperty("likes", r.get("likes").getAsInt() + 1);
        });
        return StubServer.ok(null);
    }

    /** The reader's own review of the work, to edit it. */
    private static Object own(StubServer.Call call) {
        JsonObject reader = call.user();
        if (reader == null) {
            return StubServer.error(AccountArea.NOT_LOGGED_IN, "not logged in");
        }
        JsonObject review = own(call, call.intParam("cartoon_id", 0), reader);
        JsonObject data = new JsonObject();
        if (review != null) {
            data.addProperty("score", review.get("stars").getAsInt() * 20);
            data.addProperty("content", review.get("content").getAsString());
        }
        return StubServer.ok(data);
    }

    /** Writes or changes the reader's review: a score of 1 to 100 (rounded to whole stars) and a text. */
    private static Object send(StubServer.Call call) {
        JsonObject reader = call.user();
        if (reader == null) {
            return StubServer.error(AccountArea.NOT_LOGGED_IN, "not logged in");
        }
        int workId = call.intParam("cartoon_id", 0);
        int score = call.intParam("score", 0);
        String content = call.param("content", "").trim();
        if (call.server.data.find("works", workId) == null || score <= 0 || score > 100 || content.isEmpty()) {
            return StubServer.error(400, "a work, a score and a text are needed");
        }
        int stars = Math.max(1, Math.round(score / 20f));
        String now = LocalDateTime.now(ZoneOffset.UTC).format(TIME);
        JsonObject existing = own(call, workId, reader);
        if (existing != null) {
            call.server.data.update("reviews", existing.get("id").getAsInt(), r -> {
                r.addProperty("stars", stars);
                r.addProperty("content", content);
                r.addProperty("created", now);
            });
        } else {
            JsonObject review = new JsonObject();
            review.addProperty("work_id", workId);
            review.addProperty("user_id", reader.get("id").getAsInt());
            review.addProperty("stars", stars);
            review.addProperty("content", content);
            review.addProperty("likes", 0);
            review.addProperty("created", now);
            call.server.data.add("reviews", review);
        }
        return StubServer.ok(null);
    }

    private static JsonObject own(StubServer.Call call, int workId, JsonObject reader) {
        int readerId = reader.get("id").getAsInt();
        List<JsonObject> found = call.server.data.list("reviews",
                r -> r.get("work_id").getAsInt() == workId && r.get("user_id").getAsInt() == readerId);
        return found.isEmpty() ? null : found.get(0);
    }

    private static boolean liked(JsonObject review, JsonObject reader) {
        if (review.has("liked_by")) {
            for (JsonElement e : review.getAsJsonArray("liked_by")) {
                if (e.getAsInt() == reader.get("id").getAsInt()) {
                    return true;
                }
            }
        }
        return false;
    }
}
