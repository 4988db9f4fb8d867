package com.sysato.comic.activity;

import android.app.Application;

import com.sysato.comic.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.dormenix.WebDialogs;
import app.settings.UserSettings;
import stubserver.StubServer;
import testsupport.Screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The first-run guide, opened through its route: picking a gender stores it, clears the guide's
 * hint and leaves the guide; the pick is reported to the track server (ShareTrackerHub's reporters).
 */
@RunWith(RobolectricTestRunner.class)
public class GuideActivityTest {
    @Rule
    public final Screens.Session session = new Screens.Session();

    /** Opens the guide by its route and picks "female". */
    private GuideActivity pickFemale() {
        GuideActivity guide = session.open("manga://app/guide", GuideActivity.class);
        guide.findViewById(R.id.u).performClick();
        return guide;
    }

    @Test
    public void pickingAGenderStoresItAndLeavesTheGuide() {
        Application application = RuntimeEnvironment.getApplication();
        assertTrue(WebDialogs.shouldShowGenderHint(application));

        GuideActivity guide = pickFemale();

        assertEquals(2, UserSettings.getUserGender(application));
        assertFalse(WebDialogs.shouldShowGenderHint(application));
        assertTrue(guide.isFinishing());
    }

    @Test
    public void thePickedGenderIsReportedToTheTrackServer() {
        pickFemale();

        assertTrue(Screens.waitFor(() -> StubServer.stored("tracks").stream().anyMatch(upload ->
                upload.get("body").getAsString().contains("\"page\":\"gender_guide\"")
                        && upload.get("body").getAsString().contains("\"gender\":\"female\""))));
    }
}
