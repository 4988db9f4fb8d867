package com.bravovio.emojikeyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.style.ImageSpan;
import android.widget.EditText;

import com.bravovio.emojikeyboard.emojitext.ExpressionEmojiTexts;
import com.sysato.comic.activity.EpisodeCommentDetailActivity;
import com.sysato.comic.layouts.CommentEditView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;

import testsupport.Screens;

/**
 * The comment input with its emoji panel, asked for by a comment thread for its result 10000 (which the thread reads
 * into its own input): text typed, an emoji of the panel's first set tapped (it shows as its picture), then sent.
 */
@RunWith(RobolectricTestRunner.class)
public class CommentDialogActivityTest {
    @Rule
    public final Screens.Session session = new Screens.Session();

    @Test
    public void aCommentWithAnEmojiFromThePanelComesBackIntoTheThreadsInput() {
        Activity thread = session.open("manga://comment/episodeCommentDetail?commentId=1", EpisodeCommentDetailActivity.class);
        assertTrue(Screens.waitFor(() -> Screens.texts(thread.getWindow().getDecorView(), new ArrayList<>()).contains("The letters made me cry.")));
        thread.startActivityForResult(new Intent(thread, CommentDialogActivity.class).putExtra("COMMENT_SHOW_EMO", true), 10000);
        // Robolectric records the request rather than starting the activity, so it is fetched from
        // the shadow and built by hand.
        ShadowActivity.IntentForResult asked = shadowOf(thread).getNextStartedActivityForResult();
        ActivityController<CommentDialogActivity> controller = Robolectric.buildActivity(CommentDialogActivity.class, asked.intent).setup();
        CommentDialogActivity input = controller.get();

        EditText editor = input.findViewById(R.id.editor_et);
        editor.append("So sad ");
        // The emoji view may appear only after setup, so the test waits before clicking it.
        assertTrue(Screens.waitFor(() -> input.findViewById(R.id.iv_emoji) != null));
        input.findViewById(R.id.iv_emoji).performClick();
        String text = editor.getText().toString();
        // Which word the first emoji has is not fixed here; any value of emojiTexts, in brackets
        // after the typed text, passes.
        assertTrue(text, ExpressionEmojiTexts.emojiTexts.values().stream().anyMatch(word -> text.equals("So sad [" + word + "]")));
        // Exactly one ImageSpan shows that the bracketed word is drawn as a picture.
        assertEquals(1, editor.getText().getSpans(0, editor.length(), ImageSpan.class).length);

        input.findViewById(R.id.send_tv).performClick();
        assertTrue(input.isFinishing());
        // The result is delivered by hand because the two activities are not linked by a real
        // start.
        shadowOf(thread).receiveResult(asked.intent, shadowOf(input).getResultCode(), shadowOf(input).getResultIntent());
        CommentEditView threadInput = thread.findViewById(R.id.comment_edit_view);
        assertEquals(text, threadInput.getEditView().getText().toString());
        // The input is destroyed at the end so that its controller does not outlive the test.
        controller.destroy();
    }
}
