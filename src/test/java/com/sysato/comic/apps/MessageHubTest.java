package com.sysato.comic.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.sysato.comic.R;
import testsupport.Screens;

/** The "Me" tab's Messages cell opens manga://app/message: the hub counts the reader's new replies and opens them. */
@RunWith(RobolectricTestRunner.class)
public class MessageHubTest {

    @Rule
    public final TestRule session = AccountScreens.session(true);

    @Test
    public void newReplyIsMarkedAndItsCellOpensTheReplies() {
        Activity hub = AccountScreens.open("manga://app/message", MessageActivity.class).get();
        TextView trendBadge = hub.findViewById(R.id.trend_view).findViewById(R.id.message_notice_view);
        TextView praiseBadge = hub.findViewById(R.id.praise_view).findViewById(R.id.message_notice_view);

        // Two requests, replies and likes, that answer in either order; each answer shrinks its badge to a dot.
        assertTrue(Screens.waitFor(() -> trendBadge.getVisibility() == View.VISIBLE && praiseBadge.getTextSize() == trendBadge.getTextSize()));
        assertEquals(View.GONE, praiseBadge.getVisibility());

        hub.findViewById(R.id.trend_view).performClick();
        Intent next = shadowOf(hub).getNextStartedActivity();
        assertEquals(OtherMessageActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("message_type", 0));
        assertEquals(View.GONE, trendBadge.getVisibility());
    }
}
