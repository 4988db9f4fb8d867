/*
 * Opens OtherMessageActivity with message_type 1, waits for the loaded replies and their senders
 * to appear, then stops the page and checks which message id UserSettings kept as read.
 */
package com.sysato.comic.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;

import app.settings.UserSettings;
import testsupport.Screens;

/** The replies sent to the signed-in reader, opened as the message hub opens them (message_type 1). */
@RunWith(RobolectricTestRunner.class)
public class OtherMessageTest {

    @Rule
    public final TestRule session = AccountScreens.session(true);

    @Test
    public void repliesShowWhoSentThemAndTheNewestIsKeptAsRead() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OtherMessageActivity.class).putExtra("message_type", 1);
        // visible() attaches the window, so the decor view holds the laid-out list whose texts are
        // searched.
        ActivityController<OtherMessageActivity> screen = AccountScreens.track(Robolectric.buildActivity(OtherMessageActivity.class, intent).setup().visible());

        assertTrue(Screens.waitFor(() -> Screens.texts(screen.get().getWindow().getDecorView(), new ArrayList<>()).contains("Same here!")));
        // No wait here: the sender's name is expected in the same load as the reply found above.
        assertTrue(Screens.texts(screen.get().getWindow().getDecorView(), new ArrayList<>()).contains("Reader Two"));

        // The read marker is checked only after pause and stop, so it is the stopped page's saved
        // id that is asserted.
        screen.pause().stop();
        assertEquals(2, UserSettings.getTrendMessageId(RuntimeEnvironment.getApplication()));
    }
}
