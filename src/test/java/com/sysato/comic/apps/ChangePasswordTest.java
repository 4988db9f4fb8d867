package com.sysato.comic.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.bravovio.web.PriorHostRules;
import com.bravovio.web.WebResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicReference;

import app.account.AccountApi;
import app.router.RouterFacade;
import app.account2.LoginResponse;
import app.account2.UserSession;
import android.content.Intent;
import org.robolectric.Robolectric;
import stubserver.StubServer;

/** The signed-in reader changes the password on manga://app/pwd/change; the server then takes only the new one. */
@RunWith(RobolectricTestRunner.class)
public class ChangePasswordTest {

    /** Screens opened by a test, destroyed after it so that none stays subscribed to the next test's answers. */
    private static final java.util.List<org.robolectric.android.controller.ActivityController<?>> OPENED = new java.util.ArrayList<>();

    private static <T extends org.robolectric.android.controller.ActivityController<?>> T track(T controller) {
        OPENED.add(controller);
        return controller;
    }

    @Before
    public void startServer() {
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

    /** Routes the link as the app's screens do and starts the screen the router asks for. */
    private static Activity open(String uri) {
        RouterFacade.route(RuntimeEnvironment.getApplication(), uri);
        Intent intent = null;
        for (int i = 0; i < 300 && intent == null; i++) {
            idle();
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertNotNull(intent);
        return track(Robolectric.buildActivity(ChangePasswordActivity.class, intent).setup()).get();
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

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    private static LoginResponse login(String account, String password) {
        AtomicReference<WebResponse> reply = new AtomicReference<>();
        AccountApi.login(account, password, reply::set);
        for (int i = 0; i < 300 && reply.get() == null; i++) {
            idle();
        }
        assertNotNull(reply.get());
        return (LoginResponse) reply.get().data;
    }

    @Test
    public void newPasswordReplacesTheOldOne() {
        LoginResponse first = login("reader1@comic.example", "reading123");
        assertTrue(first.isSuccess());
        UserSession.getInstance().setAccessToken(RuntimeEnvironment.getApplication(), first.accessToken);

        Activity screen = open("manga://app/pwd/change");
        assertTrue(screen instanceof ChangePasswordActivity);
        View newRow = screen.findViewById(com.sysato.comic.login.common.R.id.newPasswordLayout);
        View confirmRow = screen.findViewById(com.sysato.comic.login.common.R.id.confirmPasswordLayout);
        ((EditText) newRow.findViewById(com.sysato.comic.login.common.R.id.editText)).setText("turnpage9");
        ((EditText) confirmRow.findViewById(com.sysato.comic.login.common.R.id.editText)).setText("turnpage9");
        screen.findViewById(com.sysato.comic.login.common.R.id.submitBtn).performClick();
        for (int i = 0; i < 300 && !screen.isFinishing(); i++) {
            idle();
        }

        assertEquals("Your password has been changed", lastToast());
        assertTrue(screen.isFinishing());
        LoginResponse old = login("reader1@comic.example", "reading123");
        assertEquals("wrong account or password", old.message);
        assertTrue(login("reader1@comic.example", "turnpage9").isSuccess());
    }

    @Test
    public void passwordsThatDifferAreNotSent() {
        Activity screen = open("manga://app/pwd/change");
        View newRow = screen.findViewById(com.sysato.comic.login.common.R.id.newPasswordLayout);
        View confirmRow = screen.findViewById(com.sysato.comic.login.common.R.id.confirmPasswordLayout);
        ((EditText) newRow.findViewById(com.sysato.comic.login.common.R.id.editText)).setText("turnpage9");
        ((EditText) confirmRow.findViewById(com.sysato.comic.login.common.R.id.editText)).setText("turnpage8");
        screen.findViewById(com.sysato.comic.login.common.R.id.submitBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("The two passwords differ", lastToast());
        assertTrue(StubServer.served().stream().noneMatch(call -> call.endsWith("users/changePassword")));
    }
}
