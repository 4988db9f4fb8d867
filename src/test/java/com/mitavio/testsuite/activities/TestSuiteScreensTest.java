package com.mitavio.testsuite.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import com.mitavio.sdk.InitConfiguration;
import com.mitavio.sdk.OmAds;
import com.mitavio.testsuite.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import testsupport.Screens;

/**
 * The mediation SDK's test suite, opened as the SDK opens it: the home list shows each mediated network with its state
 * and takes the worst state's colour; a network's row opens its detail, where a failed network has its status tab only.
 */
@RunWith(RobolectricTestRunner.class)
public class TestSuiteScreensTest {
    @Test
    public void theSuiteShowsTheSdksStateAndOpensItsDetail() {
        InitConfiguration initialised = OmAds.configuration;
        // the SDK was not initialised in this process (no ad of the AdTiming vendors asked for yet)
        OmAds.configuration = null;
        try {
            ActivityController<TsHomeActivity> home = Robolectric.buildActivity(TsHomeActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), TsHomeActivity.class).putExtra("app_id", "app-key")).setup();
            View list = home.get().findViewById(R.id.adts_layout_content);
            assertTrue(Screens.waitFor(() -> Screens.texts(list, new ArrayList<>()).equals(List.of("OmAds - FAILED"))));
            assertTrue(Screens.waitFor(() -> ((ColorDrawable) home.get().toolbar.getBackground()).getColor() == 0xFFDF2E30));

            assertTrue(Screens.tapText(list, "OmAds - FAILED"));
            ActivityController<TsDetailActivity> detail = Screens.started(TsDetailActivity.class);
            assertEquals("OmAds", detail.get().getTitle().toString());
            assertEquals(1, detail.get().tabLayout.getTabCount());
            assertEquals("Status", detail.get().tabLayout.getTabAt(0).getText().toString());
            View pager = detail.get().findViewById(R.id.adts_pager);
            assertTrue(Screens.waitFor(() -> Screens.texts(pager, new ArrayList<>()).contains("OmAds: FAILED")));
            detail.destroy();
            home.destroy();
        } finally {
            OmAds.configuration = initialised;
        }
    }
}
