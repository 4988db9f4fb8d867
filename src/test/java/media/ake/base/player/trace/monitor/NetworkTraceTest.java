/*
 * Checks the player's network trace uploads against a local stub server, run under Robolectric.
 * Before each test, the stub's line is registered and promoted in the prior-host rules, and the
 * app data's "network" folder is set as the place where saved traces live. The first test writes a
 * trace file there, asks the manager to upload saved traces and then decodes the error track the
 * stub stored. The second stops the stub first so the upload fails, then reads the file the
 * manager saved. Both tests poll for the result on disk instead of expecting it at once.
 */
package media.ake.base.player.trace.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.zip.Inflater;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.auth.AppEnvironment;
import com.bravovio.web.PriorHostRules;
import stubserver.StubServer;

/** Player network traces: App uploads the saved ones at start; one that fails to upload is kept on disk. */
@RunWith(RobolectricTestRunner.class)
public class NetworkTraceTest {
    private File dir;

    @Before
    public void server() {
        StubServer.start();
        // The stub's one line name and its rule are registered, then that line is promoted, before
        // any test code sends a trace.
        PriorHostRules.registerRules(new String[]{StubServer.lineName()}, new String[][]{StubServer.lineRule()});
        PriorHostRules.promoteHost(StubServer.lineName());
        dir = new File(AppEnvironment.dataDir(), "network");
    }

    @After
    public void stop() {
        StubServer.stop();
    }

    /**
     * Polls at most 250 times with 20 ms sleeps, about five seconds in all, and returns quietly on
     * timeout; the asserts that follow report a failure.
     */
    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
        }
    }

    /**
     * Track bodies are Base64 text of deflated bytes; the no-argument Inflater expects the zlib
     * header, and output is gathered 1 KB at a time until the stream ends, then decoded as UTF-8.
     */
    private static String inflate(String base64) throws Exception {
        Inflater inflater = new Inflater();
        inflater.setInput(Base64.decode(base64, Base64.DEFAULT));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        while (!inflater.finished()) {
            out.write(buffer, 0, inflater.inflate(buffer));
        }
        return out.toString(StandardCharsets.UTF_8.name());
    }

    @Test
    public void savedTraceIsUploadedThenDeleted() throws Exception {
        dir.mkdirs();
        File saved = new File(dir, "1.log");
        Files.write(saved.toPath(), "{\"video_id\":\"42\"}".getBytes(StandardCharsets.UTF_8));

        NetworkTraceManager.INSTANCE.uploadSavedTraces();
        // The file's deletion marks the end of the upload, so the wait is for the file to be gone.
        waitFor(() -> !saved.exists());

        assertFalse(saved.exists());
        // App's start may send its page tracks to the same list: only the error traces count here.
        List<JsonObject> tracks = StubServer.stored("tracks");
        tracks.removeIf(track -> !track.get("path").getAsString().endsWith("/api/track/error"));
        assertEquals(1, tracks.size());
        // The stored body is a JSON string literal holding the Base64 text:
        // parseString(...).getAsString() strips the quotes, and inflating it gives back the trace
        // JSON with video id 42.
        assertTrue(inflate(JsonParser.parseString(tracks.get(0).get("body").getAsString()).getAsString()).contains("\"video_id\":\"42\""));
    }

    @Test
    public void traceThatFailsToUploadIsSavedForLater() throws Exception {
        // With the stub stopped before the upload, the request has nowhere to go and the trace
        // must be written to disk instead.
        StubServer.stop();
        // The same key, "play-7", both creates the events here and picks them for upload below.
        NetworkEvents events = NetworkTraceManager.INSTANCE.getOrCreateEvents("play-7");
        events.setVideoId("7");

        NetworkTraceManager.INSTANCE.uploadTrace("play-7");
        // The file stands before its text is written: the wait is for the text.
        waitFor(() -> savedText().contains("\"video_id\":\"7\""));

        // Exactly one file must be in the folder, so the failed trace is saved once.
        assertEquals(1, dir.listFiles().length);
        assertTrue(savedText(), savedText().contains("\"video_id\":\"7\""));
    }

    /** The text of the one saved trace, or "" while there is none. */
    private String savedText() {
        // listFiles gives null while the folder doesn't exist; that case and a failed read both
        // return "", which keeps the wait polling.
        File[] files = dir.listFiles();
        try {
            return files == null || files.length == 0 ? "" : new String(Files.readAllBytes(files[0].toPath()), StandardCharsets.UTF_8);
        } catch (java.io.IOException e) {
            return "";
        }
    }
}
