/*
 * Opens the tag result page under Robolectric with a tag's name and id in its intent, then polls
 * the page's view tree until the title, the works and the end-of-list line all show; the Screens
 * session rule wraps the test.
 */
package com.sysato.comic.apps;

import android.content.Intent;
import android.view.View;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import testsupport.Screens;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SearchTagResultActivityTest {
    @Rule
    public final Screens.Session session = new Screens.Session();

    /** The old tag page (its intent: the tag's name and id) lists the tag's works from the server under the tag's name. */
    @Test
    public void theTagPageListsTheTagsWorks() {
        // The name is what the page shows as its title, and the id picks which works the server
        // sends; tag 2 must yield the three works asserted below.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchTagResultActivity.class)
                .putExtra("tag_name", "romance").putExtra("tag", 2);
        View root = Robolectric.buildActivity(SearchTagResultActivity.class, intent).setup().get().getWindow().getDecorView();
        // The list arrives asynchronously, so the check is polled. containsAll ignores order and
        // any other text on screen, and "No more works" shows the list reached its end.
        assertTrue(Screens.waitFor(() -> Screens.texts(root, new ArrayList<>()).containsAll(
                List.of("romance", "Harbor Lights", "Petal Academy", "Garden of Letters", "No more works"))));
    }
}
