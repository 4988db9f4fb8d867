/*
 * Runs the first-run flow from StartApp.launch: a click in the guide must start
 * NewUserRecommendActivity, which lists the server's hot works for the chosen gender. Adding them
 * must make them favorites and hand over to MainActivity. Before each test the stub server is
 * started and registered and promoted as the line in PriorHostRules, so requests reach it. Started
 * activities are read from the application's shadow after idling the main looper. The picks screen
 * is then built by hand from the captured intent, since Robolectric records starts without
 * launching them.
 */
package com.sysato.comic.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.bravovio.web.PriorHostRules;
import com.sysato.comic.R;
import com.sysato.comic.main.MainActivity;
import com.sysato.comic.models.ComicDetailResult;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

import app.dormenix.FavoriteManager;
import start.StartApp;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The first run's picks: after the guide, the hot works for the chosen gender come from the server,
 * and adding them puts them in the bookcase and opens the main screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class NewUserRecommendActivityTest {
    @Before
    public void startServer() {
        StubServer.start();
        PriorHostRules.registerRules(new String[]{StubServer.lineName()}, new String[][]{StubServer.lineRule()});
        PriorHostRules.promoteHost(StubServer.lineName());
    }

    @After
    public void stopServer() {
        StubServer.stop();
    }

    private static Intent nextStarted(Application application) {
        // Idles first so posted starts are recorded; getNextStartedActivity then takes the oldest
        // recorded start, or null when there is none.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(application).getNextStartedActivity();
    }

    @Test
    public void theChosenGendersHotWorksAreAddedToTheBookcase() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        Activity guide = StartApp.launch(null, 8);
        guide.findViewById(R.id.u).performClick();
        Intent picks = nextStarted(application);
        assertEquals(NewUserRecommendActivity.class.getName(), picks.getComponent().getClassName());

        Activity screen = Robolectric.buildActivity(NewUserRecommendActivity.class, picks).setup().get();
        List<String> texts = StartApp.visibleTexts(screen);
        // Polls up to 250 times, 20 ms apart (about five seconds), idling the main looper each
        // round so the server's answer reaches the screen.
        for (int i = 0; i < 250 && !texts.contains("Harbor Lights"); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            texts = StartApp.visibleTexts(screen);
        }
        assertTrue(texts.toString(), texts.contains("Harbor Lights"));
        // A work the chosen gender's list doesn't hold must not show.
        assertFalse(texts.toString(), texts.contains("Blade of Dawn"));

        screen.findViewById(R.id.b).performClick();

        ComicDetailResult.ComicDetail harborLights = new ComicDetailResult.ComicDetail();
        // Only the id is set, 1, the work checked for in the favorites.
        harborLights.id = 1;
        // The favorites database is read off the main thread, as the bookcase reads it.
        boolean[] favorited = new boolean[1];
        // Up to 100 reads; each reader thread is joined before the flag is looked at, so the read
        // has finished, and only reads after the first wait 20 ms.
        for (int i = 0; i < 100 && !favorited[0]; i++) {
            Thread reader = new Thread(() -> favorited[0] = FavoriteManager.isFavorited(application, harborLights));
            reader.start();
            reader.join();
            Thread.sleep(i == 0 ? 0 : 20);
        }
        assertTrue(favorited[0]);
        assertTrue(screen.isFinishing());
        // The start that follows the picks screen must be the main screen.
        assertEquals(MainActivity.class.getName(), nextStarted(application).getComponent().getClassName());
    }
}
