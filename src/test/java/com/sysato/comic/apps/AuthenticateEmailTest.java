package com.sysato.comic.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.bravovio.web.PriorHostRules;
import com.bravovio.web.WebResponse;
import com.facebook.drawee.backends.pipeline.Fresco;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicReference;

import app.account.AccountApi;
import app.account2.LoginResponse;
import app.account2.UserSession;
import app.context.AppContext;
import app.dialog4.ViewDialogFragment;
import app.router.RouterFacade;
import app.router.registry.UriRegistrarc163;
import com.sysato.comic.login.common.R;
import router.handler.ActivityResponseHandler;
import router.handler.FragmentResponseHandler;
import routerinit.UriInitializer;
import stubserver.StubServer;

/** The signed-in reader adds an email on manga://app/auth/email: after the confirm dialog the server keeps it and mails a link. */
@RunWith(RobolectricTestRunner.class)
public class AuthenticateEmailTest {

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
        AccountApi.clearLocalAccount(RuntimeEnvironment.getApplication());
        StubServer.stop();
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

    private static FragmentActivity openAndSend(String email) {
        AtomicReference<WebResponse> reply = new AtomicReference<>();
        AccountApi.login("reader1@comic.example", "reading123", reply::set);
        for (int i = 0; i < 300 && reply.get() == null; i++) {
            idle();
        }
        UserSession.getInstance().setAccessToken(RuntimeEnvironment.getApplication(), ((LoginResponse) reply.get().data).accessToken);

        RouterFacade.route(RuntimeEnvironment.getApplication(), "manga://app/auth/email");
        Intent intent = null;
        for (int i = 0; i < 300 && intent == null; i++) {
            idle();
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertNotNull(intent);
        FragmentActivity screen = track(Robolectric.buildActivity(AuthenticateEmailActivity.class, intent).setup()).get();
        View row = screen.findViewById(R.id.emailLayout);
        ((EditText) row.findViewById(R.id.editText)).setText(email);
        screen.findViewById(R.id.sendCode).performClick();
        idle();
        return screen;
    }

    @Test
    public void confirmedEmailIsKeptAndALinkMailed() {
        FragmentActivity screen = openAndSend("reader.one@mail.example");
        ViewDialogFragment confirm = (ViewDialogFragment) screen.getSupportFragmentManager().findFragmentByTag("authenticate_email_confirm");
        assertNotNull(confirm);
        confirm.getContentView().findViewById(com.sysato.comic.base.ui.R.id.l).performClick();
        for (int i = 0; i < 300 && !"The link is in your mailbox; it holds for 24 hours".equals(lastToast()); i++) {
            idle();
        }

        assertEquals("The link is in your mailbox; it holds for 24 hours", lastToast());
        assertFalse(screen.findViewById(R.id.sendCode).isClickable());
        assertTrue(StubServer.served().stream().anyMatch(call -> call.contains("users/activateEmail")));
    }

    @Test
    public void malformedEmailAsksNothing() {
        FragmentActivity screen = openAndSend("reader.one@");

        assertEquals("That is no email address", lastToast());
        assertNull(screen.getSupportFragmentManager().findFragmentByTag("authenticate_email_confirm"));
    }
}
