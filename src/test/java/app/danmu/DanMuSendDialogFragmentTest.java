/*
 * Opens DanMuSendDialogFragment on a FragmentActivity, as the video page would, and checks what
 * StubServer has stored under danmakus for episode 5101. The results and sent lists are filled by
 * the send callback passed to newInstance, one entry per call. logIn puts one token in both
 * AppConfig and UserPrefs; tearDown clears both, destroys the activity and then stops the server.
 * Counts are taken before and after a send, because danmaku for 5101 may already be stored.
 */
package app.danmu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.auth.AppConfig;
import app.user.UserPrefs;
import media.ake.base.player.R;
import media.ake.base.player.danmu.DanMuItem;
import stubserver.StubServer;
import testsupport.Screens;

/** Sending a danmaku from the video page's input bar, at the play position. */
@RunWith(RobolectricTestRunner.class)
public class DanMuSendDialogFragmentTest {
    /**
     * Built in setUp; tearDown takes it through pause, stop and destroy.
     */
    private ActivityController<FragmentActivity> controller;
    /**
     * One entry per call of the send callback, telling whether that send succeeded.
     */
    private final List<Boolean> results = new ArrayList<>();
    private final List<DanMuItem> sent = new ArrayList<>();

    @Before
    public void setUp() {
        Screens.useStubServer();
        controller = Robolectric.buildActivity(FragmentActivity.class).setup();
    }

    @After
    public void tearDown() {
        // Clears both token stores that logIn fills, so the next test begins signed out.
        AppConfig.setAccessToken(null);
        UserPrefs.setUserToken(controller.get(), null);
        controller.pause().stop().destroy();
        StubServer.stop();
    }

    private static void logIn(Context context) {
        // Gets a real token for this account from the server, then stores the same token in both
        // places.
        String token = Screens.loginToken("reader1@comic.example", "reading123");
        AppConfig.setAccessToken(token);
        UserPrefs.setUserToken(context, token);
    }

    /** Opens the input bar as the video page does, for episode 5101 playing at 1.5 s, and sends the text. */
    private DanMuSendDialogFragment send(String text) {
        // Episode "5101" and a play-position supplier fixed at 1500 ms; the two callbacks return
        // null because Kotlin lambdas returning Unit take a Java return of null.
        DanMuSendDialogFragment dialog = DanMuSendDialogFragment.Companion.newInstance("5101", () -> 1500L, "",
                draft -> null, (ok, item) -> {
                    results.add(ok);
                    sent.add(item);
                    return null;
                });
        dialog.show(controller.get().getSupportFragmentManager(), "DIALOG_VIDEO_DAN_MU_TAG");
        // The view exists only after the fragment transaction runs, so the edit text and button
        // are looked up after waiting for it.
        Screens.waitFor(() -> dialog.getView() != null);
        ((EditText) dialog.requireView().findViewById(R.id.my_send_edt)).setText(text);
        dialog.requireView().findViewById(R.id.my_send_button).performClick();
        return dialog;
    }

    private static List<JsonObject> danmakusOf5101() {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject d : StubServer.stored("danmakus")) {
            // Keeps only episode 5101's rows, so danmaku stored for other episodes do not change
            // the counts.
            if (d.get("episode_id").getAsInt() == 5101) {
                found.add(d);
            }
        }
        return found;
    }

    @Test
    public void aSignedInViewersDanmakuIsKeptAtThePlayPosition() {
        logIn(controller.get());
        int before = danmakusOf5101().size();

        send("Nice scene");
        Screens.waitFor(() -> !results.isEmpty());

        List<JsonObject> after = danmakusOf5101();
        assertEquals(before + 1, after.size());
        JsonObject mine = after.get(after.size() - 1);
        assertEquals("Nice scene", mine.get("text").getAsString());
        // playtime is the 1500 ms the supplier reported at the click, not a value the test typed.
        assertEquals(1500L, mine.get("playtime").getAsLong());
        // uid 1 is the account logIn signed in.
        assertEquals(1, mine.get("uid").getAsInt());
        // Exactly one callback, and it reported success.
        assertEquals(List.of(true), results);
        // The callback's item carries the sent text in its first content entry.
        assertEquals("Nice scene", sent.get(0).getContent().get(0).getText());
    }

    @Test
    public void closingTheBarWhileTheSentDanmakuStillSpinsLeavesTheDanmakuKept() throws InterruptedException {
        logIn(controller.get());
        int before = danmakusOf5101().size();

        DanMuSendDialogFragment dialog = send("Nice scene");
        // The keyboard has come up (0.1 s after the bar opens).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        // The answer comes at once, and the bar keeps its spinner up to 0.7 s: the viewer closes it before that.
        for (int i = 0; i < 100 && danmakusOf5101().size() == before; i++) {
            // Up to 100 rounds, 20 ms apart (about 2 s), until the server has stored the danmaku;
            // each round drains the main looper so callbacks can run.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Ten more rounds, about 200 ms, let the answer reach the main thread while staying under
        // the 0.7 s spinner time.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Dismissed while the spinner is still up; a further second of main-looper time then runs
        // any delayed work after the fragment is gone.
        dialog.dismiss();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertFalse(dialog.isAdded());
        // The danmaku stored before the dismiss is still there, so closing the bar does not undo
        // the send.
        assertEquals(before + 1, danmakusOf5101().size());
    }

    @Test
    public void withoutSigningInNothingIsSent() {
        int before = danmakusOf5101().size();

        DanMuSendDialogFragment dialog = send("Nice scene");
        // The click asks nothing of the server when no one is signed in.
        shadowOf(Looper.getMainLooper()).idle();

        // Without a sign-in, the bar stays open after the click.
        assertTrue(dialog.isAdded());
        assertEquals(before, danmakusOf5101().size());
        // No served path ends in /danmaku/send, so no send request went out.
        assertFalse(StubServer.served().stream().anyMatch(p -> p.endsWith("/danmaku/send")));
    }
}
