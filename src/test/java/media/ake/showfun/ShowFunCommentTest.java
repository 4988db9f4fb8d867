/*
 * Opens a video's comment sheet through its route and checks what the ShowFunServer answers show.
 * The sheet is a DialogFragment created by Navigator and shown under the tag "comments". texts
 * reads the visible strings of the sheet's dialog window, and composer finds the comment input
 * among the sheet's child fragments. The first test signs in, sends a comment through the composer
 * and waits for the list to update. The second recreates the home and counts the comment lists
 * inside the restored sheet.
 */
package media.ake.showfun;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.List;

import base.common.route.Navigator;
import media.ake.showfun.comment.R;
import media.ake.showfun.comment.dialogfragment.MakeCommentDialogFragment;
import media.ake.showfun.comment.fragment.CommentListFragment;
import media.ake.showfun.manager.AccountManager;
import start.StartApp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(ShowFunTestRunner.class)
public class ShowFunCommentTest {
    @Rule
    public final ShowFunServer server = new ShowFunServer();

    /**
     * The comment sheet (its route) lists a video's comments from the server, a reply's mention as
     * "@name"; a signed-in user's new comment is sent and the list shows it.
     */
    @Test
    public void commentsShowAndSend() throws Exception {
        AccountManager.INSTANCE.login("showfun-token-7001");
        AppCompatActivity home = (AppCompatActivity) ShowFunHomeTest.launchHome();
        FragmentManager fm = home.getSupportFragmentManager();
        // video_id=1 in the route picks the video whose comments the server returns.
        DialogFragment sheet = (DialogFragment) Navigator.INSTANCE.createFragment(home, fm, "showfun://app/comment/dialog/list?video_id=1");
        sheet.show(fm, "comments");
        // The wait covers the reply with its "@Ana" mention, the heading's count of 2 and the
        // first comment's text.
        ShowFunHomeTest.waitFor(() -> texts(sheet).containsAll(
                List.of("@Ana Same, I watched it twice", "Comments 2", "The last scene on the train!", "Ana", "1")));

        // The send area opens the composer as a child of the sheet; its view exists only later,
        // hence the wait.
        sheet.requireView().findViewById(R.id.comment_send_parent).performClick();
        ShowFunHomeTest.waitFor(() -> composer(sheet) != null && composer(sheet).getView() != null);
        View composer = composer(sheet).requireView();
        ((EditText) composer.findViewById(R.id.comment_edit)).setText("Waiting for episode 3");
        composer.findViewById(R.id.comment_send).performClick();
        // The count moves from 2 to 3, and the new comment shows under "Mia", the name expected
        // for the signed-in user.
        ShowFunHomeTest.waitFor(() -> texts(sheet).containsAll(List.of("Comments 3", "Waiting for episode 3", "Mia")));
    }

    /** Turned, the screen keeps one comment list in the sheet. */
    @Test
    public void turnedSheetKeepsOneList() throws Exception {
        AppCompatActivity home = (AppCompatActivity) ShowFunHomeTest.launchHome();
        FragmentManager fm = home.getSupportFragmentManager();
        DialogFragment sheet = (DialogFragment) Navigator.INSTANCE.createFragment(home, fm, "showfun://app/comment/dialog/list?video_id=1");
        sheet.show(fm, "comments");
        ShowFunHomeTest.waitFor(() -> texts(sheet).contains("The last scene on the train!"));
        // Activities created during the recreate are recorded; idling the main looper inside the
        // action lets the new activity be built before recording stops.
        List<Activity> created = ShowFunHomeTest.createdWhile(() -> {
            home.recreate();
            shadowOf(Looper.getMainLooper()).idle();
        });
        // The recreated home is the created activity of the same class as the old one.
        AppCompatActivity turned = (AppCompatActivity) created.stream().filter(a -> a.getClass() == home.getClass()).findFirst().get();
        // The restored sheet is found by the tag it was shown with.
        DialogFragment restored = (DialogFragment) turned.getSupportFragmentManager().findFragmentByTag("comments");
        ShowFunHomeTest.waitFor(() -> texts(restored).contains("The last scene on the train!"));
        // Restoring the sheet must not add a second CommentListFragment next to the one brought
        // back from saved state.
        int lists = 0;
        for (Fragment f : restored.getChildFragmentManager().getFragments()) {
            if (f instanceof CommentListFragment) lists++;
        }
        assertEquals(1, lists);
    }

    private static List<String> texts(DialogFragment sheet) {
        // Until the dialog exists this returns an empty list, so waitFor keeps polling instead of
        // failing on a null.
        return sheet.getDialog() == null ? List.of() : StartApp.visibleTexts(sheet.getDialog().getWindow().getDecorView());
    }

    private static MakeCommentDialogFragment composer(DialogFragment sheet) {
        // Only the sheet's direct children are searched; null means the composer hasn't been added
        // yet.
        for (Fragment f : sheet.getChildFragmentManager().getFragments()) {
            if (f instanceof MakeCommentDialogFragment) return (MakeCommentDialogFragment) f;
        }
        return null;
    }
}
