/*
 * Opens the ranking screens through the router and waits for the stub server's answers to fill
 * them. Each test routes a link, picks up the started activity and polls the decor view's texts
 * until the expected titles appear. Blade of Dawn appearing before Harbor Lights is how most-read
 * ordering is checked. The last test taps a ranked row and checks that the detail screen's intent
 * carries that work's id.
 */
package com.sysato.comic.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.Screens.texts;
import static testsupport.Screens.useStubServer;
import static testsupport.Screens.waitFor;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import app.router.RouterFacade;
import com.sysato.comic.apps.DetailActivity;
import com.sysato.comic.container.GeneralActivity;
import stubserver.StubServer;
import testsupport.Screens;

/**
 * The ranking screen, opened by its route, with its lists from the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class CartoonRankActivityTest {
    private Application application;

    @Before
    public void setUp() {
        application = RuntimeEnvironment.getApplication();
        // Routes the app's requests to the stub server, which tearDown stops.
        useStubServer();
    }

    @After
    public void tearDown() {
        StubServer.stop();
    }

    @Test
    public void rankRouteShowsATabPerContentTypeAndTheMostReadComics() {
        RouterFacade.route(application, "manga://app/rank?type_id=1");
        // Routing may post the start, so the looper is idled before the started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(application).getNextStartedActivity();
        assertEquals(CartoonRankActivity.class.getName(), intent.getComponent().getClassName());

        // The screen is built from the captured intent, so it sees the route's parameters.
        CartoonRankActivity activity = Robolectric.buildActivity(CartoonRankActivity.class, intent).setup().get();
        View root = activity.getWindow().getDecorView();
        ViewPager pager = activity.findViewById(com.sysato.comic.rank.R.id.view_pager);
        // The tabs (rank groups), the comic tab's lists and its first list's comics, most read first:
        // three requests, each waited for.
        assertTrue(texts(root, new ArrayList<>()).toString(), waitFor(() -> {
            List<String> shown = texts(root, new ArrayList<>());
            // Requires four pages in the adapter, one for each content type, plus the ordered
            // titles; waitFor keeps polling while the three requests complete.
            return pager.getAdapter() != null && pager.getAdapter().getCount() == 4
                    && shown.contains("Most read") && shown.indexOf("Blade of Dawn") >= 0
                    && shown.indexOf("Blade of Dawn") < shown.indexOf("Harbor Lights");
        }));
        // Page 0 is the comic tab whose lists were checked above.
        assertEquals("comic", pager.getAdapter().getPageTitle(0).toString());
    }

    @Test
    public void theRankListLinkShowsTheWorksOfItsType() {
        // The router hands the link's cartoon_type as text; 101 is the comics' "Most read" list.
        GeneralActivity page = Screens.open("manga://app/rank/list/fragment?cartoon_type=101", GeneralActivity.class).get();
        View root = page.getWindow().getDecorView();
        assertTrue(texts(root, new ArrayList<>()).toString(), waitFor(() -> {
            List<String> shown = texts(root, new ArrayList<>());
            return shown.indexOf("Blade of Dawn") >= 0 && shown.indexOf("Blade of Dawn") < shown.indexOf("Harbor Lights");
        }));
    }

    @Test
    public void aTapOnARankedWorkOpensItsDetail() {
        RouterFacade.route(application, "manga://app/rank?type_id=1");
        // Screens.started picks up the activity that the route started and builds it.
        CartoonRankActivity activity = Screens.started(CartoonRankActivity.class).get();
        View root = activity.getWindow().getDecorView();
        assertTrue(waitFor(() -> texts(root, new ArrayList<>()).contains("Blade of Dawn")));

        // The row keeps its position under the list's tag key, which the tap reads.
        assertTrue(Screens.tapText(root, "Blade of Dawn"));
        Intent detail = Screens.nextStarted();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail id travels as a string extra; the test expects 5 for the tapped work.
        assertEquals("5", detail.getStringExtra("detail_id"));
    }
}
