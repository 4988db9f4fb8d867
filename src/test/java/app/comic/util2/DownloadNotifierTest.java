/*
 * Drives the install app link through RouterFacade on a bare Robolectric activity and checks the
 * result from outside: the confirm dialog, the install intent that Screens records, and the
 * package file in AppEnvironment's download directory. partnerReaderServed sets up StubServer with
 * a version entry and builds the link's app data. The md5 in that data is computed over "3.1 31",
 * the same text each download test reads back from the saved file. tearDown stops StubServer after
 * each test, so the next test's server starts fresh.
 */
package app.comic.util2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;

import app.auth.AppEnvironment;
import app.router.RouterFacade;
import stubserver.StubServer;
import testsupport.Screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * An app link (truecolor.manga://install) for an app that isn't installed offers its download; the
 * confirm downloads the package in the background, checks its md5 and hands it to the installer.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadNotifierTest {
    @After
    public void tearDown() {
        // JUnit runs this after every test, including one whose assertion failed, so a running
        // server does not carry into the next test.
        StubServer.stop();
    }

    @Test
    public void aConfirmedAppDownloadIsCheckedAndHandedToTheInstaller() throws Exception {
        JsonObject app = partnerReaderServed();
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();

        // The app data travels as a JSON string in the data query parameter; Uri.encode escapes
        // its braces, quotes and colons, so the whole object stays one parameter value.
        RouterFacade.route(page, "truecolor.manga://install?data=" + Uri.encode(app.toString()));
        // getLatestAlertDialog returns the most recent dialog Robolectric saw shown, so the offer
        // must be the last dialog that route opened.
        AlertDialog offer = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Download Partner Reader?", shadowOf(offer).getTitle().toString());
        // The positive button is the confirm; the assertions below look only at what it leads to:
        // an intent and a saved file.
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Screens.nextStarted hands back the next activity intent the app started, here the one
        // for the package installer.
        Intent install = Screens.nextStarted();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The authority must be the app's FileProvider, so the installer gets the file through a
        // content URI.
        assertEquals("com.sysato.comic.fileprovider", install.getData().getAuthority());
        File apk = new File(AppEnvironment.INSTANCE.getDownloadDir(), "partner-reader-3.1.apk");
        // The saved text is exactly what the server served, version "3.1" then versioncode 31, and
        // also the md5 input in the link.
        assertEquals("3.1 31", new String(Files.readAllBytes(apk.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void aDownloadLeftUnfinishedIsTakenWholeWhenTheServerSendsTheWholePackage() throws Exception {
        // The stand-in server answers a range request with the whole package (200), as a server without ranges does.
        JsonObject app = partnerReaderServed();
        // An earlier download of it stopped after its first bytes.
        File partial = new File(AppEnvironment.INSTANCE.getDownloadDir(), "partner-reader-3.1.apk_tmp");
        // Creates the download directory, so the partial file can be written before any download
        // has run.
        partial.getParentFile().mkdirs();
        // These three bytes match the start of the full six-byte package "3.1 31", so the leftover
        // looks like an interrupted copy of it.
        Files.write(partial.toPath(), "3.1".getBytes(StandardCharsets.UTF_8));
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();

        RouterFacade.route(page, "truecolor.manga://install?data=" + Uri.encode(app.toString()));
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        assertEquals(Intent.ACTION_VIEW, Screens.nextStarted().getAction());
        File apk = new File(AppEnvironment.INSTANCE.getDownloadDir(), "partner-reader-3.1.apk");
        // Only the whole six-byte package may remain; keeping the three old bytes ahead of the
        // full body would give "3.13.1 31", which fails both the md5 and this check.
        assertEquals("3.1 31", new String(Files.readAllBytes(apk.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void anAppLinkWithoutDataLeavesThePageAsItWas() {
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();

        // The link has no data parameter, so there is no app to offer.
        RouterFacade.route(page, "truecolor.manga://install");
        // Runs queued main-thread work, so a dialog posted for later would already be showing when
        // the assertion runs.
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    /** The stand-in server serves a version's package ("<version> <code>") at its downurl; returns the link's app data for it. */
    private static JsonObject partnerReaderServed() throws Exception {
        // Edits the config JSON that StubServer serves, adding partner_reader_version under
        // config.configurations; ${base} is written literally here, while the link below uses
        // StubServer.baseUrl() for the same path.
        Screens.useStubServer(data -> {
            JsonObject version = new JsonObject();
            version.addProperty("version", "3.1");
            version.addProperty("versioncode", 31);
            version.addProperty("downurl", "${base}/apk/partner-reader-3.1.apk");
            data.getAsJsonObject("config").getAsJsonObject("configurations").add("partner_reader_version", version);
        });
        // MD5 of the six UTF-8 bytes "3.1 31"; BigInteger with signum 1 reads the digest as
        // non-negative, and %032x pads it to 32 hex digits, so leading zero bytes are kept.
        String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest("3.1 31".getBytes(StandardCharsets.UTF_8))));
        JsonObject app = new JsonObject();
        app.addProperty("name", "Partner Reader");
        app.addProperty("package_name", "com.partner.reader");
        // version_code 31 matches the versioncode in the served config, and download_url names the
        // same apk path.
        app.addProperty("version_code", 31);
        app.addProperty("download_url", StubServer.baseUrl() + "/apk/partner-reader-3.1.apk");
        app.addProperty("md5", md5);
        return app;
    }
}
