/*
 * Runs the framework's sync and callback calls against an HttpServer bound to a free loopback
 * port, whose handlers record requests, count hits or serve pages. Async answers land in
 * AtomicReferences, and the await helper pumps the main looper until one is set, because callbacks
 * are posted to that looper. The host fallback tests register rule pairs in PriorHostRules that
 * map a fake host prefix onto a closed port and onto the live server. The server is started for
 * each test and stopped after it, including the test that stops it early.
 */
package com.bravovio.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import app.home.model.LikeStatusResult;
import app.home.model.SimpleResult;
import com.sysato.comic.models.FeedBackResult;
import com.sysato.comic.models.LoginResult;

/**
 * Requests of the callback HTTP framework against a server on the loopback interface.
 */
@RunWith(RobolectricTestRunner.class)
public class WebTasksTest {
    private HttpServer server;
    /**
     * Holds the scheme, the loopback address and the port the system picked; every request URL in
     * the tests is built on it.
     */
    private String base;
    /**
     * Written by the echo handler on the server's own threads, so adds are made while synchronized
     * on the list.
     */
    private final List<String> seen = new ArrayList<>();
    /**
     * Counts the /like requests that reached the server, to show that a later fetch came from the
     * cache.
     */
    private final AtomicInteger likeHits = new AtomicInteger();

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system choose a free port; a backlog of 0 takes the system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // Echoes what arrived; the feedback list serves pages of two items out of five.
        server.createContext("/echo", exchange -> {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            in.transferTo(body);
            // Records method, raw query, X-Client header and body. The test expects a null raw
            // query for its POST, so the request's query parameters must arrive form-encoded in
            // the body.
            String line = exchange.getRequestMethod() + " " + exchange.getRequestURI().getRawQuery()
                    + " " + exchange.getRequestHeaders().getFirst("X-Client") + " " + body.toString("UTF-8");
            synchronized (seen) {
                seen.add(line);
            }
            reply(exchange, "{\"status\":\"success\",\"message\":\"got it\",\"access_token\":\"t1\"}");
        });
        server.createContext("/feedback", exchange -> {
            String query = exchange.getRequestURI().getRawQuery();
            // Reads the page number from the query, so "page=1" gives 1; a request with no page
            // parameter is served page 0.
            int page = query != null && query.contains("page=") ? Integer.parseInt(query.replaceAll(".*page=(\\d+).*", "$1")) : 0;
            StringBuilder items = new StringBuilder();
            // Page p holds ids 2p and 2p+1, capped below 5: page 0 gives 0 and 1, page 1 gives 2
            // and 3, page 2 gives only 4, and page 3 gives an empty list.
            for (int i = page * 2; i < Math.min(5, page * 2 + 2); ++i) {
                items.append(items.length() > 0 ? "," : "").append("{\"id\":").append(i).append("}");
            }
            reply(exchange, "{\"status\":\"success\",\"data\":[" + items + "]}");
        });
        server.createContext("/like", exchange -> {
            likeHits.incrementAndGet();
            reply(exchange, "{\"status\":\"success\",\"like_status\":true}");
        });
        server.start();
        // Built after start so that getAddress reports the port that was actually bound.
        base = "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.getAddress().getPort();
    }

    private static void reply(com.sun.net.httpserver.HttpExchange exchange, String json) throws java.io.IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        // Sends a fixed length so the client reads exactly this body; the try block closes the
        // stream, which ends the exchange.
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /**
     * Polls up to 500 times at 20 ms, about ten seconds in all, and idles the main looper each
     * time so posted callbacks run; it returns null if nothing arrived.
     */
    private static <T> T await(AtomicReference<T> ref) throws InterruptedException {
        for (int i = 0; i < 500 && ref.get() == null; ++i) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return ref.get();
    }

    @Test
    public void requestCarriesQueryHeaderAndBodyAndItsAnswerReachesTheCallbackOnTheMainThread() throws Exception {
        AtomicReference<WebResponse> response = new AtomicReference<>();
        AtomicReference<Thread> thread = new AtomicReference<>();
        HttpRequest request = HttpRequest.post(base + "/echo").addQuery("id", 7).addQuery("name", "a b")
                .addHeader("X-Client", "test");
        // The 42 is handed to the framework and must come back as the response's code; the last
        // argument is passed as null.
        WebTasks.fetchWithCallbackFlags(request, SimpleResult.class, r -> {
            thread.set(Thread.currentThread());
            response.set(r);
        }, 42, null);

        WebResponse r = await(response);
        assertNotNull(r);
        // The callback must run on the main looper's thread, not on the worker that made the
        // request.
        assertSame(Looper.getMainLooper().getThread(), thread.get());
        assertEquals(42, r.code);
        SimpleResult result = (SimpleResult) r.result;
        assertTrue(result.isSuccess());
        assertEquals("got it", result.message);
        assertEquals(1, seen.size());
        String line = seen.get(0);
        // The space in "a b" must be encoded as %20, not as a plus sign.
        assertEquals("POST null test id=7&name=a%20b", line);
    }

    @Test
    public void modelOfFastjsonOneIsParsedWithItsFieldNames() throws Exception {
        // The echo body's access_token key must be mapped onto the accessToken field through the
        // model's field naming.
        LoginResult result = (LoginResult) WebTasks.fetchSync(HttpRequest.get(base + "/echo"), LoginResult.class);

        assertEquals("success", result.status);
        assertEquals("t1", result.accessToken);
    }

    @Test
    public void cachedModelIsServedFromMemoryThenFromStorageWhenTheServerIsGone() throws Exception {
        String url = base + "/like";
        AtomicReference<WebResponse> response = new AtomicReference<>();
        WebTasks.fetchWithCallback(HttpRequest.get(url), LikeStatusResult.class, response::set);
        assertTrue(((LikeStatusResult) await(response).result).likeStatus);

        response.set(null);
        WebTasks.fetchWithCallback(HttpRequest.get(url), LikeStatusResult.class, response::set);
        assertTrue(((LikeStatusResult) await(response).result).likeStatus);
        // A count of one means the second fetch was answered from memory without reaching the
        // server.
        assertEquals(1, likeHits.get());

        server.stop(0);
        response.set(null);
        // With the server stopped, even a forced refresh gets the model back, so it must come from
        // storage.
        WebTasks.fetchWithCallback(HttpRequest.get(url).setRefresh(true), LikeStatusResult.class, response::set);
        assertTrue(((LikeStatusResult) await(response).result).likeStatus);
    }

    @Test
    public void failingHostFallsBackToTheNextAndIsNoLongerFirst() throws Exception {
        int closedPort;
        // Binds a socket and closes it again, so the port is free but nothing listens there, and
        // connections to it are refused.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closedPort = socket.getLocalPort();
        }
        String loopback = InetAddress.getLoopbackAddress().getHostAddress();
        // Each host gets one rule that rewrites the api.example prefix: dead.host to the closed
        // port and live.host to the test server, listed in that order.
        PriorHostRules.registerRules(new String[]{"dead.host", "live.host"}, new String[][]{
                {"http://api\\.example", "http://" + loopback + ":" + closedPort},
                {"http://api\\.example", base}});

        Object result = WebTasks.fetchSync(HttpRequest.get("http://api.example/echo").addQuery("q", 1), SimpleResult.class);

        assertTrue(((SimpleResult) result).isSuccess());
        // Once the first host has failed, live.host must be moved to the front of the preferred
        // order.
        assertEquals("live.host", PriorHostRules.getPriorHosts()[0]);
    }

    @Test
    public void requestThatNoHostAnswersGivesTheListenerAServiceErrorWithItsCode() throws Exception {
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closedPort = socket.getLocalPort();
        }
        AtomicReference<Object> delivered = new AtomicReference<>();
        String url = "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + closedPort + "/none";
        WebTasks.fetchAsyncWithFlags(HttpRequest.get(url), SimpleResult.class, new callback.ResponseCallback() {
            @Override
            public void onResult(Object result) {
                delivered.set(result);
            }
        }, 9, null);

        Object result = await(delivered);
        assertTrue(result instanceof ServiceError);
        // The 9 passed as the flag code must come back on the error that the listener receives.
        assertEquals(9, ((ServiceError) result).code);
    }

    @Test
    public void pagedResultGathersPagesAndLoadMoreAsksForTheNextPage() throws Exception {
        String url = base + "/feedback";
        Object first = WebTasks.fetchSync(HttpRequest.get(url).setRefresh(true), FeedBackResult.class);
        // The refreshed fetch starts at page 0, which holds two items.
        assertEquals(2, ((List) first).size());

        AtomicReference<WebResponse> response = new AtomicReference<>();
        WebTasks.fetchWithCallback(HttpRequest.get(url).setGetMore(true), FeedBackResult.class, response::set);
        WebResponse second = await(response);
        // Load more appends page 1 to the gathered list, making 4 items, and the response still
        // reports more to come.
        assertEquals(4, ((List) second.result).size());
        assertTrue(second.hasMore);

        response.set(null);
        WebTasks.fetchWithCallback(HttpRequest.get(url).setGetMore(true), FeedBackResult.class, response::set);
        WebResponse third = await(response);
        // Page 2 adds its single item, giving 5 in all.
        assertEquals(5, ((List) third.result).size());

        response.set(null);
        WebTasks.fetchWithCallback(HttpRequest.get(url).setGetMore(true), FeedBackResult.class, response::set);
        // Page 3 is empty, so the response no longer reports more.
        assertFalse(await(response).hasMore);
    }
}
