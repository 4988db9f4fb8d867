/*
 * Part of the app's servers' stand-in (StubServer): what the start path asks of the message
 * service. System notices newer than the last one the app has (ReadingApi.fetchNotice) and the
 * replies to the reader's feedback newer than a given one (FeedBackApi.requestFeedBack).
 */
package stubserver;

import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.Comparator;
import java.util.List;

final class NoticeArea implements StubServer.Area {
    @Override
    public void register(StubServer server) {
        server.route("/api/notice/getNotice", NoticeArea::notices);
        server.route("/api/feedback/getFeedback", NoticeArea::feedback);
    }

    private static Object notices(StubServer.Call call) {
        int after = call.intParam("notice_id", 0);
        List<JsonObject> notices = call.server.data.list("messages",
                m -> m.get("kind").getAsString().equals("system") && m.get("id").getAsInt() > after);
        notices.sort(Comparator.comparingInt((JsonObject m) -> m.get("id").getAsInt()).reversed());
        for (JsonObject notice : notices) {
            notice.addProperty("create_time", seconds(notice.get("created").getAsString()));
            notice.addProperty("is_new", 1);
            notice.addProperty("language", call.param("_lang", "en_us"));
        }
        return StubServer.ok(notices);
    }

    /** Replies to the feedback of the token's user, or of the device (_udid) without one, after the given id. */
    private static Object feedback(StubServer.Call call) {
        int after = call.intParam("id", 0);
        JsonObject user = call.user();
        String udid = call.param("_udid", "");
        List<JsonObject> replies = call.server.data.list("feedbacks", f -> f.get("id").getAsInt() > after
                && (user != null ? f.get("user_id").getAsInt() == user.get("id").getAsInt() : f.get("udid").getAsString().equals(udid)));
        for (JsonObject reply : replies) {
            reply.addProperty("created_at", seconds(reply.get("created").getAsString()));
        }
        return StubServer.ok(replies);
    }

    /** "2026-12-01 00:00:00" (UTC) as seconds since the epoch. */
    static long seconds(String time) {
        return LocalDateTime.parse(time.replace(' ', 'T')).toEpochSecond(ZoneOffset.UTC);
    }
}
