package com.sysato.comic.usetime;

import android.app.Application;
import android.webkit.WebView;

import com.bravovio.webview.QxWebView;
import com.sysato.comic.R;
import com.sysato.comic.container.GeneralActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Method;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.api.AppRouter;
import testsupport.Screens;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The time spent in the app's web pages today: each web page the app opens marks the app in use
 * (UseTimeTracker), and a page asks for today's seconds through its "kankan" bridge.
 */
@RunWith(RobolectricTestRunner.class)
public class UseTimeTrackerTest {
    private static final Pattern RESULT = Pattern.compile("javascript: callbackGetTodayUseTimeResult\\(7, (\\d+)\\);");

    private final Application application = RuntimeEnvironment.getApplication();
    private ActivityController<GeneralActivity> first;
    private ActivityController<GeneralActivity> second;

    @After
    public void tearDown() {
        second.destroy();
        first.destroy();
    }

    private static ActivityController<GeneralActivity> openPage(Application application) {
        AppRouter.openWebView(application, "https://pages.example/task.html");
        return Screens.started(GeneralActivity.class);
    }

    @Test
    public void aPageReadsTheSecondsTheAppWasInUseToday() throws Exception {
        // Today's records start empty (the tracker and its database outlive a test here).
        UseTimeTracker.Tracker.getInstance(application).finish();
        UseTimeDatabase.DatabaseHolder.getDatabase(application).clearAllTables();

        first = openPage(application);
        long opened = System.currentTimeMillis();
        Screens.waitFor(() -> System.currentTimeMillis() > opened + 2200);
        second = openPage(application);
        WebView page = (WebView) ((QxWebView) second.get().findViewById(R.id.w)).getChildAt(0);
        Object bridge = shadowOf(page).getJavascriptInterface("kankan");
        Method todayUseTime = bridge.getClass().getMethod("_getTodayUseTime", int.class);
        todayUseTime.setAccessible(true);

        // The second page's mark closes the time since the first one's (stored off the main thread).
        int[] seconds = {-1};
        boolean counted = Screens.waitFor(() -> {
            try {
                todayUseTime.invoke(bridge, 7);
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
            Screens.waitFor(() -> RESULT.matcher(String.valueOf(shadowOf(page).getLastLoadedUrl())).matches());
            Matcher result = RESULT.matcher(shadowOf(page).getLastLoadedUrl());
            seconds[0] = result.matches() ? Integer.parseInt(result.group(1)) : -1;
            return seconds[0] >= 2;
        });
        assertTrue("today's seconds: " + seconds[0], counted);
    }
}
