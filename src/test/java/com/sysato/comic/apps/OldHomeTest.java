package com.sysato.comic.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.flyco.tablayout.SlidingTabLayout;
import com.sysato.comic.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import start.StartApp;
import testsupport.Screens;

/** The old home (apps/HomeActivity), opened as a new account's welcome page opens it. */
@RunWith(RobolectricTestRunner.class)
public class OldHomeTest {

    @Rule
    public final TestRule session = AccountScreens.session(true);

    @Test
    public void theWelcomePageOpensTheHomeWithTheServersCategoryTabs() {
        StartApp.startProviders(RuntimeEnvironment.getApplication());
        RegisterSuccessActivity welcome = AccountScreens.track(Robolectric.buildActivity(RegisterSuccessActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RegisterSuccessActivity.class)).setup()).get();
        welcome.findViewById(R.id.register_btn_view).performClick();

        HomeActivity home = AccountScreens.start(welcome, HomeActivity.class).get();
        SlidingTabLayout tabs = home.findViewById(R.id.category_tabs);
        Screens.waitFor(() -> tabs.getTabCount() > 1);

        assertEquals("Recommend", tabs.getTitleView(0).getText().toString());
        assertTrue(StartApp.visibleTexts(home).containsAll(List.of("Recommend", "Updates", "Comics")));
    }
}
