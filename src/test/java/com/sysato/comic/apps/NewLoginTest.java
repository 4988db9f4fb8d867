package com.sysato.comic.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.bravovio.web.PriorHostRules;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.account.AccountApi;
import app.account2.UserSession;
import app.router.RouterFacade;
import com.sysato.comic.login.gp.R;
import stubserver.StubServer;

/** Email login on manga://app/login against the stand-in server: the account's profile is kept and the page closes. */
@RunWith(RobolectricTestRunner.class)
public class NewLoginTest {

    /** Screens opened by a test, destroyed after it so that none stays subscribed to the next test's answers. */
    private static final java.util.List<org.robolectric.android.controller.ActivityController<?>> OPENED = new java.util.ArrayList<>();

    private static <T extends org.robolectric.android.controller.ActivityController<?>> T track(T controller) {
        OPENED.add(controller);
        return controller;
    }

    @Before
    public void startServer() {
        // A toast left by an earlier test in this JVM would read as this one's.
        ShadowToast.reset();
        StubServer.start();
        PriorHostRules.registerRules(new String[]{StubServer.lineName()}, new String[][]{StubServer.lineRule()});
        PriorHostRules.promoteHost(StubServer.lineName());
    }

    @After
    public void stopServer() {
        for (org.robolectric.android.controller.ActivityController<?> controller : OPENED) {
            controller.destroy();
        }
        OPENED.clear();
        AccountApi.clearLocalAccount(RuntimeEnvironment.getApplication());
        StubServer.stop();
    }

    private static Activity openLogin() {
        RouterFacade.route(RuntimeEnvironment.getApplication(), "manga://app/login");
        Intent intent = null;
        for (int i = 0; i < 300 && intent == null; i++) {
            idle();
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertNotNull(intent);
        return track(Robolectric.buildActivity(NewLoginActivity.class, intent).setup()).get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** The text of the last toast (ToastUtils shows it in a view of its own). */
    private static String lastToast() {
        Toast toast = ShadowToast.getLatestToast();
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

    private static void logIn(Activity screen, String account, String password) {
        screen.findViewById(R.id.login_other).performClick();
        ((EditText) screen.findViewById(R.id.I)).setText(account);
        ((EditText) screen.findViewById(R.id.K)).setText(password);
        screen.findViewById(R.id.p).performClick();
    }

    @Test
    public void emailLoginKeepsTheProfileAndClosesThePage() {
        Activity screen = openLogin();
        logIn(screen, "reader1@comic.example", "reading123");
        for (int i = 0; i < 300 && !screen.isFinishing(); i++) {
            idle();
        }

        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("Logged in", lastToast());
        assertTrue(UserSession.isLoggedIn());
        assertEquals("Reader One", UserSession.getInstance().nickname);
    }

    @Test
    public void wrongPasswordLeavesTheReaderSignedOut() {
        Activity screen = openLogin();
        logIn(screen, "reader1@comic.example", "not-my-password");
        for (int i = 0; i < 300 && !"wrong account or password".equals(lastToast()); i++) {
            idle();
        }

        assertEquals("wrong account or password", lastToast());
        assertFalse(screen.isFinishing());
        assertFalse(UserSession.isLoggedIn());
    }

    @Test
    public void emptyPasswordSendsNothing() {
        Activity screen = openLogin();
        logIn(screen, "reader1@comic.example", "");
        idle();

        assertEquals("Enter your password", lastToast());
        assertTrue(StubServer.served().stream().noneMatch(call -> call.endsWith("users/login")));
    }
}
