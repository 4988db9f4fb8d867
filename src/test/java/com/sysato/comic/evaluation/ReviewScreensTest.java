/*
 * Robolectric tests of the review list and the review editor, opened by route against the stub
 * server. The list tests wait for the toolbar, score and count labels to fill. The empty case
 * draws the rating bar onto a bitmap and counts empty-star drawables in Robolectric's canvas
 * description. The signed-in editor tests first wait for SendEvaluationViewModel to deliver the
 * reader's own review, because that delivery resets the form. Only then do they enter stars and
 * text and either send through onOptionsItemSelected or press back.
 */
package com.sysato.comic.evaluation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProvider;

import com.google.gson.JsonObject;
import com.sysato.comic.evaluation.list.EvaluationListActivity;
import com.sysato.comic.evaluation.send.SendEvaluationViewModel;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import me.zhanghai.android.materialratingbar.MaterialRatingBar;
import stubserver.StubServer;
import testsupport.Screens;

/** The review list and the review editor, opened through their routes as the detail page and ComicRouter open them. */
@RunWith(RobolectricTestRunner.class)
public class ReviewScreensTest {
    @Rule
    public final Screens.Session session = new Screens.Session();

    @Test
    public void theReviewListShowsTheComicsScoreAndItsReviews() {
        // Work 3 is expected to have a single review and a score of 10.0, with the title in the
        // toolbar.
        EvaluationListActivity screen = session.open("manga://evaluation/list/3", EvaluationListActivity.class);
        Toolbar toolbar = screen.findViewById(R.id.toolbar);
        TextView score = screen.findViewById(R.id.score_label);
        TextView extra = screen.findViewById(R.id.extra_label);

        assertTrue(Screens.waitFor(() -> Screens.texts(screen.getWindow().getDecorView(), new ArrayList<>()).contains("A clever mystery.")
                && "The Quiet Library".equals(String.valueOf(toolbar.getTitle()))
                && "10.0".equals(score.getText().toString()) && "1 review".equals(extra.getText().toString())));
    }

    @Test
    public void aComicWithoutReviewsShowsItsFiveEmptyStars() {
        EvaluationListActivity screen = session.open("manga://evaluation/list/1", EvaluationListActivity.class);
        TextView extra = screen.findViewById(R.id.extra_label);
        assertTrue(Screens.waitFor(() -> "0 reviews".equals(extra.getText().toString())));

        View stars = screen.findViewById(R.id.rating_bar);
        // Math.max(1, ...) keeps the bitmap at least 1×1, since createBitmap rejects a zero size
        // when the bar has not been laid out.
        Canvas canvas = new Canvas(Bitmap.createBitmap(Math.max(1, stars.getWidth()), Math.max(1, stars.getHeight()), Bitmap.Config.ARGB_8888));
        stars.draw(canvas);
        // Splitting with limit -1 keeps trailing empty pieces, so the piece count minus one is the
        // number of "drawable/star_empty" mentions; for example, 6 pieces means 5 empty stars.
        assertEquals(5, shadowOf(canvas).getDescription().split("drawable/star_empty", -1).length - 1);
    }

    @Test
    public void aReviewWrittenInTheEditorLandsOnTheServer() {
        Screens.signIn("reader1@comic.example", "reading123");
        SendEvaluationActivity editor = session.open("manga://evaluation/sendEvaluation/1", SendEvaluationActivity.class);
        // The reader's own review (none yet) fills the editor once it has come; stars set before would be reset by it.
        boolean[] loaded = new boolean[1];
        // observeForever needs no lifecycle owner, and the flag flips on the first delivery, even
        // when the reader has no review yet.
        new ViewModelProvider(editor).get(SendEvaluationViewModel.class).getEvaluationResultLiveData().observeForever(own -> loaded[0] = true);
        assertTrue(Screens.waitFor(() -> loaded[0]));

        ((MaterialRatingBar) editor.findViewById(R.id.rating_bar)).setProgress(4);
        ((EditText) editor.findViewById(R.id.edit)).setText("Letters across the bay, told with care.");
        // RoboMenuItem stands in for the send menu item, so the send action runs without inflating
        // a menu.
        editor.onOptionsItemSelected(new RoboMenuItem(R.id.action_send));

        assertTrue(Screens.waitFor(editor::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        List<JsonObject> mine = new ArrayList<>();
        // Only reviews of work 1 by user 1 are counted, so other stored reviews do not matter, and
        // exactly one must exist.
        for (JsonObject review : StubServer.stored("reviews")) {
            if (review.get("work_id").getAsInt() == 1 && review.get("user_id").getAsInt() == 1) {
                mine.add(review);
            }
        }
        assertEquals(1, mine.size());
        assertEquals(4, mine.get(0).get("stars").getAsInt());
        assertEquals("Letters across the bay, told with care.", mine.get(0).get("content").getAsString());
    }

    @Test
    public void backAfterTypingAFirstReviewAsksBeforeDroppingIt() {
        Screens.signIn("reader1@comic.example", "reading123");
        SendEvaluationActivity editor = session.open("manga://evaluation/sendEvaluation/1", SendEvaluationActivity.class);
        boolean[] loaded = new boolean[1];
        new ViewModelProvider(editor).get(SendEvaluationViewModel.class).getEvaluationResultLiveData().observeForever(own -> loaded[0] = true);
        assertTrue(Screens.waitFor(() -> loaded[0]));

        ((EditText) editor.findViewById(R.id.edit)).setText("Letters across the bay, told with care.");
        // A back key-down after typing must bring up a confirmation dialog instead of finishing
        // the editor.
        editor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));

        assertTrue(!editor.isFinishing());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void aReviewShorterThanFifteenCharactersIsNotSent() {
        // There is no sign-in here; "Too short." has 10 characters, under 15, so the length check
        // stops the send before any request.
        SendEvaluationActivity editor = session.open("manga://evaluation/sendEvaluation/1", SendEvaluationActivity.class);
        ((MaterialRatingBar) editor.findViewById(R.id.rating_bar)).setProgress(3);
        ((EditText) editor.findViewById(R.id.edit)).setText("Too short.");
        editor.onOptionsItemSelected(new RoboMenuItem(R.id.action_send));

        assertTrue(Screens.waitFor(() -> editor.getString(R.string.evaluation_content_too_short).equals(Screens.lastToast())));
        assertTrue(!editor.isFinishing());
        // The evaluation/send path must be absent from the served requests, which proves nothing
        // was sent.
        assertTrue(!StubServer.served().contains("app.comicreader.example/api/evaluation/send"));
    }
}
