/*
 * Launches the app against the stub server with the SPM report interval set to 0 in the served
 * configuration. The test then waits for the server to store an upload to the track index path
 * whose records hold the start event. The records helper undoes the upload encoding: it reads the
 * stored body as a JSON string, Base64-decodes it and inflates the bytes to UTF-8 text.
 */
package app.track;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.zip.InflaterInputStream;

import app.dormenix.WebDialogs;
import start.StartApp;
import stubserver.StubServer;
import testsupport.Screens;

import static org.junit.Assert.assertTrue;

/** The app's events (its start, its pages) are kept in the report database and uploaded to the track server as often as the server's configuration says. */
@RunWith(RobolectricTestRunner.class)
public class SpmReportTest {
    @After
    public void tearDown() {
        StubServer.stop();
    }

    /** An upload's records: Base64 of the deflated JSON, sent as a JSON string. */
    private static String records(JsonObject upload) {
        // The stored body is itself JSON holding a single string, so it is parsed and unwrapped
        // before the Base64 decoding.
        byte[] deflated = Base64.getDecoder().decode(JsonParser.parseString(upload.get("body").getAsString()).getAsString());
        // InflaterInputStream expects zlib-wrapped deflate data, and readAllBytes reads it to the
        // end.
        try (InflaterInputStream in = new InflaterInputStream(new ByteArrayInputStream(deflated))) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            // The exception is wrapped as unchecked so records can be called inside the stream
            // lambda below.
            throw new UncheckedIOException(e);
        }
    }

    @Test
    public void theAppsStartIsUploadedToTheTrackServer() {
        // The interval is set to 0 in the configuration before launch, so the test does not have
        // to wait out a longer report interval.
        Screens.useStubServer(data -> data.getAsJsonObject("config").getAsJsonObject("configurations")
                .getAsJsonObject("manga_android_configuration").addProperty("spm_report_interval_time", 0));
        WebDialogs.setShowGenderHint(RuntimeEnvironment.getApplication(), false);
        StartApp.launch(null, 8);

        // Both substrings must occur in the same upload to the index path. Uploads to other paths
        // are ignored.
        assertTrue(Screens.waitFor(() -> StubServer.stored("tracks").stream().anyMatch(upload ->
                upload.get("path").getAsString().endsWith("/api/track/index/")
                        && records(upload).contains("\"spmid\":\"main.0.0.0.sys\",")
                        && records(upload).contains("\"name\":\"sys\",\"event\":\"start\""))));
    }
}
