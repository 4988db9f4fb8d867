package com.sysato.comic.comment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.sysato.comic.container.GeneralActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;

import app.account2.UserSession;
import stubserver.StubServer;
import testsupport.Screens;

/** A video episode's comment sheet, opened through its route: the episode's comments, and one the viewer posts from it. */
@RunWith(RobolectricTestRunner.class)
public class VideoEpisodeCommentSheetTest {
    private ActivityController<GeneralActivity> controller;

    @Before
    public void setUp() {
        Screens.useStubServer();
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.destroy();
        }
        UserSession.getInstance().setAccessToken(RuntimeEnvironment.getApplication(), null);
        StubServer.stop();
    }

    @Test
    public void aSignedInViewerPostsACommentThatTheSheetThenLists() {
        Screens.signIn("reader1@comic.example", "reading123");
        controller = Screens.open("manga://comment/dialog/video/list/episode?cartoon_id=51&episode_id=5101", GeneralActivity.class);
        Fragment sheet = controller.get().getSupportFragmentManager().findFragmentById(android.R.id.content);
        assertTrue(String.valueOf(sheet), sheet instanceof VideoEpisodeCommentBottomSheetDialogFragment);

        sheet.requireView().findViewById(R.id.post_container).performClick();
        assertTrue(Screens.waitFor(() -> sheet.getChildFragmentManager().findFragmentByTag("video_make_episode_dialog") != null));
        CommentDialogFragment input = (CommentDialogFragment) sheet.getChildFragmentManager().findFragmentByTag("video_make_episode_dialog");
        EditText edit = input.requireView().findViewById(R.id.comment_edit);
        edit.setText("The rescue scene was great.");
        input.requireView().findViewById(R.id.send_button).performClick();

        RecyclerView rows = sheet.requireView().findViewById(R.id.recycler_view);
        assertTrue(Screens.waitFor(() -> Screens.texts(rows, new ArrayList<>()).contains("The rescue scene was great.")));
        assertTrue(StubServer.served().contains("app.comicreader.example/api/detail/sendComment"));
        assertEquals(null, sheet.getChildFragmentManager().findFragmentByTag("video_make_episode_dialog"));
    }
}
