/*
 * Drives one work's download list. Episodes are chosen through the test helper, the service is run
 * by hand through Downloads.runService, and the list screen is opened through the bookcase router.
 * Tests call runService inside their wait loops so the service picks up queued work. Each
 * episode's state is read back from DownloadStore and from the texts on screen. After each test
 * the screen is taken through pause, stop and destroy, the service is destroyed and the stub
 * server is stopped.
 */
package com.sysato.comic.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.Downloads.chooseEpisodes;

import android.app.Application;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.dialog4.ViewDialogFragment;
import app.download3.DownloadStore;
import app.navigation.BookcaseRouter;
import com.sysato.comic.bookcase.R;
import com.sysato.comic.download.service.DownloadComicService;
import stubserver.StubServer;
import testsupport.Downloads;
import testsupport.Screens;

/** One work's downloads, as a row of the bookcase's downloads page opens them: pause, start, delete. */
@RunWith(RobolectricTestRunner.class)
public class DownloadEpisodeListTest {
    private Application app;
    /**
     * Passed back into Downloads.runService on each run and destroyed in stop; it stays null until
     * the first run.
     */
    private DownloadComicService service;
    /**
     * Set by open; it stays null when a test never opens the list, which stop checks for.
     */
    private ActivityController<DownloadEpisodeListActivity> screen;

    @Before
    public void start() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Downloads.prepareDevice();
    }

    @After
    public void stop() {
        if (screen != null) {
            screen.pause().stop().destroy();
        }
        if (service != null) {
            service.onDestroy();
        }
        StubServer.stop();
    }

    private void runService() {
        service = Downloads.runService(service);
    }

    private DownloadEpisodeListActivity open(int comicId) {
        BookcaseRouter.INSTANCE.openDownloadEpisodes(app, comicId);
        screen = Screens.started(DownloadEpisodeListActivity.class);
        return screen.get();
    }

    private List<String> shown() {
        return Screens.texts(screen.get().getWindow().getDecorView(), new ArrayList<>());
    }

    /** A tap the page's click throttle lets through (it takes one tap each half second). */
    private static void tap(View view) throws InterruptedException {
        // A wait of 600 ms exceeds the half-second throttle, so each tap counts even right after
        // another one.
        Thread.sleep(600);
        view.performClick();
    }

    private View row(int position) {
        RecyclerView list = screen.get().findViewById(R.id.recycler_view);
        // Measures and lays out the list at a fixed size so its view holders exist before one is
        // looked up by position.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private View dialogView(String tag, int id) {
        // The dialog fragment is added asynchronously, so the lookup first waits for its tag to
        // appear.
        Screens.waitFor(() -> screen.get().getSupportFragmentManager().findFragmentByTag(tag) != null);
        return ((ViewDialogFragment) screen.get().getSupportFragmentManager().findFragmentByTag(tag)).getContentView().findViewById(id);
    }

    @Test
    public void pausedEpisodesWaitAndOneStartedIsDownloadedFromTheServer() throws Exception {
        // Queues episodes 101 and 102 of work 1.
        chooseEpisodes(1, 101, 102);
        // The download service has not run yet: the episodes wait (or stand paused, if the app's
        // start read them back from their empty folders first).
        while (shadowOf(app).getNextStartedService() != null) {
            // dropped
        }
        // The drain above throws away the queued service starts, so only runService drives the
        // service from here on.
        open(1);

        tap(screen.get().findViewById(R.id.pause_all));
        assertTrue(Screens.waitFor(() -> {
            runService();
            // Waits for the pause toast and for two rows showing Pause, calling runService on each
            // poll so the service handles the pause.
            return "All downloads paused".equals(Screens.lastToast()) && shown().stream().filter("Pause"::equals).count() == 2;
        }));

        tap(row(0));
        tap(dialogView("DOWNLOAD_START_DIALOG_TAG", R.id.first_item));
        runService();
        // Starting row 0 through the dialog's first item queues episode 101 alone; the test waits
        // for status 2 together with the Downloaded text.
        assertTrue(Screens.waitFor(() -> DownloadStore.findEpisode(1, 101).status == 2 && shown().contains("Downloaded")));

        assertTrue(shown().toString(), shown().contains("Pause"));
        // The episode's folder must hold exactly three files after the download.
        assertEquals(3, new File(DownloadStore.buildEpisodeDir(1, 101)).listFiles().length);
        // Episode 102 was never started, so its status is still 0.
        assertEquals(0, DownloadStore.findEpisode(1, 102).status);
        assertTrue(StubServer.served().toString(), StubServer.served().contains("app.comicreader.example/api/cartooncontent/getPictrues"));
    }

    @Test
    public void episodesChosenInEditModeAreDeletedFromStorageAndList() throws Exception {
        chooseEpisodes(1, 101, 102);
        runService();
        assertTrue(Screens.waitFor(() -> DownloadStore.findEpisode(1, 101).status == 2 && DownloadStore.findEpisode(1, 102).status == 2));
        open(1);

        // Edit mode begins with delete disabled until a row is checked.
        shadowOf(screen.get()).clickMenuItem(R.id.action_edit);
        assertFalse(screen.get().findViewById(R.id.delete).isEnabled());
        // Row 1 is episode 102, the one whose folder must be gone afterwards.
        tap(row(1));
        assertTrue(screen.get().findViewById(R.id.delete).isEnabled());
        tap(screen.get().findViewById(R.id.delete));
        // Confirms in the multiple-delete dialog, whose view id comes from the base ui module.
        tap(dialogView("delete_multiple_dialog_tag", com.sysato.comic.base.ui.R.id.l));
        runService();
        // The service carries out the deletion, so the wait checks the folder, the store and the
        // list together.
        assertTrue(Screens.waitFor(() -> !new File(DownloadStore.buildEpisodeDir(1, 102)).exists()
                && DownloadStore.getSortedEpisodes(1).size() == 1 && !shown().contains("Chapter 2")));

        assertTrue(new File(DownloadStore.buildEpisodeDir(1, 101)).exists());
        assertTrue(shown().toString(), shown().contains("Chapter 1"));
    }

    @Test
    public void aPaidEpisodeNotBoughtIsMarkedToBeBought() throws Exception {
        // Chapter 3 of work 4 has a price the reader has not paid: the server's pay check refuses it.
        chooseEpisodes(4, 401, 403);
        runService();
        // Episode 401 must reach status 2, while the unpaid episode 403 ends with status 4.
        assertTrue(Screens.waitFor(() -> DownloadStore.findEpisode(4, 401).status == 2 && DownloadStore.findEpisode(4, 403).status == 4));
        open(4);

        assertTrue(shown().toString(), shown().contains("Downloaded") && shown().contains("Not downloaded"));
        // Exactly one row offers the purchase, the row of the unpaid chapter.
        assertEquals(shown().toString(), 1, shown().stream().filter("Buy to download"::equals).count());
    }
}
