package com.sysato.comic.activity;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.sysato.comic.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.dormenix.WebDialogs;
import app.router.RouterFacade;
import app.settings.UserSettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The first-run guide, opened through its route: picking a gender stores it, clears the guide's
 * hint and leaves the guide.
 */
@RunWith(RobolectricTestRunner.class)
public class GuideActivityTest {
    @Test
    public void pickingAGenderStoresItAndLeavesTheGuide() {
        Application application = RuntimeEnvironment.getApplication();
        assertTrue(WebDialogs.shouldShowGenderHint(application));

        RouterFacade.route(application, "manga://app/guide");
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(application).getNextStartedActivity();
        assertEquals(GuideActivity.class.getName(), intent.getComponent().getClassName());
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, intent).setup().get();
        guide.findViewById(R.id.u).performClick();

        assertEquals(2, UserSettings.getUserGender(application));
        assertFalse(WebDialogs.shouldShowGenderHint(application));
        assertTrue(guide.isFinishing());
    }
}
