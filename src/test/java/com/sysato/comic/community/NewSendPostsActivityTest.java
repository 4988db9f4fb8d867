/*
 * Robolectric tests of the post composer, opened by its route for user 1 against the stub server
 * with a signed-in reader. Every test stores its composer in one field so tearDown can pause, stop
 * and destroy it, clear the access token and stop the server. Child screens for the label, forum
 * and raffle are built from the intent the composer started. Their results are handed back by hand
 * through deliver, keyed by that same intent. Server-side effects are read from StubServer's
 * stored collections after the composer finishes.
 */
package com.sysato.comic.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.Screens.waitFor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.sysato.comic.community.sendpost.AddCartoonLabelActivity;
import com.sysato.comic.community.sendpost.PostRaffleActivity;
import com.sysato.comic.community.sendpost.SelectedFormActivity;
import com.zhy.view.flowlayout.TagFlowLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.List;

import javax.imageio.ImageIO;

import app.account2.UserSession;
import stubserver.StubServer;
import testsupport.Screens;

/**
 * The post composer, opened by its route: a signed-in reader writes a post, labels it with a
 * comic, files it under a forum, adds a picture from the system picker and sends it; the post
 * lands on the server and the app goes to the community.
 */
@RunWith(RobolectricTestRunner.class)
public class NewSendPostsActivityTest {
    /**
     * tearDown dereferences this field, so every test must open a composer before anything can
     * fail, or teardown throws too.
     */
    private ActivityController<NewSendPostsActivity> composer;

    @Before
    public void setUp() {
        Screens.useStubServer();
        Screens.signIn("reader1@comic.example", "reading123");
    }

    @After
    public void tearDown() {
        composer.pause().stop().destroy();
        // Clearing the access token signs the reader out, so the next test begins without a
        // session.
        UserSession.getInstance().setAccessToken(RuntimeEnvironment.getApplication(), null);
        StubServer.stop();
    }

    /** Hands what the started screen set as its result back to the composer. */
    private void deliver(Intent request, Activity picker) {
        // Replays the picker's setResult code and intent as an activity result on the composer;
        // passing the original request intent lets the composer match it to its request.
        shadowOf(composer.get()).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    @Test
    public void aPostWithALabelAForumAndAPictureReachesTheServer() throws IOException {
        // Records the rules as accepted; without this, send opens the agreement dialog instead, as
        // the rules-prompt test shows.
        CommunityInputHelper.saveAgreement();
        composer = Screens.open("manga://app/community/newSendPosts?user_id=1", NewSendPostsActivity.class);
        NewSendPostsActivity screen = composer.get();
        ((EditText) screen.findViewById(R.id.title_edit_text)).setText("Harbor thoughts");
        ((EditText) screen.findViewById(R.id.edit_text)).setText("The keepers' letters are the best part.");

        // image_row1 opens the comic label picker; typing "harbor" narrows the list to one row,
        // and clicking that row sets the picker's result.
        screen.findViewById(R.id.image_row1).performClick();
        Intent labelRequest = Screens.nextStarted();
        AddCartoonLabelActivity labels = org.robolectric.Robolectric.buildActivity(AddCartoonLabelActivity.class, labelRequest).setup().get();
        ((EditText) labels.findViewById(R.id.input)).setText("harbor");
        RecyclerView list = labels.findViewById(R.id.list);
        assertTrue(waitFor(() -> list.getChildCount() == 1));
        list.getChildAt(0).performClick();
        deliver(labelRequest, labels);

        // image_row2 opens the forum picker, which shows three tags; the second is chosen and
        // tag_title_text confirms it, and the stored post later carries forms "2".
        screen.findViewById(R.id.image_row2).performClick();
        Intent formRequest = Screens.nextStarted();
        SelectedFormActivity forms = org.robolectric.Robolectric.buildActivity(SelectedFormActivity.class, formRequest).setup().get();
        TagFlowLayout tags = forms.findViewById(R.id.tag_layout);
        assertTrue(waitFor(() -> tags.getChildCount() == 3));
        tags.getChildAt(1).performClick();
        forms.findViewById(R.id.tag_title_text).performClick();
        deliver(formRequest, forms);

        // image_row3 asks for a picture with ACTION_PICK; the test answers as the picker would,
        // with a file URI to a 40×30 PNG written into the composer's cache directory.
        screen.findViewById(R.id.image_row3).performClick();
        Intent pick = Screens.nextStarted();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File picture = new File(screen.getCacheDir(), "sea.png");
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", picture);
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

        // Sending shows a confirmation alert, and in this flow its negative button is the one that
        // lets the post go out.
        shadowOf(screen).clickMenuItem(R.id.menu_send);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();

        // The composer only finishes and shows "Your post is out" after the send completes, so
        // both are polled together.
        assertTrue(waitFor(() -> screen.isFinishing() && "Your post is out".equals(Screens.lastToast())));
        List<JsonObject> posts = StubServer.stored("posts");
        // The last stored post is the one just sent; the collection already holds others, since
        // the validation tests find 3 with nothing sent.
        JsonObject post = posts.get(posts.size() - 1);
        assertEquals("Harbor thoughts", post.get("title").getAsString());
        assertEquals(1, post.get("user_id").getAsInt());
        // work_id 1 comes from the chosen label, and the content embeds the same label as a
        // {:manga-title[...]:id[...]} token.
        assertEquals(1, post.get("work_id").getAsInt());
        assertEquals("2", post.get("forms").getAsString());
        String content = post.get("content").getAsString();
        assertTrue(content, content.contains("The keepers' letters are the best part."));
        assertTrue(content, content.contains("{:manga-title[Harbor Lights]:id[1]}"));
        // The picture is uploaded on its own first, and its stub URL, upload 1, is written into
        // the content as an img tag; exactly one upload is stored.
        assertTrue(content, content.contains("<img src=\"" + StubServer.baseUrl() + "/upload/1\">"));
        assertEquals(1, StubServer.stored("uploads").size());
        // After the send the app starts the forum route; the query string is stripped so only
        // scheme and host are compared.
        assertEquals("truecolor.manga://forum", Screens.nextStarted().getData().toString().replaceAll("\\?.*", ""));
    }

    /**
     * Fills title and body on the current composer and returns it, so the send menu is clicked on
     * the same instance.
     */
    private NewSendPostsActivity write(String title, String body) {
        NewSendPostsActivity screen = composer.get();
        ((EditText) screen.findViewById(R.id.title_edit_text)).setText(title);
        ((EditText) screen.findViewById(R.id.edit_text)).setText(body);
        return screen;
    }

    @Test
    public void aTitleOutsideTwoToFifteenCharactersOrAShortBodyIsNotSent() {
        CommunityInputHelper.saveAgreement();
        composer = Screens.open("manga://app/community/newSendPosts?user_id=1", NewSendPostsActivity.class);
        // "A" has 1 character, under the minimum of 2, and the next title has 26, over 15; "Nice!"
        // has 5 characters, under 10.
        shadowOf(write("A", "The keepers' letters are the best part.")).clickMenuItem(R.id.menu_send);
        assertEquals("The title takes 2 to 15 characters", Screens.lastToast());
        shadowOf(write("A much too long post title", "The keepers' letters are the best part.")).clickMenuItem(R.id.menu_send);
        assertEquals("The title takes 2 to 15 characters", Screens.lastToast());
        shadowOf(write("Harbor", "Nice!")).clickMenuItem(R.id.menu_send);
        assertEquals("Write at least 10 characters", Screens.lastToast());

        // No confirmation dialog appeared, so validation stopped each attempt before that step,
        // and the post count is still 3.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(3, StubServer.stored("posts").size());
    }

    @Test
    public void aReaderWhoHasNotAcceptedTheRulesIsAskedToInsteadOfSending() {
        // There is no saveAgreement call here, so the rules count as not accepted.
        composer = Screens.open("manga://app/community/newSendPosts?user_id=1", NewSendPostsActivity.class);
        shadowOf(write("Harbor thoughts", "The keepers' letters are the best part.")).clickMenuItem(R.id.menu_send);
        // Idling the main looper runs the pending fragment transaction, so the agreement dialog
        // can be found by its tag.
        shadowOf(Looper.getMainLooper()).idle();

        assertNotNull(composer.get().getSupportFragmentManager().findFragmentByTag("community_agreements_dialog_tag"));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(3, StubServer.stored("posts").size());
    }

    @Test
    public void aRaffleCostingMoreThanTheBalanceIsRefused() {
        // balance is a field on the shared UserSession, so it is saved here and restored in
        // finally.
        UserSession session = UserSession.getInstance();
        int balance = session.balance;
        session.balance = 5;
        try {
            composer = Screens.open("manga://app/community/newSendPosts?user_id=1", NewSendPostsActivity.class);
            composer.get().findViewById(R.id.image_row4).performClick();
            PostRaffleActivity raffle = Screens.started(PostRaffleActivity.class).get();
            ((EditText) raffle.findViewById(R.id.post_input_edit)).setText("2");
            ((EditText) raffle.findViewById(R.id.post_search_edit)).setText("3");
            // post_footer_layout picks the way to take part, which the next test reads back as
            // "Like the post", and post_tag_text confirms.
            raffle.findViewById(R.id.post_footer_layout).performClick();
            raffle.findViewById(R.id.post_tag_text).performClick();

            assertEquals("Not enough coins for the prizes", Screens.lastToast());
            assertFalse(raffle.isFinishing());
            raffle.finish();
        } finally {
            session.balance = balance;
        }
    }

    @Test
    public void aRaffleOpenedAgainStillNamesHowToTakePart() {
        UserSession session = UserSession.getInstance();
        int balance = session.balance;
        session.balance = 50;
        try {
            composer = Screens.open("manga://app/community/newSendPosts?user_id=1", NewSendPostsActivity.class);
            composer.get().findViewById(R.id.image_row4).performClick();
            Intent request = Screens.nextStarted();
            PostRaffleActivity raffle = org.robolectric.Robolectric.buildActivity(PostRaffleActivity.class, request).setup().get();
            ((EditText) raffle.findViewById(R.id.post_input_edit)).setText("2");
            ((EditText) raffle.findViewById(R.id.post_search_edit)).setText("3");
            raffle.findViewById(R.id.post_footer_layout).performClick();
            raffle.findViewById(R.id.post_tag_text).performClick();
            // The confirmed raffle is delivered to the composer, which must keep it so that
            // reopening the raffle shows the chosen way to take part.
            deliver(request, raffle);

            composer.get().findViewById(R.id.image_row4).performClick();
            PostRaffleActivity again = Screens.started(PostRaffleActivity.class).get();

            assertEquals("To take part: Like the post", ((TextView) again.findViewById(R.id.post_summary_text)).getText().toString());
            again.finish();
        } finally {
            session.balance = balance;
        }
    }

    @Test
    public void aPostLeftUnsentIsKeptAsADraftAndOfferedNextTime() {
        composer = Screens.open("manga://app/community/newSendPosts?user_id=1", NewSendPostsActivity.class);
        // Leaving by home with unsent text asks about keeping a draft, and the positive button
        // keeps it and closes.
        shadowOf(write("Harbor thoughts", "Half a thought")).clickMenuItem(android.R.id.home);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(waitFor(composer.get()::isFinishing));
        // The first composer is destroyed by hand before the field is reused; tearDown destroys
        // the second one.
        composer.pause().stop().destroy();

        composer = Screens.open("manga://app/community/newSendPosts?user_id=1", NewSendPostsActivity.class);
        // On the next open the composer offers the draft, and here the negative button restores
        // it; the fields fill later, so they are polled.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        EditText title = composer.get().findViewById(R.id.title_edit_text);
        EditText body = composer.get().findViewById(R.id.edit_text);
        assertTrue(waitFor(() -> "Harbor thoughts".equals(title.getText().toString())
                && "Half a thought".equals(body.getText().toString())));
    }
}
