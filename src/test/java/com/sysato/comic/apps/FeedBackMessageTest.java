/*
 * Drives the sent-feedback list and the submit form together: the list activity is built first,
 * the intent its write button starts is replayed to build the form, and once the form sends and
 * finishes, the list is handed that intent's result so it reloads. The message helper lays the
 * list out and reads its first row's text for each poll.
 */
package com.sysato.comic.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.sysato.comic.R;
import testsupport.Screens;

/** The reader's sent feedback (FeedBackMessageActivity): its write button opens the form, and a sent message shows in the list. */
@RunWith(RobolectricTestRunner.class)
public class FeedBackMessageTest {

    @Rule
    public final TestRule session = AccountScreens.session(true);

    @Test
    public void aMessageSentFromTheListShowsInIt() {
        Activity list = AccountScreens.track(Robolectric.buildActivity(FeedBackMessageActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FeedBackMessageActivity.class)).setup()).get();
        ListView rows = list.findViewById(R.id.feed_back_list_view);
        // The first row holding the empty-list text shows the list finished its first load before
        // the form opens.
        assertTrue(Screens.waitFor(() -> "No feedback sent yet".equals(message(rows))));

        list.findViewById(R.id.feed_back_publish_view).performClick();
        Intent formIntent = shadowOf(list).getNextStartedActivity();
        Activity form = AccountScreens.track(Robolectric.buildActivity(FeedBackSubmitActivity.class, formIntent).setup()).get();
        ((EditText) form.findViewById(R.id.feed_back_message)).setText("Night mode, please");
        form.findViewById(R.id.feed_back_submit).performClick();
        assertTrue(Screens.waitFor(form::isFinishing));
        // The form finishing does not reach the list on its own here, so the result is delivered
        // by hand with request code 1003 and null data, and only after it is the list expected to
        // show the new message.
        shadowOf(list).receiveResult(formIntent, 1003, null);

        assertTrue(Screens.waitFor(() -> "Night mode, please".equals(message(rows))));
        // The count checks that the adapter holds only the sent message and not a duplicate of it.
        assertEquals(1, rows.getAdapter().getCount());
    }

    /** The first row's message as the list shows it. */
    private static String message(ListView rows) {
        // A ListView only creates child rows during layout, so every call measures and lays it
        // out; with no rows the method returns null, which makes the waitFor predicates keep
        // polling instead of throwing.
        rows.measure(0, 0);
        rows.layout(0, 0, 480, 800);
        return rows.getChildCount() == 0 ? null : ((TextView) rows.getChildAt(0).findViewById(R.id.feed_back_item_message)).getText().toString();
    }
}
