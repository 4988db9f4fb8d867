/*
 * Opens the player's danmu input box through its factory over a signed-in user's home screen,
 * sends a danmu, and checks the record the stub server kept. The factory gets the episode id, a
 * supplier of the play time in milliseconds, and a callback that records whether the send
 * succeeded. The test waits for both the callback and the stored record before comparing the
 * fields.
 */
package media.ake.showfun;

import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.List;

import kotlin.Unit;
import media.ake.showfun.manager.AccountManager;
import media.ake.showfun.video.R;
import media.ake.showfun.video.player.danmu.DanMuAddDialogFragment;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;

@RunWith(ShowFunTestRunner.class)
public class ShowFunDanMuTest {
    @Rule
    public final ShowFunServer server = new ShowFunServer();

    /**
     * The player's danmu box (its factory, as the player opens it at the play time): a signed-in
     * viewer's danmu lands on the server at that time, and the player is told it was sent.
     */
    @Test
    public void danmuIsSentAtThePlayTime() {
        AccountManager.INSTANCE.login("showfun-token-7001");
        AppCompatActivity home = (AppCompatActivity) ShowFunHomeTest.launchHome();
        boolean[] sent = {false};
        // The play time supplier always gives 42,000 ms, which is expected back as "time" "42000".
        DanMuAddDialogFragment box = DanMuAddDialogFragment.Factory.create("e12", () -> 42_000L, "", null,
                (success, danmu) -> {
                    sent[0] = success;
                    // A Kotlin function returning Unit must return Unit.INSTANCE when written in
                    // Java.
                    return Unit.INSTANCE;
                });
        box.show(home.getSupportFragmentManager(), "danmu");
        ShowFunHomeTest.waitFor(() -> box.getView() != null);
        ((EditText) box.requireView().findViewById(R.id.danmu_edit)).setText("What a twist");
        box.requireView().findViewById(R.id.danmu_sender).performClick();

        // Success in the callback alone doesn't show that the server kept the danmu, so the wait
        // also checks for a single stored record.
        ShowFunHomeTest.waitFor(() -> sent[0] && StubServer.stored("danmus").size() == 1);
        JsonObject danmu = StubServer.stored("danmus").get(0);
        // User id 7001 is expected for the user signed in with the showfun-token-7001 token.
        assertEquals(List.of("e12", "7001", "42000", "What a twist"), List.of(danmu.get("episode_id").getAsString(),
                danmu.get("user_id").getAsString(), danmu.get("time").getAsString(), danmu.get("content").getAsString()));
    }
}
