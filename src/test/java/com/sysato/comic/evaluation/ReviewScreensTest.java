package com.sysato.comic.evaluation;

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

import androidx.appcompat.widget.Toolbar;

import com.bravovio.web.HttpRequest;
import com.bravovio.web.PriorHostRules;
import com.bravovio.web.WebTasks;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sysato.comic.evaluation.list.EvaluationListActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import api.RequestCodes;
import app.auth.AppConfig;
import app.router.RouterFacade;
import me.zhanghai.android.materialratingbar.MaterialRatingBar;
import stubserver.StubServer;

/** The review list and the review editor, opened through their routes as the detail page and ComicRouter open them. */
@RunWith(RobolectricTestRunner.class)
public class ReviewScreensTest {
    private Application application;

    @Before
    public void setUp() throws Exception {
        application = RuntimeEnvironment.getApplication();
        StubServer.start();
        PriorHostRules.registerRules(new String[]{StubServer.lineName()}, new String[][]{StubServer.lineRule()});
        PriorHostRules.promoteHost(StubServer.lineName());
        AppConfig.setAccessToken(null);
    }

    @After
    public void tearDown() {
        AppConfig.setAccessToken(null);
        StubServer.stop();
    }

    private <T extends Activity> T open(String uri, Class<T> screen) throws InterruptedException {
        RouterFacade.route(application, uri);
        Intent intent = null;
        for (int i = 0; i < 500 && intent == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
            intent = shadowOf(application).getNextStartedActivity();
        }
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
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
    public void theReviewListShowsTheComicsScoreAndItsReviews() throws Exception {
        EvaluationListActivity screen = open("manga://evaluation/list/3", EvaluationListActivity.class);
        Toolbar toolbar = screen.findViewById(R.id.toolbar);

        waitFor(() -> texts(screen.getWindow().getDecorView(), new ArrayList<>()).contains("A clever mystery."));
        assertEquals("The Quiet Library", toolbar.getTitle().toString());
        assertEquals("10.0", ((TextView) screen.findViewById(R.id.score_label)).getText().toString());
        assertEquals("1 review", ((TextView) screen.findViewById(R.id.extra_label)).getText().toString());
    }

    @Test
    public void aReviewWrittenInTheEditorLandsOnTheServer() throws Exception {
        String login = (String) WebTasks.fetchSync(HttpRequest.post(RequestCodes.getApiBaseUrl() + "users/login")
                .addQuery("account", "reader1@comic.example").addQuery("password", "reading123"), null);
        AppConfig.setAccessToken(JsonParser.parseString(login).getAsJsonObject().get("access_token").getAsString());
        SendEvaluationActivity editor = open("manga://evaluation/sendEvaluation/1", SendEvaluationActivity.class);
        waitFor(() -> StubServer.served().contains("app.comicreader.example/api/evaluation/getEvaluation"));
        shadowOf(Looper.getMainLooper()).idle();

        ((MaterialRatingBar) editor.findViewById(R.id.rating_bar)).setProgress(4);
        ((EditText) editor.findViewById(R.id.edit)).setText("Letters across the bay, told with care.");
        editor.onOptionsItemSelected(new RoboMenuItem(R.id.action_send));

        waitFor(editor::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject review : StubServer.stored("reviews")) {
            if (review.get("work_id").getAsInt() == 1 && review.get("user_id").getAsInt() == 1) {
                mine.add(review);
            }
        }
        assertEquals(1, mine.size());
        assertEquals(4, mine.get(0).get("stars").getAsInt());
        assertEquals("Letters across the bay, told with care.", mine.get(0).get("content").getAsString());
    }

    @Test
    public void aReviewShorterThanFifteenCharactersIsNotSent() throws Exception {
        SendEvaluationActivity editor = open("manga://evaluation/sendEvaluation/1", SendEvaluationActivity.class);
        ((MaterialRatingBar) editor.findViewById(R.id.rating_bar)).setProgress(3);
        ((EditText) editor.findViewById(R.id.edit)).setText("Too short.");
        editor.onOptionsItemSelected(new RoboMenuItem(R.id.action_send));
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(!editor.isFinishing());
        assertTrue(!StubServer.served().contains("app.comicreader.example/api/evaluation/send"));
    }
}
