/*
 * Opens the episode comment screen and a comment's thread screen through their routes with
 * Screens.Session, against StubServer. It checks what they list, the layout of the input bar, that
 * a sent comment or reply reaches the server and shows in the list, and that a second like tap
 * makes no second request. waitForRow scrolls a list to its end and polls for a text, and send
 * fills the input bar's edit view and clicks its button. Tests that post sign in before opening
 * the screen, and server calls are checked through StubServer.served, the paths the server
 * answered.
 */
package com.sysato.comic.comment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sysato.comic.activity.EpisodeCommentDetailActivity;
import com.sysato.comic.layouts.CommentEditView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;
import testsupport.Screens;

/**
 * The comment screens, opened through their routes as the comment lists open them: an episode's
 * comments under the input bar, and one comment's thread; a comment and a reply sent from them.
 */
@RunWith(RobolectricTestRunner.class)
public class CommentScreensTest {
    /**
     * The rule gives each test its own session, through which the screens are opened.
     */
    @Rule
    public final Screens.Session session = new Screens.Session();

    /**
     * Waits until a row of the list shows the text; the newest rows are at its end, which is scrolled to as a reader
     * would. Up to 40 s: a sent text takes two requests (the post and the reload), each trying https first.
     */
    private static void waitForRow(Activity screen, int list, String text) {
        // Polled again and again, reading the list afresh each time because the screen may not
        // have created it or its adapter yet; an empty list counts as not shown.
        BooleanSupplier shown = () -> {
            RecyclerView rows = screen.findViewById(list);
            if (rows == null || rows.getAdapter() == null || rows.getAdapter().getItemCount() == 0) {
                return false;
            }
            // Scrolling to the last position creates views for the newest rows, since texts only
            // sees views that exist.
            rows.scrollToPosition(rows.getAdapter().getItemCount() - 1);
            return Screens.texts(rows, new ArrayList<>()).contains(text);
        };
        // Two waits in a row double the time allowed, because || runs the second only when the
        // first has given up.
        assertTrue(text, Screens.waitFor(shown) || Screens.waitFor(shown));
    }

    /** Types the text into the input bar and taps send. */
    private static EditText send(Activity screen, String text) {
        CommentEditView input = screen.findViewById(R.id.comment_edit_view);
        input.getEditView().setText(text);
        screen.findViewById(com.sysato.comic.base.ui.R.id.U0).performClick();
        // The edit view is returned so that a caller can check it after sending, for example that
        // it was emptied.
        return input.getEditView();
    }

    @Test
    public void theEpisodesCommentsShowUnderTheSortTabs() {
        // The route's query picks cartoon 1 and episode 101, whose comments the server holds.
        Activity screen = session.open("manga://comment/episodeComment?cartoon_id=1&episode_id=101", EpisodeCommentActivity.class);

        waitForRow(screen, R.id.recycler_view, "The letters made me cry.");
        // "Hot" and "Episode comments" are the texts expected for the sort tab and the title.
        assertTrue(Screens.waitFor(() -> Screens.texts(screen.getWindow().getDecorView(), new ArrayList<>()).containsAll(List.of("Hot", "Episode comments"))));
    }

    @Test
    public void theInputBarShowsItsEditBoxAndSendButtonWholeAboveItsIcon() {
        Activity screen = session.open("manga://comment/episodeComment?cartoon_id=1&episode_id=101", EpisodeCommentActivity.class);
        CommentEditView input = screen.findViewById(R.id.comment_edit_view);
        // Waits for a layout pass; before it every height and top is 0, and the checks below would
        // prove nothing.
        assertTrue(Screens.waitFor(() -> input.getHeight() > 0));

        // Positions are measured inside the input bar: a top above 0 and a bottom below its height
        // mean no child is cut off at the bar's edges.
        assertTrue(input.getEditView().getTop() > 0);
        assertTrue(input.findViewById(com.sysato.comic.base.ui.R.id.U0).getTop() > 0);
        assertTrue(input.findViewById(com.sysato.comic.base.ui.R.id.i).getBottom() < input.getHeight());
    }

    @Test
    public void aSentCommentLandsOnTheServerAndJoinsTheList() {
        // Posting needs a signed-in account.
        Screens.signIn("reader1@comic.example", "reading123");
        Activity screen = session.open("manga://comment/episodeComment?cartoon_id=1&episode_id=101", EpisodeCommentActivity.class);
        // The existing list is loaded before sending, so the wait that follows really tests for
        // the new row.
        waitForRow(screen, R.id.recycler_view, "The letters made me cry.");

        send(screen, "Lovely ending.");

        waitForRow(screen, R.id.recycler_view, "Lovely ending.");
        // served lists each path the server answered; the send endpoint must be among them.
        assertTrue(StubServer.served().contains("app.comicreader.example/api/detail/sendComment"));
    }

    @Test
    public void theThreadShowsTheCommentAndItsReplies() {
        Activity screen = session.open("manga://comment/episodeCommentDetail?commentId=1", EpisodeCommentDetailActivity.class);

        waitForRow(screen, R.id.comment_recycler_view, "The letters made me cry.");
        waitForRow(screen, R.id.comment_recycler_view, "Same here!");
        waitForRow(screen, R.id.comment_recycler_view, "Reader Two");
    }

    @Test
    public void aSentReplyLandsOnTheServerAndShowsInTheThread() {
        Screens.signIn("reader1@comic.example", "reading123");
        Activity screen = session.open("manga://comment/episodeCommentDetail?commentId=1", EpisodeCommentDetailActivity.class);
        waitForRow(screen, R.id.comment_recycler_view, "Same here!");

        EditText input = send(screen, "Me too, every time.");

        // An emptied edit view shows that the screen took the reply.
        assertEquals("", input.getText().toString());
        waitForRow(screen, R.id.comment_recycler_view, "Me too, every time.");
        assertTrue(StubServer.served().contains("app.comicreader.example/api/comment/replyToComment"));
    }

    @Test
    public void tappingTheLikeOfALikedCommentAgainCountsItOnce() {
        Screens.signIn("reader1@comic.example", "reading123");
        Activity screen = session.open("manga://comment/episodeCommentDetail?commentId=1", EpisodeCommentDetailActivity.class);
        waitForRow(screen, R.id.comment_recycler_view, "The letters made me cry.");
        RecyclerView rows = screen.findViewById(R.id.comment_recycler_view);
        // Row 0 is scrolled into view and waited for, because findViewHolderForAdapterPosition
        // returns null for a position that has no bound view.
        rows.scrollToPosition(0);
        Screens.waitFor(() -> rows.findViewHolderForAdapterPosition(0) != null);

        rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.like_button).performClick();
        // The first like must be answered before the second tap, so that the second tap meets a
        // comment that is already liked.
        Screens.waitFor(() -> Screens.answered("api/comment/like"));
        rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.like_button).performClick();
        // Waits for the list's layout to settle before the count is read.
        Screens.waitFor(() -> !rows.isLayoutRequested());

        TextView like = rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.like_button);
        // After both taps the shown count is 5, and the like endpoint appears exactly once in
        // served, so the second tap sent no request.
        assertEquals("5", like.getText().toString());
        assertEquals(1, StubServer.served().stream().filter(call -> call.endsWith("api/comment/like")).count());
    }
}
