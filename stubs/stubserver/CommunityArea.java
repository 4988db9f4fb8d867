/*
 * Part of the app's servers' stand-in (StubServer): the community. A report of a post, comment,
 * user or review is kept in "reports" with who sent it (when signed in), what it is about and why.
 */
package stubserver;

import com.google.gson.JsonObject;

final class CommunityArea implements StubServer.Area {

    @Override
    public void register(StubServer server) {
        server.route("/api/forum/report", CommunityArea::report);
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
