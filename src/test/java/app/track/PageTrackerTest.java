package app.track;

import android.app.Activity;
import android.os.Looper;
import android.view.KeyEvent;

import androidx.fragment.app.DialogFragment;

import com.google.gson.JsonObject;
import com.sysato.comic.R;
import com.sysato.comic.main.MainActivity;
import com.sysato.comic.page.data.PageTackDatabase;
import com.sysato.comic.page.lifecycle.ProcessLifecycleObserver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.dormenix.WebDialogs;
import start.StartApp;
import stubserver.StubServer;
import testsupport.Screens;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The pages a run shows are timed in the page-track database and uploaded to the track server when the app starts again. */
@RunWith(RobolectricTestRunner.class)
public class PageTrackerTest {
    @Before
    public void setUp() {
        Screens.useStubServer();
        WebDialogs.setShowGenderHint(RuntimeEnvironment.getApplication(), false);
    }

    @After
    public void tearDown() {
        StubServer.stop();
    }

    @Test
    public void theLastRunsPagesAreUploadedAtTheNextStart() {
        Activity screen = StartApp.launch(null, 8);
        int run = PageTracker.getInstance(screen).getSessionId();
        // Leaving through the exit dialog ends the run's session.
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
        ((DialogFragment) ((MainActivity) screen).getSupportFragmentManager().findFragmentByTag("exit_dialog_tag"))
                .requireDialog().findViewById(R.id.l).performClick();

        // The run's last page is stored off the main thread; the next process start comes after that.
        assertTrue(Screens.waitFor(() -> PageTackDatabase.getInstance(screen).pageRecordDao().getPagesBySession(run)
                .stream().anyMatch(page -> "MainActivity".equals(page.name))));
        // The next process start.
        new ProcessLifecycleObserver().onProcessCreate();

        assertTrue(Screens.waitFor(() -> {
            for (JsonObject upload : StubServer.stored("tracks")) {
                if (upload.get("path").getAsString().endsWith("/api/track/page")
                        && upload.get("body").getAsString().contains("\"page_key\":\"MainActivity\"")) {
                    return true;
                }
            }
            return false;
        }));
    }
}
