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
import app.api.AppRouter;
import app.context.AppContext;
import app.router.RouterFacade;
import app.router.registry.UriRegistrar2436;
import com.sysato.comic.mine.R;
import router.handler.ActivityResponseHandler;
import router.handler.FragmentResponseHandler;
import routerinit.UriInitializer;
import stubserver.StubServer;

/** The signed-in reader renames themself on manga://app/person/center/edit/nickname; the server's profile then holds the new name. */
@RunWith(RobolectricTestRunner.class)
public class PersonEditNameTest {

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
        UriRegistrar2436.register();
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

    private static Object await(java.util.function.Consumer<com.bravovio.web.ResponseCallback> request) {
        AtomicReference<WebResponse> reply = new AtomicReference<>();
        request.accept(reply::set);
        for (int i = 0; i < 300 && reply.get() == null; i++) {
            idle();
        }
        assertNotNull(reply.get());
        return reply.get().data;
    }

    /** Opens the editor from a screen as the profile editor does (AppRouter.openNicknameEdit, for a result), types and saves. */
    private static Activity rename(String name, String expectedToast) {
        Activity host = track(Robolectric.buildActivity(Activity.class).setup()).get();
        AppRouter.openNicknameEdit(host, 0, 1007);
        Intent intent = null;
        for (int i = 0; i < 300 && intent == null; i++) {
            idle();
            intent = shadowOf(host).getNextStartedActivity();
        }
        assertNotNull(intent);
        Activity screen = track(Robolectric.buildActivity(PersonEditNameActivity.class, intent).setup()).visible().get();
        ((EditText) screen.findViewById(R.id.nameInput)).setText(name);
        idle();
        View save = screen.findViewById(R.id.menu_save);
        assertNotNull(save);
        save.performClick();
        for (int i = 0; i < 300 && !expectedToast.equals(lastToast()); i++) {
            idle();
        }
        return screen;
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

    private static void logIn() {
        LoginResponse login = (LoginResponse) await(cb -> AccountApi.login("reader1@comic.example", "reading123", cb));
        assertTrue(login.isSuccess());
        UserSession.getInstance().setAccessToken(RuntimeEnvironment.getApplication(), login.accessToken);
    }

    @Test
    public void newNicknameIsSavedOnTheServerAndKept() {
        logIn();
        Activity screen = rename("Page Turn", "Saved");

        assertEquals("Saved", lastToast());
        assertTrue(screen.isFinishing());
        assertEquals("Page Turn", UserSession.getInstance().nickname);
        assertTrue(StubServer.stored("users").stream().anyMatch(user -> "Page Turn".equals(user.get("nickname").getAsString())));
    }

    @Test
    public void blankNicknameIsNotSent() {
        logIn();
        Activity screen = rename("   ", "Type something first");

        assertEquals("Type something first", lastToast());
        assertFalse(screen.isFinishing());
        assertTrue(StubServer.served().stream().noneMatch(call -> call.contains("users/updateProfile")));
    }
}
