/*
 * Drives the reward page through Robolectric against the stub server. Each test signs a reader in,
 * routes to the reward page of work 1, taps the reward button, then taps an option in the bottom
 * sheet. It then checks the toast, the text on the page and the rows StubServer stored. The order
 * of the helpers matters: `openAs` signs in before routing, and `give` waits for the sheet's view
 * before tapping inside it.
 */
package com.sysato.comic.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import com.sysato.comic.reward.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import app.navigation.CommentRouter;
import stubserver.StubServer;
import testsupport.Screens;

/** Rewarding a work, opened as CommentRouter.openReward opens it (manga://app/reward): the readers' ranking, and coins given from the balance. */
@RunWith(RobolectricTestRunner.class)
public class RewardScreenTest {
    @Rule
    public final Screens.Session session = new Screens.Session();

    /**
     * Signing in comes before the route is opened. The session rule then hands back the activity
     * that the router started.
     */
    private RewardActivity openAs(String account, String password) {
        Screens.signIn(account, password);
        CommentRouter.openReward(RuntimeEnvironment.getApplication(), 1);
        return session.started(RewardActivity.class);
    }

    /** Taps the reward button and, in the sheet it opens, the option at this index (0 gives 10 coins, 1 gives 100). */
    private static void give(RewardActivity screen, int option) {
        screen.findViewById(R.id.reward_button).performClick();
        // Both the fragment and its view are waited for, because requireView below throws while
        // the sheet's view has not been created yet.
        assertTrue(Screens.waitFor(() -> screen.getSupportFragmentManager().findFragmentByTag("reward_bottom") != null
                && screen.getSupportFragmentManager().findFragmentByTag("reward_bottom").getView() != null));
        // The option is found by its view tag. The int index is boxed to an Integer, so tag 0 or 1
        // must be set as an Integer for the lookup to match.
        screen.getSupportFragmentManager().findFragmentByTag("reward_bottom").requireView().findViewWithTag(option).performClick();
    }

    @Test
    public void coinsGivenLeaveTheBalanceAndCountAsTheReadersReward() {
        RewardActivity screen = openAs("reader1@comic.example", "reading123");
        // The ranking must have loaded, shown by a reader's name on the page, before any coins are
        // given.
        assertTrue(Screens.waitFor(() -> Screens.texts(screen.getWindow().getDecorView(), new ArrayList<>()).contains("Reader Two")));

        give(screen, 0);

        // The answer brings the thanks and the page's new sum; both are waited for.
        assertTrue(Screens.waitFor(() -> "Thanks for your reward!".equals(Screens.lastToast())
                && Screens.texts(screen.getWindow().getDecorView(), new ArrayList<>()).contains("This week you gave 10 pt")));
        // The first stored user's balance is read straight from the server's store, not from the
        // page.
        assertEquals(110, StubServer.stored("users").get(0).get("balance").getAsInt());
        // The coin amount of a reward row is kept under the field "rice".
        assertTrue(StubServer.stored("rewards").stream().anyMatch(r -> r.get("user_id").getAsInt() == 1 && r.get("rice").getAsInt() == 10));
    }

    @Test
    public void aRewardAboveTheBalanceIsRefusedWithTheServersReason() {
        RewardActivity screen = openAs("reader2@comic.example", "reading456");

        give(screen, 1);

        // The toast only has to start with the server's reason, so any text after it is allowed.
        assertTrue(Screens.waitFor(() -> Screens.lastToast() != null && Screens.lastToast().startsWith("not enough coins")));
        // The refused reward adds no row: the store still holds only the single row it had before
        // the test.
        assertEquals(1, StubServer.stored("rewards").size());
    }
}
