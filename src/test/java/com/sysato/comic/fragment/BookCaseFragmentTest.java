package com.sysato.comic.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;

import com.sysato.comic.db.ComicHistoryProvider;
import com.sysato.comic.main.MainActivity;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.dormenix.WebDialogs;
import start.StartApp;
import stubserver.StubServer;
import testsupport.Screens;

/** The bookcase dock tab, opened by the app's history link as the start opens it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class BookCaseFragmentTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        Screens.useStubServer();
        WebDialogs.setShowGenderHint(app, false);
    }

    @After
    public void tearDown() {
        StubServer.stop();
    }

    @Test
    public void theHistoryLinkShowsTheComicsRead() {
        ContentValues values = new ContentValues();
        values.put("id", 51);
        values.put("name", "Lantern Road");
        values.put("last_episode", 2);
        values.put("episode_count", 12);
        values.put("history_status", 0);
        values.put("recent_date", 1051L);
        app.getContentResolver().insert(ComicHistoryProvider.comicHistoryUri, values);

        Activity screen = StartApp.launch("truecolor.manga://history", 8);

        assertEquals(MainActivity.class, screen.getClass());
        BookCaseFragment bookcase = (BookCaseFragment) ((MainActivity) screen).getSupportFragmentManager()
                .findFragmentByTag("manga://app/bookcase");
        assertTrue(bookcase.isVisible());
        assertTrue(Screens.waitFor(() -> Screens.texts(bookcase.requireView(), new ArrayList<>()).contains("Lantern Road")));
    }
}
