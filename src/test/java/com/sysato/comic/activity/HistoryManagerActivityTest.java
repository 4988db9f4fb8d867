/*
 * Opens the history manager through RouterFacade with a "type" of "0" and checks two behaviors.
 * First, choosing a history row and confirming delete in its dialog removes that entry from
 * ComicHistoryProvider and from the screen. Second, the adapter is told about the loaded history
 * on the main thread. Histories are seeded with Screens.readInHistory, and the main looper is
 * idled by hand after clicks whose work is posted to it.
 */
package com.sysato.comic.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.dialog4.ViewDialogFragment;
import testsupport.Screens;
import app.nav.UriRequest;
import com.sysato.comic.db.ComicHistoryProvider;
import app.router.RouterFacade;
import task.TaskQueues;

/** The history manager, opened the way the bookcase's edit entry opens it. */
@RunWith(RobolectricTestRunner.class)
public class HistoryManagerActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private HistoryManagerActivity open() {
        UriRequest request = new UriRequest(app, "manga://app//bookcase/manager/history");
        request.withString("type", "0");
        // Routing starts the activity; Screens.started then picks up the started instance so its
        // views can be read.
        RouterFacade.route(request);
        return Screens.started(HistoryManagerActivity.class).get();
    }

    @Test
    public void chosenHistoryIsDeletedAndLeavesTheList() {
        Screens.readInHistory(41, "Lantern Road");
        Screens.readInHistory(42, "Salt Harbor");
        HistoryManagerActivity manager = open();
        RecyclerView list = manager.findViewById(com.sysato.comic.bookcase.R.id.recycler_view);
        assertTrue(Screens.waitFor(() -> Screens.texts(manager.getWindow().getDecorView(), new ArrayList<>()).containsAll(List.of("Lantern Road", "Salt Harbor"))));

        // The row index is taken from ComicHistoryProvider's order, taken to match the adapter's
        // positions; the loop would run past the end and throw if "Salt Harbor" were missing.
        int row = 0;
        while (!"Salt Harbor".equals(ComicHistoryProvider.getComicHistory().get(row).title)) {
            row++;
        }
        // Tapping the row chooses it before delete is pressed.
        list.findViewHolderForAdapterPosition(row).itemView.performClick();
        manager.findViewById(com.sysato.comic.bookcase.R.id.delete).performClick();
        // Idling runs the posted work, so the confirm dialog's fragment is added before it is
        // looked up by tag.
        shadowOf(Looper.getMainLooper()).idle();
        ViewDialogFragment confirm = (ViewDialogFragment) manager.getSupportFragmentManager().findFragmentByTag("delete_dialog_tag");
        confirm.getContentView().findViewById(com.sysato.comic.base.ui.R.id.l).performClick();
        // Idled again so the confirmed deletion has run before the provider and the screen are
        // checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, ComicHistoryProvider.getComicHistory().size());
        assertEquals("Lantern Road", ComicHistoryProvider.getComicHistory().get(0).title);
        List<String> shown = Screens.texts(manager.getWindow().getDecorView(), new ArrayList<>());
        assertTrue(shown.toString(), !shown.contains("Salt Harbor"));
    }

    @Test
    public void theLoadedHistoryReachesTheListOnTheMainThread() {
        Screens.readInHistory(43, "Quiet Mill");
        // The history load waits in its queue until the list is watched.
        TaskQueues.setMaxConcurrent("default_tag", 0);
        // A thread-safe list, since onChanged runs on whatever thread notifies the adapter; each
        // entry records whether that call was on the main looper.
        List<Boolean> onMain = new CopyOnWriteArrayList<>();
        try {
            RecyclerView list = open().findViewById(com.sysato.comic.bookcase.R.id.recycler_view);
            // Registered while the queue is held at zero, so the load cannot notify the adapter
            // before the observer is in place.
            list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    onMain.add(Looper.myLooper() == Looper.getMainLooper());
                }
            });
        } finally {
            // In finally so the held load is let run, with a limit of 2, even if opening the
            // screen throws.
            TaskQueues.setMaxConcurrent("default_tag", 2);
        }
        assertTrue(Screens.waitFor(() -> !onMain.isEmpty()));
        // Only the first notification, the one carrying the loaded history, is checked.
        assertTrue(onMain.get(0));
    }
}
