/*
 * Stores the stub server's notices in the system message provider as the main screen's start does,
 * opens the message page by its deep link and checks the rows it lists. Setup waits for the store
 * to finish before opening the page, then waits for two rows. titles reads the first text of each
 * row's front view, and row maps a title back to its list child, so tests click a row's front to
 * open it and its back to delete it.
 */
package com.sysato.comic.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import api.reading.ReadingApi;
import app.comic.widget.MessageItemView2;
import app.home.model.NoticeListResult;
import com.sysato.comic.R;
import com.sysato.comic.db.SystemMessageProvider;
import start.StartApp;
import testsupport.Screens;

/** The server's system notices, stored as the app's start stores them, on truecolor.manga://message. */
@RunWith(RobolectricTestRunner.class)
public class SystemMessageTest {
    private ListView list;

    @Before
    public void openMessages() {
        AccountScreens.start();
        StartApp.startProviders(RuntimeEnvironment.getApplication());
        // What MainActivity does on start: the notices after the last stored one go into system_message.db.
        boolean[] stored = {false};
        // Only notices newer than the last stored id are fetched. The callback runs later, so a
        // one-element array serves as the flag the wait below sees change.
        ReadingApi.fetchNotice(SystemMessageProvider.getLatestMessageId(), response -> {
            SystemMessageProvider.insertMessages(((NoticeListResult) response.data).data);
            stored[0] = true;
        });
        assertTrue(Screens.waitFor(() -> stored[0]));
        // Opening only after the insert has been stored means the page reads both notices.
        Activity screen = AccountScreens.open("truecolor.manga://message", SystemMessageActivity.class).visible().get();
        list = screen.findViewById(R.id.w);
        Screens.waitFor(() -> titles().size() == 2);
    }

    @After
    public void stop() {
        AccountScreens.stop();
    }

    private List<String> titles() {
        List<String> titles = new ArrayList<>();
        // Only MessageItemView2 children count, and the first text in a row's front view is taken
        // as its title.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i) instanceof MessageItemView2) {
                titles.add(Screens.texts(((MessageItemView2) list.getChildAt(i)).getFrontView(), new ArrayList<>()).get(0));
            }
        }
        return titles;
    }

    private MessageItemView2 row(String title) {
        // The position in titles is used as the child index, which matches only while every child
        // is a MessageItemView2.
        return (MessageItemView2) list.getChildAt(titles().indexOf(title));
    }

    @Test
    public void noticesShowNewestFirstAndOpeningOneMarksItRead() {
        assertEquals(List.of("Winter event", "Welcome"), titles());
        assertEquals(2, SystemMessageProvider.countUnread());

        // Clicking the front's background opens the notice, which marks it read, so the unread
        // count falls from 2 to 1.
        row("Winter event").getFrontView().getBgView().performClick();

        assertTrue(Screens.waitFor(() -> SystemMessageProvider.countUnread() == 1));
    }

    @Test
    public void deletingANoticeTakesItOffTheList() {
        // The back view's button deletes the notice, leaving only "Winter event".
        row("Welcome").getBackView().getBgView().performClick();

        assertTrue(Screens.waitFor(() -> titles().equals(List.of("Winter event"))));
    }
}
