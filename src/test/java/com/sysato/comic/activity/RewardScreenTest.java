package com.sysato.comic.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bravovio.web.HttpRequest;
import com.bravovio.web.PriorHostRules;
import com.bravovio.web.WebTasks;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sysato.comic.reward.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import api.RequestCodes;
import app.account2.UserSession;
import app.navigation.CommentRouter;
import stubserver.StubServer;

/** Rewarding a work (CommentRouter.openReward, manga://app/reward): the readers' ranking, and coins given from the balance. */
@RunWith(RobolectricTestRunner.class)
public class RewardScreenTest {
    private ActivityController<RewardActivity> controller;

    @Before
    public void setUp() {
        ShadowToast.reset();
        StubServer.start();
        PriorHostRules.registerRules(new String[]{StubServer.lineName()}, new String[][]{StubServer.lineRule()});
        PriorHostRules.promoteHost(StubServer.lineName());
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.destroy();
        }
        UserSession.getInstance().setAccessToken(RuntimeEnvironment.getApplication(), null);
        StubServer.stop();
    }

    private RewardActivity openAs(String account, String password) {
        String login = (String) WebTasks.fetchSync(HttpRequest.post(RequestCodes.getApiBaseUrl() + "users/login")
                .addQuery("account", account).addQuery("password", password), null);
        UserSession.getInstance().setAccessToken(RuntimeEnvironment.getApplication(),
                JsonParser.parseString(login).getAsJsonObject().get("access_token").getAsString());
        CommentRouter.openReward(RuntimeEnvironment.getApplication(), 1);
        Intent intent = null;
        for (int i = 0; i < 500 && intent == null; i++) {
            idle();
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertEquals(RewardActivity.class.getName(), intent.getComponent().getClassName());
        controller = Robolectric.buildActivity(RewardActivity.class, intent).setup();
        return controller.get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    private static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 2000 && !condition.getAsBoolean(); i++) {
            idle();
        }
        assertTrue(StubServer.served() + " " + toast(), condition.getAsBoolean());
    }

    private static List<String> texts(View view, List<String> into) {
        if (view instanceof TextView && view.isShown()) {
            into.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts(((ViewGroup) view).getChildAt(i), into);
        }
        return into;
    }

    /** Taps the reward button and, in the sheet it opens, the option at this index (0 gives 10 coins, 1 gives 100). */
    private static void give(RewardActivity screen, int option) {
        screen.findViewById(R.id.reward_button).performClick();
        waitFor(() -> screen.getSupportFragmentManager().findFragmentByTag("reward_bottom") != null);
        idle();
        screen.getSupportFragmentManager().findFragmentByTag("reward_bottom").requireView().findViewWithTag(option).performClick();
    }

    /** The text of the latest toast (AndroidUtilCode's toasts carry it in a view of their own). */
    private static String toast() {
        android.widget.Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : textOf(toast.getView());
    }

    private static String textOf(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            String text = textOf(((ViewGroup) view).getChildAt(i));
            if (text != null) {
                return text;
            }
        }
        return null;
    }

    @Test
    public void coinsGivenLeaveTheBalanceAndPutTheReaderInTheRanking() {
        RewardActivity screen = openAs("reader1@comic.example", "reading123");
        waitFor(() -> texts(screen.getWindow().getDecorView(), new ArrayList<>()).contains("Reader Two"));

        give(screen, 0);

        waitFor(() -> "Thanks for your reward!".equals(toast()));
        JsonObject reader = StubServer.stored("users").get(0);
        assertEquals(110, reader.get("balance").getAsInt());
        assertTrue(StubServer.stored("rewards").stream().anyMatch(r -> r.get("user_id").getAsInt() == 1 && r.get("rice").getAsInt() == 10));
        waitFor(() -> texts(screen.getWindow().getDecorView(), new ArrayList<>()).contains("This week you gave 10 pt"));
    }

    @Test
    public void aRewardAboveTheBalanceIsRefusedWithTheServersReason() {
        RewardActivity screen = openAs("reader2@comic.example", "reading456");

        give(screen, 1);

        waitFor(() -> toast() != null && toast().startsWith("not enough coins"));
        assertEquals(1, StubServer.stored("rewards").size());
    }
}
