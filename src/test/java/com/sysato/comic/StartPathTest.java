/*
 * Launches the app through the start helper, with a link or with none, and checks where it lands.
 * Each test starts the stub server, points PriorHostRules at its line and turns off the gender
 * hint; the server is stopped after each test. Dialogs are found through Robolectric's shadows or
 * by tag in the main screen's fragment manager. Clicks are followed by idling the main looper so
 * that posted work runs before the checks.
 */
package com.sysato.comic;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;

import androidx.fragment.app.DialogFragment;

import com.bravovio.web.PriorHostRules;
import com.google.gson.JsonObject;
import com.sysato.comic.main.AppDockBar;
import com.sysato.comic.main.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import app.dock.DockBarItem;
import app.dormenix.WebDialogs;
import start.StartApp;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start's own rules: the route tables bound at start take a tab link to the main screen on
 * that tab, an app link's dialog to the screen that opened it, and leaving the main screen runs the
 * exit service bound at start.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartPathTest {
    @Before
    public void setUp() {
        StubServer.start();
        PriorHostRules.registerRules(new String[]{StubServer.lineName()}, new String[][]{StubServer.lineRule()});
        // Without this, a first launch ends on the gender guide instead of the main screen.
        WebDialogs.setShowGenderHint(RuntimeEnvironment.getApplication(), false);
    }

    @After
    public void tearDown() {
        StubServer.stop();
    }

    @Test
    public void aTabLinkOpensTheMainScreenOnItsTab() {
        Activity screen = StartApp.launch("truecolor.manga://category", 8);

        assertEquals(MainActivity.class, screen.getClass());
        AppDockBar dock = screen.findViewById(R.id.dock_bar);
        // The category link must select the channel item, and the channel fragment must be the
        // visible one.
        assertEquals(DockBarItem.DOCK_BAR_ITEM_CHANNEL, dock.getCurrentSelectedItem());
        assertTrue(((MainActivity) screen).getSupportFragmentManager().findFragmentByTag("manga://app/channel").isVisible());
    }

    @Test
    public void anAppLinkShowsItsDialogOnTheLinksScreenWhichClosesWithIt() {
        JsonObject app = new JsonObject();
        app.addProperty("name", "Partner Reader");
        app.addProperty("package_name", "com.partner.reader");
        app.addProperty("download_url", "https://partner.example/reader.apk");
        // The install link carries the app's description as URL-encoded JSON in its data
        // parameter.
        Activity screen = StartApp.launch("truecolor.manga://install?data=" + Uri.encode(app.toString()), 8);

        // The dialog is a window of the screen that opened the link, which stays under it.
        AlertDialog offer = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Download Partner Reader?", shadowOf(offer).getTitle().toString());
        // Without this check, the sameness check below would also pass on two null tokens.
        assertNotNull(screen.getWindow().getAttributes().token);
        assertSame(screen.getWindow().getAttributes().token, offer.getWindow().getAttributes().token);
        assertFalse(screen.isFinishing());

        // Declining the offer must close the dialog and finish the screen under it.
        offer.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void backOnTheMainScreenAsksAndItsConfirmExitsTheApp() {
        Activity screen = StartApp.launch(null, 8);
        // Only a down event is sent; the screen must stay open and show its exit dialog.
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(screen.isFinishing());

        DialogFragment dialog = (DialogFragment) ((MainActivity) screen).getSupportFragmentManager()
                .findFragmentByTag("exit_dialog_tag");
        dialog.requireDialog().findViewById(R.id.l).performClick();
        // The click's effect is posted, so the looper is idled before the finishing check.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(screen.isFinishing());
    }
}
