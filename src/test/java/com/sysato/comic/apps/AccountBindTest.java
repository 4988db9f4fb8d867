package com.sysato.comic.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import app.router.registry.GooglePlayRegistrar;
import com.bravovio.web.PriorHostRules;
import com.bravovio.web.WebResponse;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.concurrent.atomic.AtomicReference;

import app.account.AccountApi;
import app.account2.LoginResponse;
import app.account2.UserSession;
import app.context.AppContext;
import app.network3.HttpClientManager;
import app.router.RouterFacade;
import app.router.registry.UriRegistrar2436;
import com.sysato.comic.layouts.settings.OtherAccountLoginView;
import com.sysato.comic.mine.R;
import router.handler.ActivityResponseHandler;
import router.handler.FragmentResponseHandler;
import routerinit.UriInitializer;
import stubserver.StubServer;

/** Linking a Google account on manga://app/settings/account/bind: the server links it, the session keeps it and the row shows it linked. */
@RunWith(RobolectricTestRunner.class)
public class AccountBindTest {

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
        GooglePlayRegistrar.register();
        StubServer.start();
        PriorHostRules.registerRules(new String[]{StubServer.lineName()}, new String[][]{StubServer.lineRule()});
        PriorHostRules.promoteHost(StubServer.lineName());
        HttpClientManager.getInstance().init(new HttpClientManager.Config());
    }

    @After
    public void stopServer() {
        for (org.robolectric.android.controller.ActivityController<?> controller : OPENED) {
            controller.destroy();
        }
        OPENED.clear();
        GoogleSignIn.setTestAccount(null);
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

    @Test
    public void linkedGoogleAccountShowsAsLinked() {
        AtomicReference<WebResponse> reply = new AtomicReference<>();
        AccountApi.login("reader1@comic.example", "reading123", reply::set);
        for (int i = 0; i < 300 && reply.get() == null; i++) {
            idle();
        }
        UserSession.getInstance().setAccessToken(RuntimeEnvironment.getApplication(), ((LoginResponse) reply.get().data).accessToken);
        // The test's own call gives the sign-in stand-in an account to answer with.
        GoogleSignIn.setTestAccount(new GoogleSignInAccount("g-4711", "id-token", "Reader One", "reader1@comic.example", null));

        RouterFacade.route(RuntimeEnvironment.getApplication(), "manga://app/settings/account/bind");
        Intent intent = null;
        for (int i = 0; i < 300 && intent == null; i++) {
            idle();
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertNotNull(intent);
        ActivityController<SettingOtherAccountLoginActivity> controller = track(Robolectric.buildActivity(SettingOtherAccountLoginActivity.class, intent).setup());
        Activity screen = controller.get();
        OtherAccountLoginView rows = screen.findViewById(R.id.account_bind_view);
        rows.bottomPanel.performClick();
        ShadowActivity.IntentForResult signIn = shadowOf(screen).getNextStartedActivityForResult();
        assertNotNull(signIn);
        shadowOf(screen).receiveResult(signIn.intent, Activity.RESULT_OK, new Intent());
        for (int i = 0; i < 300 && UserSession.getInstance().googleId == null; i++) {
            idle();
        }

        assertEquals("g-4711", UserSession.getInstance().googleId);
        assertTrue(StubServer.served().stream().anyMatch(call -> call.contains("users/bindGoogle")));
        // The rows re-read the session when the screen comes to the front again.
        controller.pause().resume();
        assertEquals(View.VISIBLE, rows.bottomPanel.findViewById(R.id.item_tag).getVisibility());
    }
}
