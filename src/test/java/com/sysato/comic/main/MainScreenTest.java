/*
 * Each test opens the main screen through StartApp against the stub server, after editing the
 * server's JSON data to bring about one behavior, then waits with Screens.waitFor for what the
 * screen shows or requests. open and version2 shape that data, and dialog finds a dialog fragment
 * by its tag once it appears. newProcess sets MainActivity's static once-a-process flags and
 * clears UrlConfig's listener before the tests that need fresh requests. stop clears the sign-in
 * and stops the server after every test, because both outlast a single test.
 */
package com.sysato.comic.main;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.google.gson.JsonObject;
import com.sysato.comic.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.function.Consumer;

import app.account2.UserSession;
import app.auth.AppEnvironment;
import app.config3.UrlConfig;
import app.dormenix.WebDialogs;
import app.user.UserPrefs;
import start.StartApp;
import stubserver.StubServer;
import testsupport.Screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the main screen does besides its dock when it opens: the server's forced update, update
 * offer and maintenance notice, the system notices and their badge on the Mine tab, and the
 * notification permission.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MainScreenTest {
    /**
     * Gives the stub server its data with serverData's edits applied and turns the gender hint off
     * before launch, then starts the main deep link; the cast holds because that link opens
     * MainActivity.
     */
    private static MainActivity open(Consumer<JsonObject> serverData) {
        Screens.useStubServer(serverData);
        WebDialogs.setShowGenderHint(RuntimeEnvironment.getApplication(), false);
        return (MainActivity) StartApp.launch("manga://app/main", 4);
    }

    /** The server's version file of this name offers version 2 with this note. */
    private static Consumer<JsonObject> version2(String file, String whatIsNew) {
        // Returns an edit for open: it raises the named version file's versioncode to 2, above the
        // installed version the first test relies on, and sets the download link and the note the
        // dialogs show. The file named at the link's end, comic-2.0.apk, is the one the download
        // test looks for.
        return data -> {
            JsonObject version = data.getAsJsonObject("config").getAsJsonObject("configurations").getAsJsonObject(file);
            version.addProperty("versioncode", 2);
            version.addProperty("downurl", "${base}/apk/comic-2.0.apk");
            version.addProperty("whatisnew", whatIsNew);
        };
    }

    /** MainActivity asks for the configuration, the app config and the profile once a process: here, as in a new process. */
    private static void newProcess() throws ReflectiveOperationException {
        // Both flags are static, hence the null receiver: configRequested is set to true and
        // profileRequested to false.
        for (String flag : new String[]{"configRequested", "profileRequested"}) {
            Field asked = MainActivity.class.getDeclaredField(flag);
            asked.setAccessible(true);
            asked.setBoolean(null, flag.equals("configRequested"));
        }
        // Clearing the listener lets a test treat a non-null listener as the sign that the app
        // config has been loaded again.
        UrlConfig.setListener(null);
    }

    private static Dialog dialog(MainActivity screen, String tag) {
        // The wait's result is not checked: if the fragment never appears, the lookup returns null
        // and requireDialog is called on null, failing with a NullPointerException rather than an
        // assertion.
        Screens.waitFor(() -> screen.getSupportFragmentManager().findFragmentByTag(tag) != null);
        return ((DialogFragment) screen.getSupportFragmentManager().findFragmentByTag(tag)).requireDialog();
    }

    @After
    public void stop() {
        // Only the profile test signs in, but the session is cleared after every test so no later
        // test starts signed in.
        UserSession.getInstance().setAccessToken(RuntimeEnvironment.getApplication(), null);
        StubServer.stop();
    }

    @Test
    public void theServersNoticesAreStoredAndCountedOnTheMineTab() {
        // The data is left unedited; with it the badge on the Mine tab settles on 2, and a
        // notification permission request is expected to have been made.
        MainActivity screen = open(data -> { });
        TextView badge = screen.findViewById(R.id.dock_bar_person).findViewById(R.id.dock_bar_item_badge_count);

        assertTrue(Screens.waitFor(() -> badge.isShown() && badge.getText().toString().equals("2")));
        assertTrue(Arrays.asList(shadowOf(screen).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.POST_NOTIFICATIONS));
        // The server's version is the installed one: once its answer is in, no update is offered.
        assertTrue(Screens.waitFor(() -> Screens.answered("cartoon_android_version.json")));
        assertNull(screen.getSupportFragmentManager().findFragmentByTag("update_apk_dialog_tag"));
    }

    @Test
    public void aForcedUpdateShowsItsNoteAndDecliningItExits() {
        // Declining the forced update is expected to close the main screen, so the test waits for
        // isFinishing rather than checking it once.
        MainActivity screen = open(version2("manga_android_forced_update", "Version 2 is required."));
        Dialog dialog = dialog(screen, "force_update_apk_dialog_tag");

        assertEquals("Version 2 is required.", ((TextView) dialog.findViewById(R.id.m)).getText().toString());
        dialog.findViewById(R.id.k).performClick();
        assertTrue(Screens.waitFor(screen::isFinishing));
    }

    @Test
    public void theServersMaintenanceNoticeShowsWithItsConfirmButtonOnly() throws ReflectiveOperationException {
        // The maintenance notice comes with the configuration, which is asked for once a process,
        // so the flags are set as for a new process before opening.
        newProcess();
        MainActivity screen = open(data -> data.getAsJsonObject("config").getAsJsonObject("configurations")
                .getAsJsonObject("manga_android_configuration").addProperty("server_maintenance_announcement", "Closed for maintenance until 04:00."));
        Dialog dialog = dialog(screen, "SERVER_MAINTENANCE_ANNOUNCEMENT");

        assertEquals("Closed for maintenance until 04:00.", ((TextView) dialog.findViewById(R.id.m)).getText().toString());
        // Only one button is expected to be visible; clicking it dismisses the dialog, which the
        // test sees as its tag no longer finding a fragment.
        assertEquals(View.GONE, dialog.findViewById(R.id.k).getVisibility());
        dialog.findViewById(R.id.l).performClick();
        assertTrue(Screens.waitFor(() -> screen.getSupportFragmentManager().findFragmentByTag("SERVER_MAINTENANCE_ANNOUNCEMENT") == null));
    }

    @Test
    public void theAppConfigAndASignedInUsersProfileAreLoaded() throws ReflectiveOperationException {
        // open is not used: the server data must be in place before the sign-in, and the sign-in
        // before the launch, so the profile request carries the token.
        newProcess();
        Screens.useStubServer(data -> {
            // manga_show_good 0 must come back as isMangaShowGood false, and the first user's
            // balance of 250 must reach both the session and the stored preferences.
            data.getAsJsonObject("config").getAsJsonObject("app_config").addProperty("manga_show_good", 0);
            data.getAsJsonArray("users").get(0).getAsJsonObject().addProperty("balance", 250);
        });
        Screens.signIn("reader1@comic.example", "reading123");
        WebDialogs.setShowGenderHint(RuntimeEnvironment.getApplication(), false);
        StartApp.launch("manga://app/main", 4);

        // Both conditions are waited for together since the profile and the app config arrive as
        // separate answers.
        assertTrue(Screens.waitFor(() -> UserSession.getInstance().balance == 250 && UrlConfig.getListener() != null));
        assertEquals(250, UserPrefs.getBalance(RuntimeEnvironment.getApplication()));
        assertFalse(UrlConfig.getListener().isMangaShowGood());
    }

    @Test
    public void anOfferedUpdateIsDownloadedAndHandedToTheInstaller() {
        MainActivity screen = open(version2("cartoon_android_version", "Version 2 reads faster."));
        Dialog dialog = dialog(screen, "update_apk_dialog_tag");
        assertEquals("Version 2 reads faster.", ((TextView) dialog.findViewById(R.id.m)).getText().toString());

        // Accepting the offer downloads the APK; the test then expects an install intent as the
        // next started activity, pointing through the app's FileProvider at the saved file.
        dialog.findViewById(R.id.l).performClick();

        Intent install = Screens.nextStarted();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("com.sysato.comic.fileprovider", install.getData().getAuthority());
        // The file is looked up in the download directory by the URI's last segment, and must be
        // comic-2.0.apk with some content.
        File apk = new File(AppEnvironment.INSTANCE.getDownloadDir(), install.getData().getLastPathSegment());
        assertTrue(apk.getName(), apk.getName().equals("comic-2.0.apk") && apk.length() > 0);
    }
}
