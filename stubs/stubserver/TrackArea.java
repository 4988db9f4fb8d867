/*
 * Part of the app's servers' stand-in (StubServer): the tracking and report uploads (page views,
 * clicks, events; api/track/..., api/upload.php on their hosts). Each upload is kept, inflated when
 * it came deflated, in the list "tracks" (StubServer.stored("tracks")).
 */
package stubserver;

import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

final class TrackArea implements StubServer.Area {
    @Override
    public void register(StubServer server) {
        server.route("/api/track/", TrackArea::upload);
        server.route("/api/upload.php", TrackArea::upload);
    }

    private static Object upload(StubServer.Call call) {
        JsonObject upload = new JsonObject();
        upload.addProperty("path", call.host + call.path);
        upload.addProperty("udid", call.param("_udid", ""));
        upload.addProperty("body", text(call.body));
        call.server.data.add("tracks", upload);
        return StubServer.ok(null);
    }

    /** The body as text, inflated first when it is deflated. */
    static String text(byte[] body) {
        Inflater inflater = new Inflater();
        inflater.setInput(body);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        try {
            while (!inflater.finished()) {
                int n = inflater.inflate(buffer);
                if (n == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
                    return new String(body, StandardCharsets.UTF_8);
                }
                out.write(buffer, 0, n);
            }
            return out.toString(StandardCharsets.UTF_8);
        } catch (DataFormatException e) {
            return new String(body, StandardCharsets.UTF_8);
        } finally {
            inflater.end();
        }
    }
}
