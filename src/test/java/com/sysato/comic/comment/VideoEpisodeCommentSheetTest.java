/*
 * Signs a reader in, opens a video episode's comment sheet through its route inside
 * GeneralActivity, and posts a comment from it. The sheet's post control adds a
 * CommentDialogFragment to the sheet's child fragment manager under the tag
 * "video_make_episode_dialog". The test fills that dialog's edit field and presses send. It passes
 * once the dialog is gone and the sheet's list shows the new text. It also checks that the stub
 * server answered the sendComment request.
 */
package com.sysato.comic.comment;

import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.sysato.comic.container.GeneralActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import stubserver.StubServer;
import testsupport.Screens;

/** A video episode's comment sheet, opened through its route: the episode's comments, and one the viewer posts from it. */
@RunWith(RobolectricTestRunner.class)
public class VideoEpisodeCommentSheetTest {
    @Rule
    public final Screens.Session session = new Screens.Session();

    @Test
    public void aSignedInViewerPostsACommentThatTheSheetThenLists() {
        Screens.signIn("reader1@comic.example", "reading123");
        GeneralActivity screen = session.open("manga://comment/dialog/video/list/episode?cartoon_id=51&episode_id=5101", GeneralActivity.class);
        // The test expects the routed fragment in android.R.id.content, and the assertion message
        // prints whatever fragment it found there instead.
        Fragment sheet = screen.getSupportFragmentManager().findFragmentById(android.R.id.content);
        assertTrue(String.valueOf(sheet), sheet instanceof VideoEpisodeCommentBottomSheetDialogFragment);

        sheet.requireView().findViewById(R.id.post_container).performClick();
        // The input dialog is added through a fragment transaction, so the test polls for its tag
        // instead of reading the fragment manager at once.
        assertTrue(Screens.waitFor(() -> sheet.getChildFragmentManager().findFragmentByTag("video_make_episode_dialog") != null));
        CommentDialogFragment input = (CommentDialogFragment) sheet.getChildFragmentManager().findFragmentByTag("video_make_episode_dialog");
        EditText edit = input.requireView().findViewById(R.id.comment_edit);
        edit.setText("The rescue scene was great.");
        input.requireView().findViewById(R.id.send_button).performClick();

        // Both conditions are polled together: the dialog must be removed and the reloaded list
        // must contain the posted text.
        RecyclerView rows = sheet.requireView().findViewById(R.id.recycler_view);
        // The input closes (a posted transaction) and the list loads again with the comment.
        assertTrue(Screens.waitFor(() -> Screens.texts(rows, new ArrayList<>()).contains("The rescue scene was great.")
                && sheet.getChildFragmentManager().findFragmentByTag("video_make_episode_dialog") == null));
        // Seeing the sendComment path among the served requests shows the comment went to the
        // server and did not only appear in the list.
        assertTrue(StubServer.served().contains("app.comicreader.example/api/detail/sendComment"));
    }
}
