/*
 * Starts CommunityActivity directly with an explicit intent and waits until its decor view shows
 * the Following and Recommend tabs and two recommend-feed post titles. It then clicks the search
 * view and checks that the next activity started is NewSearchActivity.
 */
package com.sysato.comic.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.sysato.comic.R;
import com.sysato.comic.search.NewSearchActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import testsupport.Screens;

@RunWith(RobolectricTestRunner.class)
public class CommunityActivityTest {
    @Rule
    public final Screens.Session session = new Screens.Session();

    /** The older community page of the old activity dock (its intent) opens on the recommend feed's posts; its search icon opens the search. */
    @Test
    public void theOldCommunityPageShowsTheRecommendFeed() {
        // setup() runs create, start and resume, so the page begins loading its feed; the titles
        // are polled because they arrive later.
        CommunityActivity page = Robolectric.buildActivity(CommunityActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CommunityActivity.class)).setup().get();
        View root = page.getWindow().getDecorView();
        assertTrue(Screens.waitFor(() -> Screens.texts(root, new ArrayList<>()).containsAll(
                List.of("Following", "Recommend", "Letters worth rereading", "Who took the books?"))));

        page.findViewById(R.id.search_view).performClick();
        // nextStarted returns the intent the page launched, and comparing class names checks where
        // the search click goes.
        assertEquals(NewSearchActivity.class.getName(), Screens.nextStarted().getComponent().getClassName());
    }
}
