package com.sysato.comic.comment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bravovio.web.PriorHostRules;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.bravovio.web.HttpRequest;
import com.bravovio.web.WebTasks;
import com.google.gson.JsonParser;
import com.sysato.comic.layouts.CommentEditView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import api.RequestCodes;
import app.account2.UserSession;
import app.auth.AppConfig;
import app.context.AppContext;
import app.network3.HttpClientManager;
import app.router.Router;
import app.router.RouterFacade;
import app.router.registry.UriRegistrar3243;
import router.handler.FragmentResponseHandler;
import routerinit.UriInitializer;
import stubserver.StubServer;

/** An episode's comments with the input bar, opened through its route as the reader opens it: the list, and a comment sent. */
@RunWith(RobolectricTestRunner.class)
public class EpisodeCommentScreenTest {
    private Application application;

    @Before
    public void setUp() throws Exception {
        application = RuntimeEnvironment.getApplication();
        // What App does at start for this screen: context, images, HTTP client, routes.
        AppContext.attachApplication(application);
        Fresco.initialize(application);
        StubServer.start();
        PriorHostRules.registerRules(new String[]{StubServer.lineName()}, new String[][]{StubServer.lineRule()});
        PriorHostRules.promoteHost(StubServer.lineName());
        java.lang.reflect.Field instance = HttpClientManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        HttpClientManager.Config config = new HttpClientManager.Config();
        config.addInterceptor(chain -> chain.proceed(AppConfig.rewriteUrl(chain.request())));
        HttpClientManager.getInstance().init(config);
        AppConfig.init(application, "comic", "google");
        AppConfig.setAccessToken(null);
        RouterFacade.registerInterceptor(0, FragmentResponseHandler.INSTANCE);
        UriRegistrar3243.register();
        Router.registerClass(Router.INSTANCE, UriInitializer.class);
    }

    @After
    public void tearDown() {
        UserSession.getInstance().setAccessToken(application, null);
        StubServer.stop();
    }

    private static List<String> texts(View view, List<String> into) {
        // What the screen shows, not what is being typed.
        if (view instanceof TextView && !(view instanceof EditText) && view.isShown()) {
            into.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts(((ViewGroup) view).getChildAt(i), into);
        }
        return into;
    }

    private Activity open(String uri) throws InterruptedException {
        RouterFacade.route(application, uri);
        Intent intent = null;
        for (int i = 0; i < 500 && intent == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
            intent = shadowOf(application).getNextStartedActivity();
        }
        assertEquals(EpisodeCommentActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(EpisodeCommentActivity.class, intent).setup().get();
    }

    private static void waitFor(Activity screen, String text) throws InterruptedException {
        // Newer rows may be further down the list: it is scrolled there, as a reader would.
        BooleanSupplier shown = () -> {
            RecyclerView list = screen.findViewById(R.id.recycler_view);
            if (list != null && list.getAdapter() != null && list.getAdapter().getItemCount() > 0) {
                list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            }
            return texts(screen.getWindow().getDecorView(), new ArrayList<>()).contains(text);
        };
        for (int i = 0; i < 1500 && !shown.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(text + " in " + texts(screen.getWindow().getDecorView(), new ArrayList<>()), shown.getAsBoolean());
    }

    @Test
    public void theEpisodesCommentsShowUnderTheSortTabs() throws Exception {
        Activity screen = open("manga://comment/episodeComment?cartoon_id=1&episode_id=101");

        waitFor(screen, "The letters made me cry.");
        waitFor(screen, "Hot");
        waitFor(screen, "Episode comments");
    }

    @Test
    public void aSentCommentLandsOnTheServerAndJoinsTheList() throws Exception {
        String login = (String) WebTasks.fetchSync(HttpRequest.post(RequestCodes.getApiBaseUrl() + "users/login")
                .addQuery("account", "reader1@comic.example").addQuery("password", "reading123"), null);
        // As the sign-in screen keeps the token.
        UserSession.getInstance().setAccessToken(application, JsonParser.parseString(login).getAsJsonObject().get("access_token").getAsString());
        Activity screen = open("manga://comment/episodeComment?cartoon_id=1&episode_id=101");
        waitFor(screen, "The letters made me cry.");

        CommentEditView input = screen.findViewById(R.id.comment_edit_view);
        input.getEditView().setText("Lovely ending.");
        screen.findViewById(com.sysato.comic.base.ui.R.id.U0).performClick();

        waitFor(screen, "Lovely ending.");
        assertTrue(StubServer.served().contains("app.comicreader.example/api/detail/sendComment"));
    }
}
