/*
 * Tests how RouterFacade resolves and routes URIs under Robolectric. The local resolve helper
 * asserts that the result is a success and casts it to MatchedRoute, whose route info names the
 * target screen class and whose extras hold the path and query values. RouterFacade.route acts on
 * the result: an unknown URI shows a toast, while an outbound web URL or an action URI starts an
 * ACTION_VIEW intent, read back from the shadow application. Other tests cover the host-specific
 * action table of app.router2.Router, the proxy activity that routes the link it was started with,
 * and service lookup by name.
 */
package app.router;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import app.nav.MatchedRoute;
import app.nav.RouteResult;
import com.bravovio.router.generated.UriAnnotationInit_89dc14bdab34275b0c758c1a8f68d843;
import com.sysato.comic.apps.ExternalViewRouteHandler;
import com.sysato.comic.apps.UriProxyActivity;
import routerinit.UriInitializer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RouterFacadeTest {
    private Application application;

    @Before
    public void setUp() {
        application = RuntimeEnvironment.getApplication();
    }

    /**
     * The URI is used as the assertion message, so a failed resolve names the input that failed.
     */
    private static MatchedRoute resolve(Application application, String uri) {
        RouteResult result = RouterFacade.resolve(application, uri);
        assertTrue(uri, result.isSuccess());
        return (MatchedRoute) result;
    }

    /**
     * This is a depth-first search that returns the text of the first TextView found in the tree,
     * or null if there is none. The toast's view is searched this way.
     */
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

    @Test
    public void tableUriResolvesToItsScreenWithPathValues() {
        MatchedRoute detail = resolve(application, "truecolor.manga://cartoon/42");
        assertEquals("com.sysato.comic.apps.DetailActivity", detail.getRouteInfo().getUrl());
        // The path segment 42 is stored in the extras as the string "42" under detail_id.
        assertEquals("42", detail.getExtras().getString("detail_id"));

        // The number of segments tells two routes of one host apart; query values join the extras.
        MatchedRoute audio = resolve(application, "truecolor.manga://soundFiction/7/3/x?from_spmid=push");
        // The segments 7 and 3 map, in order, to cartoon_id and episode_index. The final x segment
        // has no extra checked.
        assertEquals("com.sysato.comic.activity.AudioBookActivity", audio.getRouteInfo().getUrl());
        assertEquals("7", audio.getExtras().getString("cartoon_id"));
        assertEquals("3", audio.getExtras().getString("episode_index"));
        assertEquals("push", audio.getExtras().getString("from_spmid"));

        // An opaque URI is read as the hierarchical one.
        assertEquals("com.sysato.comic.apps.DetailActivity",
                resolve(application, "truecolor.manga:book/9").getRouteInfo().getUrl());
    }

    @Test
    public void unknownUriTakesTheNotFoundFallback() {
        // resolve alone only reports the 404 response code. route with the same URI is what shows
        // the not-found toast.
        assertEquals(404, RouterFacade.resolve(application, "manga://application/nowhere").getResponseCode());

        RouterFacade.route(application, "manga://application/nowhere");
        // The toast is shown through the main looper, so idling the looper runs it before the
        // latest toast is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("TcRouter 404 Not Found request:manga://application/nowhere", textOf(ShadowToast.getLatestToast().getView()));
    }

    @Test
    public void webUrlAskedOutOpensTheBrowserWithoutTheRouterParameter() {
        // Only the router's out parameter is removed from the query; the other parameter stays, so
        // "?a=1&tc_router_http_out=true" becomes "?a=1".
        RouterFacade.route(application, "https://example.com/page?a=1&tc_router_http_out=true");

        Intent intent = shadowOf(application).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://example.com/page?a=1", intent.getDataString());
    }

    @Test
    public void actionUriRunsItsHandler() {
        // The scheme is https with "out" in front of it. Its handler opens the rest as a browser
        // URL and keeps the query as it is.
        RouterFacade.route(application, "outhttps://example.com/a?b=1");
        Intent browser = shadowOf(application).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://example.com/a?b=1", browser.getDataString());

        // truecolor.manga://open is in both tables: the action wins and routes the URI it carries.
        RouterFacade.route(application, "truecolor.manga://open/https://example.com/p?tc_router_http_out=true");
        // Here the out parameter was the only query value, so once it is removed no query is left
        // on the carried URL.
        assertEquals("https://example.com/p", shadowOf(application).getNextStartedActivity().getDataString());
    }

    @Test
    public void actionTableOfTheLinksOwnHostWinsOverTheAnyHostOne() {
        // register takes a scheme, a host, a path and a handler. An empty host makes the any-host
        // entry, and match is read under the empty path key.
        app.router2.Router router = new app.router2.Router();
        router.register("outhttps", "", "", new ExternalViewRouteHandler());
        ExternalViewRouteHandler shop = new ExternalViewRouteHandler();
        router.register("outhttps", "shop.example.com", "", shop);
        assertSame(shop, router.match(Uri.parse("outhttps://shop.example.com/a")).get("").getTarget());
    }

    @Test
    public void deepLinkOpenedThroughUriProxyActivityIsRouted() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("outhttps://example.com/deep"));
        // Only create is run. Routing happens during creation, and the proxy is already finishing
        // afterwards.
        UriProxyActivity proxy = Robolectric.buildActivity(UriProxyActivity.class, link).create().get();

        assertTrue(proxy.isFinishing());
        assertEquals("https://example.com/deep", shadowOf(application).getNextStartedActivity().getDataString());
    }

    @Test
    public void serviceBoundByARegistrarIsFoundByItsName() {
        // Services are looked up by interface and by the generated class's full name. An unknown
        // name gives null rather than an exception.
        Object table = RouterFacade.getService(UriInitializer.class,
                "com.bravovio.router.generated.UriAnnotationInit_89dc14bdab34275b0c758c1a8f68d843");
        assertTrue(table instanceof UriAnnotationInit_89dc14bdab34275b0c758c1a8f68d843);
        assertNull(RouterFacade.getService(UriInitializer.class, "no_such_service"));
    }
}
