/*
 * Tests the watch history screen against a history table filled directly through the DAO, with the
 * ShowFunServer rule answering the detail page. setUp clears videos 1 and 2, then saves three
 * entries in order, with short sleeps between them: Night Train episode 1, Sea Story episode 1,
 * then Night Train episode 2. Night Train is therefore the last watched video, and Episode 2 is
 * its last episode. Tests open HistoryActivity either from the home's history button or directly.
 * They long-press a row to start editing, delete through the confirmation dialog, select all, and
 * open a row's detail. confirm is package-level so other tests can use it.
 */
package media.ake.showfun;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import app.shared.core.db.dao.VideoHistoryDao;
import media.ake.showfun.db.AppDatabase;
import media.ake.showfun.dialog.AppAlertDialogFragment;
import media.ake.showfun.main.R;
import media.ake.showfun.main.detail.DetailActivity;
import media.ake.showfun.main.history.HistoryActivity;
import media.ake.showfun.model.VideoEpisode;
import start.StartApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(ShowFunTestRunner.class)
public class ShowFunHistoryTest {
    /**
     * The application serves both the database lookup and shadowOf(app), which reads the
     * activities the app started.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private VideoHistoryDao dao;

    @Rule
    public final ShowFunServer server = new ShowFunServer();

    @Before
    public void setUp() throws Exception {
        dao = AppDatabase.Companion.getDatabase(app).getVideoHistoryDao();
        // The database outlives one test, so earlier entries for videos 1 and 2 are removed before
        // the new ones are saved.
        dao.deleteByVideoIds(List.of("1", "2"));
        // What the player records while an episode plays.
        dao.saveHistory("Night Train", "Lin", "1", episode("101", "Episode 1"), 30_000);
        // The sleeps keep the three saves apart in time, which the last-watched-first order relies
        // on.
        Thread.sleep(5);
        dao.saveHistory("Sea Story", "Ana", "2", episode("201", "Episode 1"), 10_000);
        Thread.sleep(5);
        // A second save for video 1, with episode 102, makes Night Train the latest entry and
        // Episode 2 its last episode.
        dao.saveHistory("Night Train", "Lin", "1", episode("102", "Episode 2"), 5_000);
    }

    /** The home's history button lists the watched videos, last watched first, with their last episode. */
    @Test
    public void homeHistoryButtonListsWatchedVideos() throws Exception {
        Activity home = ShowFunHomeTest.launchHome();
        home.findViewById(R.id.iv_history).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric records the started intent without creating the activity, so the test builds
        // HistoryActivity from that intent.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(HistoryActivity.class.getName(), intent.getComponent().getClassName());
        Activity history = Robolectric.buildActivity(HistoryActivity.class, intent).setup().get();
        ShowFunHomeTest.waitFor(() -> StartApp.visibleTexts(history).containsAll(List.of("Night Train", "Sea Story", "Episode 2")));
        List<String> texts = StartApp.visibleTexts(history);
        // Night Train was saved last, so it must come above Sea Story; the text list is the
        // failure message.
        assertTrue(texts.toString(), texts.indexOf("Night Train") < texts.indexOf("Sea Story"));
        // "Episode 1" may show under Sea Story, but above Sea Story it would mean Night Train's
        // row shows its older episode.
        assertFalse(texts.contains("Episode 1") && texts.indexOf("Episode 1") < texts.indexOf("Sea Story"));
    }

    /** A long press starts editing; deleting the picked video removes it from the stored history. */
    @Test
    public void editAndDelete() throws Exception {
        Activity history = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        ShowFunHomeTest.waitFor(() -> StartApp.visibleTexts(history).contains("Sea Story"));
        RecyclerView list = history.findViewById(R.id.recycler);
        // Row 0 is Night Train, the latest entry; the long press opens the edit panel and picks
        // that row, which is the one expected gone after the delete.
        list.getChildAt(0).performLongClick();
        assertEquals(View.VISIBLE, history.findViewById(R.id.cl_edit_panel).getVisibility());
        history.findViewById(R.id.cl_delete).performClick();
        confirm(history);
        ShowFunHomeTest.waitFor(() -> !StartApp.visibleTexts(history).contains("Night Train")
                && StartApp.visibleTexts(history).contains("Sea Story"));
    }

    /** A delete confirmation open when the system makes the screen again (a turn, a restore) closes: its buttons are gone. */
    @Test
    public void confirmationOpenWhenTheScreenIsMadeAgainCloses() throws Exception {
        ActivityController<HistoryActivity> controller = Robolectric.buildActivity(HistoryActivity.class).setup();
        Activity history = controller.get();
        ShowFunHomeTest.waitFor(() -> StartApp.visibleTexts(history).contains("Sea Story"));
        ((RecyclerView) history.findViewById(R.id.recycler)).getChildAt(0).performLongClick();
        history.findViewById(R.id.cl_delete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((AppCompatActivity) history).getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof AppAlertDialogFragment));
        // recreate destroys the activity and builds it again from saved state; no
        // AppAlertDialogFragment may come back.
        AppCompatActivity again = (AppCompatActivity) controller.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : again.getSupportFragmentManager().getFragments()) {
            assertFalse(f.toString(), f instanceof AppAlertDialogFragment);
        }
    }

    /** In editing, All checks every row's box, the last row's too. */
    @Test
    public void selectAllChecksEveryRow() throws Exception {
        Activity history = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        ShowFunHomeTest.waitFor(() -> StartApp.visibleTexts(history).contains("Sea Story"));
        RecyclerView list = history.findViewById(R.id.recycler);
        list.getChildAt(0).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        history.findViewById(R.id.cl_all).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // At least two rows must be laid out, so the check reaches past the first row to the last
        // one.
        assertTrue(list.getChildCount() >= 2);
        for (int i = 0; i < list.getChildCount(); i++) {
            assertTrue("row " + i, ((CheckBox) list.getChildAt(i).findViewById(R.id.cb_select)).isChecked());
        }
    }

    /** Answers OK to the delete confirmation the edit panel's Delete opened. */
    static void confirm(Activity activity) {
        // Idling lets the Delete click's confirmation fragment be added before the search.
        shadowOf(Looper.getMainLooper()).idle();
        AppAlertDialogFragment confirm = null;
        for (Fragment f : ((AppCompatActivity) activity).getSupportFragmentManager().getFragments()) {
            // The last AppAlertDialogFragment found is used; if there is none, confirm stays null
            // and requireView throws.
            if (f instanceof AppAlertDialogFragment) confirm = (AppAlertDialogFragment) f;
        }
        // The first child of the buttons container is taken as OK, and its label is checked before
        // the click.
        TextView ok = (TextView) ((android.view.ViewGroup) confirm.requireView().findViewById(R.id.buttons_container)).getChildAt(0);
        assertEquals("OK", ok.getText().toString());
        ok.performClick();
    }

    /** A watched video's row opens its detail: the video, its episodes and the other videos, from the server. */
    @Test
    public void rowOpensVideoDetail() throws Exception {
        Activity history = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        ShowFunHomeTest.waitFor(() -> StartApp.visibleTexts(history).contains("Sea Story"));
        ((RecyclerView) history.findViewById(R.id.recycler)).getChildAt(0).performClick();
        Activity detail = ShowFunPersonTest.next(DetailActivity.class);
        // The video and its episodes come by two requests.
        ShowFunHomeTest.waitFor(() -> StartApp.visibleTexts(detail).containsAll(
                List.of("Episode 3", "Night Train", "Lin", "24 episodes", "15.3K", "Night Train: the novel")));
        RecyclerView list = detail.findViewById(R.id.detail_recycler);
        // RecyclerView binds only rows near the screen, so scrolling to the last item makes the
        // other-videos section show.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        ShowFunHomeTest.waitFor(() -> StartApp.visibleTexts(detail).containsAll(List.of("More videos", "Sea Story", "Paper Moon")));
    }

    /**
     * Only the id and the episode name are set, the two values the saved entries use here.
     */
    private static VideoEpisode episode(String id, String name) {
        VideoEpisode episode = new VideoEpisode();
        episode.setId(id);
        episode.setEpisodeName(name);
        return episode;
    }
}
