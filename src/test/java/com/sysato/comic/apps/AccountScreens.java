package com.sysato.comic.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.bravovio.web.WebResponse;

import org.junit.rules.ExternalResource;
import org.junit.rules.TestRule;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import app.account.AccountApi;
import app.account2.LoginResponse;
import app.account2.UserSession;
import stubserver.StubServer;
import testsupport.Screens;

/** What the account screens' tests share: the screens a test opened, the reader's login and the last toast. */
final class AccountScreens {
    /** Screens opened by a test, destroyed after it so that none stays subscribed to the next test's answers. */
    private static final List<ActivityController<?>> OPENED = new ArrayList<>();

    private AccountScreens() {
    }

    /** The stand-in server as the app's line; no toast of an earlier test in this JVM left to read. */
    static void start() {
        ShadowToast.reset();
        Screens.useStubServer();
    }

    /** Destroys the screens the test opened, signs the reader out and stops the server. */
    static void stop() {
        for (ActivityController<?> controller : OPENED) {
            controller.destroy();
        }
        OPENED.clear();
        AccountApi.clearLocalAccount(RuntimeEnvironment.getApplication());
        StubServer.stop();
    }

    /** A test's rule: start() before it, with the catalogue's first reader signed in when asked, and stop() after it. */
    static TestRule session(boolean signedIn) {
        return new ExternalResource() {
            @Override
            protected void before() {
                start();
                if (signedIn) {
                    logIn();
                }
            }

            @Override
            protected void after() {
                stop();
            }
        };
    }

    static <T extends ActivityController<?>> T track(T controller) {
        OPENED.add(controller);
        return controller;
    }

    /** Routes the link as the app's screens do and starts the screen the router asks for. */
    static <T extends Activity> ActivityController<T> open(String uri, Class<T> screen) {
        return track(Screens.open(uri, screen));
    }

    /** Starts the screen the host last asked for. */
    static <T extends Activity> ActivityController<T> start(android.content.Context host, Class<T> screen) {
        AtomicReference<Intent> intent = new AtomicReference<>();
        Screens.waitFor(() -> intent.updateAndGet(i -> i != null ? i : shadowOf((android.content.ContextWrapper) host).getNextStartedActivity()) != null);
        assertNotNull(intent.get());
        assertEquals(screen.getName(), intent.get().getComponent().getClassName());
        return track(Robolectric.buildActivity(screen, intent.get()).setup());
    }

    static LoginResponse login(String account, String password) {
        AtomicReference<WebResponse> reply = new AtomicReference<>();
        AccountApi.login(account, password, reply::set);
        Screens.waitFor(() -> reply.get() != null);
        assertNotNull(reply.get());
        return (LoginResponse) reply.get().data;
    }

    /** Signs the catalogue's first reader in, as the login page leaves it. */
    static void logIn() {
        UserSession.getInstance().setAccessToken(RuntimeEnvironment.getApplication(), login("reader1@comic.example", "reading123").accessToken);
    }

    /** Runs the main looper until the toast shows (20 s at most). */
    static void waitForToast(String text) {
        Screens.waitFor(() -> text.equals(Screens.lastToast()));
    }
}
