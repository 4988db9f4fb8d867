/*
 * Robolectric tests of comic downloads. Episodes are chosen through testsupport.Downloads,
 * DownloadComicService or DownloadManager2 fetches their pages from StubServer, and the tests
 * check notifications, the status stored by DownloadEpisodeProvider, the page files on disk and
 * the requests the server saw. Other tests drive the screens: the download manager, opened by
 * route, for listing and deleting, and DownloadSelectActivity's episode picker for queuing.
 * waitFor pumps the main looper while polling a condition and fails the test if the condition
 * never holds.
 */
package app.download3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.Downloads.chooseEpisodes;
import static testsupport.Downloads.runService;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.dialog4.ViewDialogFragment;
import app.download2.DownloadManager2;
import app.router.RouterFacade;
import testsupport.Downloads;
import testsupport.Screens;
import com.sysato.comic.activity.DownloadManagerActivity;
import com.sysato.comic.apps.DownloadSelectActivity;
import app.auth.AppConfig;
import com.sysato.comic.db.DownloadEpisodeProvider;
import com.sysato.comic.download.models.DownloadDetailInfo;
import com.sysato.comic.download.models.DownloadEpisodeInfo;
import com.sysato.comic.download.service.DownloadComicService;

import stubserver.StubServer;

/** Comic episodes downloaded from the stand-in server, listed and deleted, as the download screens start them. */
@RunWith(RobolectricTestRunner.class)
public class DownloadsTest {
    private Application app;

    @Before
    public void start() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Downloads.prepareDevice();
    }

    @After
    public void stop() {
        StubServer.stop();
    }

    /**
     * Polls every 20 ms for up to 3000 rounds (about 60 s), running main-looper tasks between
     * checks, and asserts at the end so that a timeout fails the test.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 3000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Looks for any posted notification whose text equals the given string. String.valueOf turns a
     * missing text into "null", which matches no expected text.
     */
    private boolean notified(String text) {
        for (Notification notification : shadowOf((NotificationManager) app.getSystemService(NotificationManager.class)).getAllNotifications()) {
            if (text.equals(String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT)))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the download_status column of the episode's row, or -1 when no row exists; the
     * delete test relies on the -1 to see the row removed.
     */
    private int storedStatus(int episodeId) {
        try (Cursor cursor = app.getContentResolver().query(DownloadEpisodeProvider.contentUri, null,
                "episode_id=?", new String[]{String.valueOf(episodeId)}, null)) {
            return cursor.moveToFirst() ? cursor.getInt(cursor.getColumnIndexOrThrow("download_status")) : -1;
        }
    }

    @Test
    public void chosenEpisodeIsDownloadedFromTheServer() throws Exception {
        chooseEpisodes(1, 101);
        // The returned service is destroyed by the test once the awaited state is reached.
        DownloadComicService service = runService(null);
        // The downloader tells the user once its last episode is done.
        waitFor(() -> notified("Chapter 1 downloaded"));
        service.onDestroy();

        // The row must hold status 2 after the finish notice. The episode directory must hold 3
        // page files, none with a .tmp name and none empty.
        assertEquals(2, storedStatus(101));
        File[] pages = new File(DownloadStore.buildEpisodeDir(1, 101)).listFiles();
        assertEquals(3, pages.length);
        for (File page : pages) {
            assertFalse(page.getName().endsWith(".tmp"));
            assertTrue(page.length() > 0);
        }
        // The message lists every served request, so a failure shows what was called.
        assertTrue(StubServer.served().toString(), StubServer.served().contains("app.comicreader.example/api/cartooncontent/getPictrues"));
    }

    @Test
    public void episodeAddedAfterPauseAllIsDownloaded() throws Exception {
        chooseEpisodes(6, 601);
        DownloadManager2 manager = new DownloadManager2(app);
        // The worker is started and paused before the episode is added, so the test checks that an
        // addition made after pauseAll is still downloaded.
        manager.startDownloadThread();
        manager.pauseAll();
        // Give the paused worker time to end its loop.
        Thread.sleep(200);
        manager.addDownload(DownloadStore.findEpisode(6, 601));
        waitFor(() -> notified("Chapter 1 downloaded") && storedStatus(601) == 2);
        manager.pauseAll();
    }

    /** The download manager as the bookcase's edit entry opens it. */
    private DownloadManagerActivity openManager() {
        // Routes the bookcase's manager URI, then reads the Intent the router started and builds
        // that activity through setup() with it, so the screen gets the extras of a routed launch.
        RouterFacade.route(app, "manga://app/bookcase/manager/download?type=0");
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(DownloadManagerActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(DownloadManagerActivity.class, intent).setup().get();
    }

    @Test
    public void downloadedComicIsListed() throws Exception {
        chooseEpisodes(2, 201, 202);
        DownloadComicService service = runService(null);
        // Both download at once; the finished alert names whichever ends last.
        waitFor(() -> notified("Chapter 1 downloaded") || notified("Chapter 2 downloaded"));
        service.onDestroy();

        DownloadManagerActivity manager = openManager();
        List<String> shown = Screens.texts(manager.getWindow().getDecorView(), new ArrayList<>());
        // Screens.texts collects the texts shown in the window, which must include the comic's
        // title and a line starting with "2 downloaded".
        assertTrue(shown.toString(), shown.contains("Harbor Lights"));
        assertTrue(shown.toString(), shown.stream().anyMatch(text -> text.startsWith("2 downloaded")));
    }

    @Test
    public void deletedComicLeavesStorageAndList() throws Exception {
        chooseEpisodes(3, 301);
        DownloadComicService service = runService(null);
        waitFor(() -> notified("Chapter 1 downloaded"));

        DownloadManagerActivity manager = openManager();
        RecyclerView list = manager.findViewById(com.sysato.comic.bookcase.R.id.I0);
        // Finds the row of comic 3 among the details DownloadStore returns for type 1. If comic 3
        // is absent, get runs past the end of the list and throws.
        List details = DownloadStore.getDetailsByType(1);
        int row = 0;
        while (((DownloadDetailInfo) details.get(row)).comicId != 3) {
            row++;
        }
        list.findViewHolderForAdapterPosition(row).itemView.performClick();
        manager.findViewById(com.sysato.comic.bookcase.R.id.z).performClick();
        // Fragment transactions run on the main looper, so idling it lets the confirm dialog be
        // added before the lookup by delete_dialog_tag.
        shadowOf(Looper.getMainLooper()).idle();
        // The confirm dialog's button.
        ViewDialogFragment confirm = (ViewDialogFragment) manager.getSupportFragmentManager().findFragmentByTag("delete_dialog_tag");
        confirm.getContentView().findViewById(com.sysato.comic.base.ui.R.id.l).performClick();
        // The existing service instance is passed back in before the test waits for the deletion
        // to show.
        runService(service);
        // The deletion counts as complete only when the directory is gone, the provider row is
        // gone (-1), the comic has no sorted episodes and there is no detail record.
        waitFor(() -> !new File(DownloadStore.buildEpisodeDir(3, 301)).exists() && storedStatus(301) == -1
                && DownloadStore.getSortedEpisodes(3).isEmpty() && DownloadStore.findDetailByComicId(3) == null);
        service.onDestroy();
    }

    @Test
    public void paidEpisodeNotBoughtIsNotDownloaded() throws Exception {
        chooseEpisodes(4, 401, 402, 403);
        DownloadComicService service = runService(null);
        // The wait reads status and flag on this in-memory object repeatedly, and it also requires
        // the stored row to reach 4.
        DownloadEpisodeInfo paid = DownloadStore.findEpisode(4, 403);
        // The server's pay check: error code 1, kept with the episode so it is not resumed.
        waitFor(() -> paid.status == 4 && paid.flag == 1 && storedStatus(403) == 4);
        service.onDestroy();

        // Passes when the directory is missing or empty; only an existing directory that contains
        // files fails.
        assertFalse(new File(DownloadStore.buildEpisodeDir(4, 403)).exists()
                && new File(DownloadStore.buildEpisodeDir(4, 403)).list().length > 0);
    }

    @Test
    public void onMobileDataWithoutConsentNothingIsFetched() throws Exception {
        // Robolectric's connectivity shadow reports a connected network of type TYPE_MOBILE.
        shadowOf((ConnectivityManager) app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        AppConfig.init(app, "1", "test");
        chooseEpisodes(5, 501);
        DownloadComicService service = runService(null);
        DownloadEpisodeInfo episode = DownloadStore.findEpisode(5, 501);
        // The episode must reach status 4 both in memory and in the provider.
        waitFor(() -> episode.status == 4 && storedStatus(501) == 4);
        service.onDestroy();

        // No served request may contain getPictrues or /pic/, so neither the page list nor any
        // page was fetched.
        assertTrue(StubServer.served().stream().noneMatch(call -> call.contains("getPictrues") || call.contains("/pic/")));
    }

    /** The episode picker of the work's detail page, with the episode at this position chosen and its download button pressed. */
    private void chooseInPicker(int position) throws Exception {
        // Opens the picker for cartoon_id 8 by route and builds the started activity from the
        // router's Intent.
        RouterFacade.route(app, "manga://app/download?cartoon_id=8");
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(DownloadSelectActivity.class.getName(), intent.getComponent().getClassName());
        DownloadSelectActivity picker = Robolectric.buildActivity(DownloadSelectActivity.class, intent).setup().get();
        RecyclerView episodes = picker.findViewById(com.sysato.comic.download.R.id.download_episode_list);
        // Waits for the list to exist and hold the work's 6 episodes before anything is clicked.
        waitFor(() -> episodes != null && episodes.getAdapter() != null && episodes.getAdapter().getItemCount() == 6);
        episodes.measure(0, 0);
        // Measuring and laying out the list at 1080x1920 creates the view holders that
        // findViewHolderForAdapterPosition returns.
        episodes.layout(0, 0, 1080, 1920);
        episodes.findViewHolderForAdapterPosition(position).itemView.performClick();
        picker.findViewById(com.sysato.comic.download.R.id.l).performClick();
    }

    @Test
    public void episodesChosenInThePickerAreDownloaded() throws Exception {
        chooseInPicker(0);
        // The chosen episode is stored, then queued for the comic download service (the action it
        // answers to in the manifest), from a worker thread.
        List<String> started = new ArrayList<>();
        waitFor(() -> {
            // getNextStartedService consumes each recorded start, so every action is kept in
            // started across polls, and the DOWNLOAD_COMIC start may come after other starts.
            for (Intent start; (start = shadowOf(app).getNextStartedService()) != null; ) {
                started.add(start.getAction());
            }
            return started.contains("com.sysato.comic.action.DOWNLOAD_COMIC");
        });

        // The other ones are not.
        assertNotNull(DownloadStore.findEpisode(8, 801));
        assertNull(DownloadStore.findEpisode(8, 802));
    }

    @Test
    public void aPaidEpisodeChosenInThePickerIsNotQueuedBeforeItIsBought() throws Exception {
        // Chapter 3 of Midnight Detective has a price and the reader has not bought it.
        chooseInPicker(2);
        // A queued choice is stored from a worker thread: give it the time one takes.
        for (int i = 0; i < 100 && DownloadStore.findEpisode(8, 803) == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertNull(DownloadStore.findEpisode(8, 803));
    }
}
