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
import com.facebook.drawee.backends.pipeline.Fresco;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.context.AppContext;
import app.router.RouterFacade;
import app.router.registry.UriRegistrarc163;
import com.sysato.comic.login.common.R;
import router.handler.ActivityResponseHandler;
import router.handler.FragmentResponseHandler;
import routerinit.UriInitializer;
import stubserver.StubServer;

/** "Forgot your password?" (manga://app/pwd/find_back): a known email gets a reset code and the send button waits 30 s. */
@RunWith(RobolectricTestRunner.class)
public class FindPasswordTest {

    /** Screens opened by a test, destroyed after it so that none stays subscribed to the next test's answers. */
    private static final java.util.List<org.robolectric.android.controller.ActivityController<?>> OPENED = new java.util.ArrayList<>();

    private static <T extends org.robolectric.android.controller.ActivityController<?>> T track(T controller) {
        OPENED.add(controller);
        return controller;
    }

    @Before
    public void startServer() {
        AppContext.attachApplication(RuntimeEnvironment.getApplication());
        Fresco.initialize(RuntimeEnvironment.getApplication());
        RouterFacade.registerInterceptor(0, FragmentResponseHandler.INSTANCE);
        RouterFacade.registerInterceptor(2, ActivityResponseHandler.INSTANCE);
        UriRegistrarc163.register();
        app.router.Router.registerClass(app.router.Router.INSTANCE, UriInitializer.class);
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
        StubServer.stop();
    }

    private static Activity open() {
        RouterFacade.route(RuntimeEnvironment.getApplication(), "manga://app/pwd/find_back");
        Intent intent = null;
        for (int i = 0; i < 300 && intent == null; i++) {
            idle();
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertNotNull(intent);
        return track(Robolectric.buildActivity(FindPasswordActivity.class, intent).setup()).get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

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

    /** Types the account, taps send and waits for the toast the test expects. */
    private static View send(Activity screen, String account, String expectedToast) {
        View row = screen.findViewById(R.id.accountLayout);
        ((EditText) row.findViewById(R.id.editText)).setText(account);
        View button = screen.findViewById(R.id.sendCodeBtn);
        button.performClick();
        for (int i = 0; i < 300 && !expectedToast.equals(lastToast()); i++) {
            idle();
        }
        return button;
    }

    @Test
    public void knownEmailGetsAResetCode() {
        View button = send(open(), "reader1@comic.example", "The code is in your mailbox; it holds for 24 hours");

        assertEquals("The code is in your mailbox; it holds for 24 hours", lastToast());
        assertFalse(button.isClickable());
        assertTrue(StubServer.served().stream().anyMatch(call -> call.contains("users/findPassword")));
    }

    @Test
    public void unknownEmailShowsTheServersAnswer() {
        View button = send(open(), "nobody@comic.example", "no account with this email");

        assertEquals("no account with this email", lastToast());
        assertTrue(button.isClickable());
    }

    @Test
    public void notAnEmailSendsNothing() {
        send(open(), "reader1", "That is no email address");

        assertEquals("That is no email address", lastToast());
        assertTrue(StubServer.served().stream().noneMatch(call -> call.contains("users/findPassword")));
    }
}
