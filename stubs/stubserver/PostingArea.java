/*
 * Part of the app's servers' stand-in (StubServer): writing a community post. A signed-in reader
 * uploads the post's pictures (kept in "uploads" and served back under /upload/<id>), finds the
 * works to label it with by a word of their title, chooses among the forums ("forms") and sends
 * the post, which is kept in "posts" (about the first labelled work); the answer links to the
 * community, where the post is listed with the others.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Base64;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class PostingArea implements StubServer.Area {
    private static final Pattern LABEL_ID = Pattern.compile(":id\\[(\\d+)]");

    @Override
    public void register(StubServer server) {
        server.route("/api/forum/uploadImage", PostingArea::uploadImage);
        server.route("/upload/", PostingArea::uploaded);
        server.route("/api/forum/getForms", call -> StubServer.ok(call.server.data.list("forms", f -> true)));
        server.route("/api/forum/getCartoonLabel", PostingArea::labels);
        server.route("/api/forum/sendPost", PostingArea::sendPost);
    }

    private static Object uploadImage(StubServer.Call call) {
        JsonObject reader = call.user();
        if (reader == null) {
            return StubServer.error(401, "not logged in");
        }
        if (call.body.length == 0) {
            return StubServer.error(400, "no picture");
        }
        JsonObject upload = new JsonObject();
        upload.addProperty("user_id", reader.get("id").getAsInt());
        upload.addProperty("bytes", Base64.getEncoder().encodeToString(call.body));
        int id = call.server.data.add("uploads", upload);
        return StubServer.ok(call.server.base + "/upload/" + id);
    }

    private static Object uploaded(StubServer.Call call) {
        String id = call.path.substring(call.path.lastIndexOf('/') + 1);
        JsonObject upload = id.matches("[0-9]{1,9}") ? call.server.data.find("uploads", Integer.parseInt(id)) : null;
        return upload == null ? new StubServer.Reply(404, "text/plain", new byte[0])
                : new StubServer.Reply(200, "application/octet-stream", Base64.getDecoder().decode(upload.get("bytes").getAsString()));
    }

    /** The works whose title holds the word, as post labels. */
    private static Object labels(StubServer.Call call) {
        String word = call.param("word", "").toLowerCase(Locale.ROOT);
        JsonArray labels = new JsonArray();
        for (JsonObject work : call.server.data.list("works", w -> !word.isEmpty()
                && w.get("title").getAsString().toLowerCase(Locale.ROOT).contains(word))) {
            JsonObject label = new JsonObject();
            label.addProperty("title", work.get("title").getAsString());
            label.addProperty("type", work.get("type").getAsInt());
            label.addProperty("id", work.get("id").getAsInt());
            labels.add(label);
        }
        return StubServer.ok(labels);
    }

    /** A post needs a signed-in author, a title, a body and forums the server has; it answers the community link. */
    private static Object sendPost(StubServer.Call call) {
        JsonObject reader = call.user();
        if (reader == null) {
            return StubServer.error(401, "not logged in");
        }
        String title = call.param("title", "").trim();
        String content = call.param("content", "").trim();
        if (title.isEmpty() || content.isEmpty()) {
            return StubServer.error(400, "a title and a body are needed");
        }
        String forms = call.param("forms", "");
        for (String form : forms.isEmpty() ? new String[0] : forms.split(",")) {
            if (!form.matches("[0-9]{1,9}") || call.server.data.find("forms", Integer.parseInt(form)) == null) {
                return StubServer.error(400, "no such forum: " + form);
            }
        }
        JsonObject post = new JsonObject();
        int author = reader.get("id").getAsInt();
        post.addProperty("user_id", author);
        post.addProperty("title", title);
        post.addProperty("content", content);
        post.addProperty("forms", forms);
        if (!call.param("raffle", "").isEmpty()) {
            post.addProperty("raffle", call.param("raffle", ""));
        }
        Matcher label = LABEL_ID.matcher(content);
        if (label.find() && call.server.data.find("works", Integer.parseInt(label.group(1))) != null) {
            post.addProperty("work_id", Integer.parseInt(label.group(1)));
        }
        post.addProperty("likes", 0);
        post.addProperty("created", LocalDateTime.now(ZoneOffset.UTC).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
        call.server.data.add("posts", post);
        return StubServer.ok("truecolor.manga://forum");
    }
}
