package com.sysato.comic.apps;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.sysato.comic.R;
import com.sysato.comic.activity.NewPersonActivity;
import com.sysato.comic.main.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testsupport.Screens;

/**
 * The old activity dock (apps/BaseActivity.setDockBarItem) on its tab page, the old "Me" page: tapping another dock item
 * opens that tab on the main screen's dock.
 */
@RunWith(RobolectricTestRunner.class)
public class OldActivityDockTest {

    @Rule
    public final TestRule session = AccountScreens.session(true);

    @Test
    public void anotherDockItemOpensItsTabOnTheMainScreen() {
        NewPersonActivity page = AccountScreens.track(Robolectric.buildActivity(NewPersonActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NewPersonActivity.class)).setup()).get();
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // pages the old "Me" page started itself
        }

        page.findViewById(R.id.dock_bar_home).performClick();

        Intent next = Screens.nextStarted();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("truecolor.manga://home", next.getDataString());
    }
}
