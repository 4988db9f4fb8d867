/*
 * Checks that the app's own request code, with its hosts routed to the in-process stub server,
 * gets and parses that server's answers. Each test starts the server and registers its line rule
 * before any request, and stops it afterwards. Plain calls go through WebTasks.fetchSync; the home
 * tab's calls are HomeService suspend functions, run to completion with runBlocking. Assertions
 * check the parsed fields and, for the config call, the server's log of what it served.
 */
package stubserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import com.bravovio.web.HttpRequest;
import com.bravovio.web.PriorHostRules;
import com.bravovio.web.WebTasks;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.sysato.comic.home.home.model.ApiHomeCategoryResult;
import com.sysato.comic.home.home.model.HomeCategoryItem;
import com.sysato.comic.home.homerecommend.model.ApiHomeRecommendResult;
import com.sysato.comic.home.homerecommend.model.BaseHomeRecommendCard;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import api.ApiUrls;
import api.RequestCodes;
import app.home.model.ConfigResult;
import app.home.api.HomeService;
import app.home.model.SimpleResult;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

/**
 * The app's requests, pointed at the server stand-in by the app's own line rules.
 */
@RunWith(RobolectricTestRunner.class)
public class AppServerTest {
    @Before
    public void setUp() {
        // Same order as StartApp.startServer: the server is started first, then the line rule it
        // reports is registered.
        StubServer.start();
        PriorHostRules.registerRules(new String[]{StubServer.lineName()}, new String[][]{StubServer.lineRule()});
        // Unlike StartApp, this also promotes the stub's line once its rule is registered.
        PriorHostRules.promoteHost(StubServer.lineName());
    }

    @After
    public void tearDown() {
        // Paired with setUp, so each test starts and stops its own server.
        StubServer.stop();
    }

    @Test
    public void appConfigOfTheApiHostIsAnsweredByTheServer() {
        ConfigResult result = (ConfigResult) WebTasks.fetchSync(HttpRequest.get(ApiUrls.getConfigIndexUrl()), ConfigResult.class);

        assertTrue(result.isSuccess());
        assertTrue(result.data.isMangaShowGood());
        // A substring match on the served log shows that the request reached the stub with the
        // config path.
        assertTrue(StubServer.served().contains("app.comicreader.example/api/config/index"));
    }

    @Test
    public void homeTabCategoriesAndCardsComeFromTheServerForTheReadersGender() throws Exception {
        HomeService service = HomeService.Companion.create();

        // From Java a suspend function takes its continuation as a last argument, so the lambda
        // passes runBlocking's next to it and blocks until the result arrives.
        ApiHomeCategoryResult categories = BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, next) -> service.fetchCategories(next));
        ApiHomeRecommendResult female = BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, next) -> service.fetchHomeIndex(1, 2, next));

        List<String> names = new ArrayList<>();
        for (HomeCategoryItem item : categories.getData()) {
            names.add(item.getName());
        }
        assertEquals(Arrays.asList("Recommend", "Updates", "Comics", "Novels", "Videos"), names);
        // The second card is cast to ThreeCard; a different card order from the server fails here
        // with a ClassCastException.
        BaseHomeRecommendCard.ThreeCard mostRead = (BaseHomeRecommendCard.ThreeCard) female.getData().get(1);
        assertEquals("Most read comics", mostRead.getTitle());
        // Blade of Dawn and Iron Vanguard, among the most read, are for male readers: this list skips them.
        assertEquals("Harbor Lights", mostRead.getItems().get(0).getTitle());
        assertEquals("Sky Kitchen", mostRead.getItems().get(1).getTitle());
    }

    @Test
    public void loginWithAWrongPasswordIsRefusedAndWithTheRightOneAccepted() {
        // Built from the API base URL, with the credentials sent as query parameters on a POST.
        String url = RequestCodes.getApiBaseUrl() + "users/login";
        SimpleResult wrong = (SimpleResult) WebTasks.fetchSync(HttpRequest.post(url)
                .addQuery("account", "reader1@comic.example").addQuery("password", "reading124"), SimpleResult.class);
        SimpleResult right = (SimpleResult) WebTasks.fetchSync(HttpRequest.post(url)
                .addQuery("account", "reader1@comic.example").addQuery("password", "reading123"), SimpleResult.class);

        assertFalse(wrong.isSuccess());
        // The stub refuses the wrong password with error code 1001.
        assertEquals(1001, wrong.errorCode);
        assertTrue(right.isSuccess());
    }
}
