package com.sysato.comic.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.sysato.comic.R;
import com.sysato.comic.container.GeneralActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import stubserver.StubServer;
import testsupport.Screens;

/** The feedback form a page opens with BaseDialogActivity.showFeedback: pick a type, write, send. */
@RunWith(RobolectricTestRunner.class)
public class FeedBackSubmitTest {

    @Rule
    public final TestRule session = AccountScreens.session(false);

    private static Activity openForm() {
        // Any page of the app asks for it the same way (the video list's menu, the reader's).
        AccountScreens.open("manga://app/community/personCenter?user_id=2", GeneralActivity.class).get().showFeedback(3, 101);
        return AccountScreens.track(Screens.started(FeedBackSubmitActivity.class)).get();
    }

    @Test
    public void theMessageIsSentUnderThePickedTypeAndThePageCloses() {
        Activity form = openForm();
        // The page gives each type's view the type as its id: 2 is "A suggestion", 1 the preselected problem.
        form.findViewById(2).performClick();
        ((EditText) form.findViewById(R.id.feed_back_message)).setText("Night mode, please");
        form.findViewById(R.id.feed_back_submit).performClick();

        assertTrue(Screens.waitFor(form::isFinishing));
        List<JsonObject> sent = StubServer.stored("feedback_posts");
        assertEquals(1, sent.size());
        assertEquals("Night mode, please", sent.get(0).get("message").getAsString());
        assertEquals(2, sent.get(0).get("type").getAsInt());
        assertTrue(form.findViewById(2).findViewById(R.id.feed_back_select_view).isSelected());
        assertFalse(form.findViewById(1).findViewById(R.id.feed_back_select_view).isSelected());
    }

    @Test
    public void anEmptyMessageIsNotSent() {
        Activity form = openForm();
        form.findViewById(R.id.feed_back_submit).performClick();

        assertFalse(form.isFinishing());
        assertTrue(StubServer.served().stream().noneMatch(call -> call.contains("feedback/postFeedback")));
    }
}
