/*
 * Opens the rules page through CommunityRouter.openAgreement and picks up the
 * CommunityAgreementActivity it started. It checks that the web view loaded the bundled rules
 * asset. It then presses the Agree control twice. With the box unticked, CommunityInputHelper
 * stays unagreed and the page stays open. With the box ticked, agreement is recorded and the page
 * finishes.
 */
package com.sysato.comic.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.webkit.WebView;
import android.widget.CheckBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.community.CommunityRouter;
import testsupport.Screens;

/**
 * The community rules page the "accept the rules" prompt opens: the rules are shown, and they
 * count as accepted only once the box is ticked and Agree pressed.
 */
@RunWith(RobolectricTestRunner.class)
public class CommunityAgreementActivityTest {

    @Test
    public void theRulesAreAcceptedOnlyWithTheBoxTicked() {
        Application application = RuntimeEnvironment.getApplication();
        CommunityRouter.INSTANCE.openAgreement(application);
        // Screens.started builds the activity the router just launched, so the page is the one the
        // router's intent describes.
        CommunityAgreementActivity page = Screens.started(CommunityAgreementActivity.class).get();
        assertEquals("file:///android_asset/manga_community_agreement.html",
                shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());

        // Pressing Agree before the box is ticked must neither record agreement nor close the
        // page.
        page.findViewById(R.id.frame_layout).performClick();
        assertFalse(CommunityInputHelper.INSTANCE.isAgreed());
        assertFalse(page.isFinishing());

        ((CheckBox) page.findViewById(R.id.check_box)).setChecked(true);
        page.findViewById(R.id.frame_layout).performClick();
        assertTrue(CommunityInputHelper.INSTANCE.isAgreed());
        assertTrue(page.isFinishing());
    }
}
