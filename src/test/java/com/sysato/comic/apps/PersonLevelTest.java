/*
 * Opens the level page by its route for the signed-in reader and, once the explanations have
 * loaded, checks the description, a step's level and a step's name read from their views.
 */
package com.sysato.comic.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import com.sysato.comic.R;
import com.sysato.comic.person.PersonLevelActivity;
import testsupport.Screens;

/** The signed-in reader's level page (manga://app/person/center/level, from their own person centre): their level against the steps, and the explanations. */
@RunWith(RobolectricTestRunner.class)
public class PersonLevelTest {

    @Rule
    public final TestRule session = AccountScreens.session(true);

    @Test
    public void levelStepsAndExplanationsAreShown() {
        Activity screen = AccountScreens.open("manga://app/person/center/level", PersonLevelActivity.class).visible().get();
        View root = screen.getWindow().getDecorView();
        // The explanation text is awaited first, since the fields below are only checked after the
        // page's data is in.
        assertTrue(Screens.waitFor(() -> Screens.texts(root, new ArrayList<>()).contains("What a level is")));

        // These three strings come from the level data the stub server holds for this reader;
        // changing that data changes them.
        assertEquals("17 levels to Newcomer", ((TextView) screen.findViewById(R.id.tv_description)).getText().toString());
        assertEquals("Lv20", ((TextView) screen.findViewById(R.id.tv_level_1)).getText().toString());
        assertEquals("Master", ((TextView) screen.findViewById(R.id.tv_level_name_5)).getText().toString());
        assertTrue(Screens.texts(root, new ArrayList<>()).contains("Rewards"));
    }
}
