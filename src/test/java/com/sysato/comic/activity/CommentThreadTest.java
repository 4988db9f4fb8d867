package com.sysato.comic.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bravovio.web.HttpRequest;
import com.bravovio.web.PriorHostRules;
import com.bravovio.web.WebTasks;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.google.gson.JsonParser;
import com.sysato.comic.comment.R;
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
import app.router.Router;
import app.router.RouterFacade;
import app.router.registry.UriRegistrar3243;
import router.handler.FragmentResponseHandler;
import routerinit.UriInitializer;
import stubserver.StubServer;

/** One comment and its replies, opened through its route as the comment lists open it; a reply sent from it. */
@RunWith(RobolectricTestRunner.class)
public class CommentThreadTest {
    private Application application;

    @Before
    public void setUp() throws Exception {
        application = RuntimeEnvironment.getApplication();
        AppContext.attachApplication(application);
        Fresco.initialize(application);
        StubServer.start();
        PriorHostRules.registerRules(new String[]{StubServer.lineName()}, new String[][]{StubServer.lineRule()});
        PriorHostRules.promoteHost(StubServer.lineName());
        AppConfig.init(application, "comic", "google");
        AppConfig.setAccessToken(null);
        // As App does at start: the response handler and the route tables.
        RouterFacade.registerInterceptor(0, FragmentResponseHandler.INSTANCE);
        UriRegistrar3243.register();
        Router.registerClass(Router.INSTANCE, UriInitializer.class);
    }

    @After
    public void tearDown() {
        UserSession.getInstance().setAccessToken(application, null);
        AppConfig.setAccessToken(null);
        StubServer.stop();
    }

    private EpisodeCommentDetailActivity open(String uri) throws InterruptedException {
        RouterFacade.route(application, uri);
        Intent intent = null;
        for (int i = 0; i < 500 && intent == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
            intent = shadowOf(application).getNextStartedActivity();
        }
        assertEquals(EpisodeCommentDetailActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(EpisodeCommentDetailActivity.class, intent).setup().get();
    }

    private static void waitFor(Activity screen, String text) throws InterruptedException {
        // The newest rows are at the end of the list: it is scrolled there, as a reader would.
        RecyclerView list = screen.findViewById(R.id.comment_recycler_view);
        BooleanSupplier shown = () -> {
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            return texts(screen.getWindow().getDecorView(), new ArrayList<>()).contains(text);
        };
        for (int i = 0; i < 1500 && !shown.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(text + " in " + texts(screen.getWindow().getDecorView(), new ArrayList<>()), shown.getAsBoolean());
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

    @Test
    public void theThreadShowsTheCommentAndItsReplies() throws Exception {
        EpisodeCommentDetailActivity screen = open("manga://comment/episodeCommentDetail?commentId=1");

        waitFor(screen, "The letters made me cry.");
        waitFor(screen, "Same here!");
        waitFor(screen, "Reader Two");
    }

    @Test
    public void aSentReplyLandsOnTheServerAndShowsInTheThread() throws Exception {
        String login = (String) WebTasks.fetchSync(HttpRequest.post(RequestCodes.getApiBaseUrl() + "users/login")
                .addQuery("account", "reader1@comic.example").addQuery("password", "reading123"), null);
        // As the sign-in screen keeps the token.
        UserSession.getInstance().setAccessToken(application, JsonParser.parseString(login).getAsJsonObject().get("access_token").getAsString());
        EpisodeCommentDetailActivity screen = open("manga://comment/episodeCommentDetail?commentId=1");
        waitFor(screen, "Same here!");

        CommentEditView input = screen.findViewById(R.id.comment_edit_view);
        input.getEditView().setText("Me too, every time.");
        screen.findViewById(com.sysato.comic.base.ui.R.id.U0).performClick();

        assertEquals("", input.getEditView().getText().toString());
        waitFor(screen, "Me too, every time.");
        assertTrue(StubServer.served().contains("app.comicreader.example/api/comment/replyToComment"));
    }
}
