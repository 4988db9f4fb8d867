/*
 * setUp clears PurchaseFlow's sessions, points requests at the stub server, logs out and loads the
 * comic's episodes into EpisodeCache. Each test then logs in as it needs and drives a buy through
 * PurchaseFlow. It waits for the newest recorded callback event of the expected kind. It checks
 * unlocking through EpisodeCache.canRead and coins through the server's stored users. waitFor
 * idles the main looper between polls so that work posted to it can run.
 */
package app.comic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;

import com.bravovio.web.HttpRequest;
import com.bravovio.web.PriorHostRules;
import com.bravovio.web.WebTasks;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sysato.comic.models.ComicDetailEpisodesResult;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import analytics.BuyEpisodeFailedEvent;
import analytics.BuyEpisodeSuccessEvent;
import analytics.EpisodeEvent;
import analytics.ShowContentResultEvent;
import api.RequestCodes;
import app.account2.UserSession;
import app.dormenix.EpisodeCache;
import app.episode.pay.PayClickEvent;
import cache.values.ResultCache;
import comic.detail.callbacks.DownloadCallbacks;
import comic.detail.callbacks.EpisodeLoader;
import episodes.EpisodeListCallback;
import stubserver.StubServer;

/**
 * An episode bought from the reader's pay panel, as ReadBaseActivity starts it
 * (PurchaseFlow.buyByIdWithCallbacks with the panel's click): the VIP check, the auto-buy state
 * and the buy info come from the stand-in server, then the chosen option is bought with coins.
 */
@RunWith(RobolectricTestRunner.class)
public class PurchaseFlowTest {
    private static final int COMIC = 1;
    /**
     * Every callback the flow makes is appended here in order; last() looks only at the newest
     * entry.
     */
    private final List<Object> events = new ArrayList<>();
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        PurchaseFlow.clearSessions();
        StubServer.start();
        PriorHostRules.registerRules(new String[]{StubServer.lineName()}, new String[][]{StubServer.lineRule()});
        PriorHostRules.promoteHost(StubServer.lineName());
        // Each test starts logged out; the tests that need a reader log in themselves.
        UserSession.getInstance().setAccessToken(app, null);
        loadEpisodes();
    }

    /** The comic's episodes as the reader loads them, with the lock state the server gives the reader. */
    private static void loadEpisodes() throws InterruptedException {
        EpisodeCache.clearAll();
        List<Object> loaded = new ArrayList<>();
        EpisodeCache.loadRange(COMIC, 6, 1, 6, new EpisodeListCallback() {
            @Override
            public void onEpisodesLoaded(int from, int length, ArrayList<ComicDetailEpisodesResult.Episode> episodes) {
                loaded.add(episodes);
            }

            @Override
            public void onEpisodesError(int from, int length) {
                loaded.add("error");
            }
        });
        // Either answer, the episodes or "error", ends the wait; a failed load is not asserted
        // here.
        waitFor(() -> !loaded.isEmpty());
    }

    @After
    public void tearDown() {
        UserSession.getInstance().setAccessToken(app, null);
        StubServer.stop();
    }

    private void logIn(String account, String password) {
        String login = (String) WebTasks.fetchSync(HttpRequest.post(RequestCodes.getApiBaseUrl() + "users/login")
                .addQuery("account", account).addQuery("password", password), null);
        // The login reply's access_token becomes the session token, so later requests go out as
        // this reader.
        UserSession.getInstance().setAccessToken(app, JsonParser.parseString(login).getAsJsonObject().get("access_token").getAsString());
    }

    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        // Up to 1000 polls, 10ms apart (about ten seconds), and then the test fails with the list
        // of requests served so far.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("nothing came in time, served: " + StubServer.served(), done.getAsBoolean());
    }

    private <T> T last(Class<T> kind) throws InterruptedException {
        // Passes only when the newest event is of the given kind; an earlier one of that kind
        // followed by another event does not count.
        waitFor(() -> !events.isEmpty() && kind.isInstance(events.get(events.size() - 1)));
        return kind.cast(events.get(events.size() - 1));
    }

    private int balance(int userId) {
        for (JsonObject user : StubServer.stored("users")) {
            if (user.get("id").getAsInt() == userId) {
                return user.get("balance").getAsInt();
            }
        }
        // A missing user fails the test instead of reading as zero coins.
        throw new AssertionError("no user " + userId);
    }

    /** What the reader's pay panel hands on when an option is clicked. */
    private void buy(int episodeId, int clickType, Object selection) {
        PayClickEvent click = new PayClickEvent();
        click.type = clickType;
        // secondArg carries the panel's selection: null for a single episode, or an array of
        // episode ids for a pack.
        click.secondArg = selection;
        PurchaseFlow.buyByIdWithCallbacks(app, COMIC, episodeId, new Bundle(), new DownloadCallbacks() {
            @Override
            public void attachCallback(EpisodeEvent event) {
                events.add(event);
            }

            @Override
            public void detachCallback(ShowContentResultEvent event) {
                events.add(event);
            }
        }, click, new EpisodeLoader() {
            @Override
            public void addObserver(BuyEpisodeSuccessEvent event) {
                events.add(event);
            }

            @Override
            public void bindDownloadListener(BuyEpisodeFailedEvent event) {
                events.add(event);
            }

            @Override
            public void loadEpisodes(int id, Bundle bundle, PayClickEvent payClickEvent) {
            }

            @Override
            public void openEpisode(ComicDetailEpisodesResult.Episode episode, Bundle bundle) {
            }

            @Override
            public void openEpisodeWith(PayClickEvent payClickEvent, ComicDetailEpisodesResult.Episode episode, Bundle bundle) {
                // Recorded as "login asked", the entry the logged-out test waits for.
                events.add("login asked");
            }
        });
    }

    private boolean readable(int episodeId) {
        // Reads EpisodeCache rather than the server; the first test reloads the episodes
        // afterwards to check the server agrees.
        return EpisodeCache.canRead(app, EpisodeCache.findById(COMIC, episodeId));
    }

    @Test
    public void buyingWithEnoughCoinsUnlocksTheEpisodeAndDebitsTheCoins() throws Exception {
        logIn("reader1@comic.example", "reading123");
        assertFalse(readable(103));

        // Click type 1 with no selection buys the single episode.
        buy(103, 1, null);

        BuyEpisodeSuccessEvent bought = last(BuyEpisodeSuccessEvent.class);
        assertEquals(103, bought.episodeId);
        assertTrue(readable(103));
        assertFalse(readable(104));
        // Reader 1 goes from 120 coins to 110, so episode 103 costs 10.
        assertEquals(110, balance(1));
        // Reloading from the server checks that the purchase was stored there, not only in the
        // cache.
        loadEpisodes();
        assertTrue(readable(103));
    }

    @Test
    public void aReaderWithoutCoinsIsSentToRechargeAndTheEpisodeStaysLocked() throws Exception {
        logIn("reader2@comic.example", "reading456");

        buy(103, 1, null);

        // The flow reports failure with code -3001, and reader 2's balance stays at 0.
        assertEquals(-3001, last(BuyEpisodeFailedEvent.class).errorCode);
        assertFalse(readable(103));
        assertEquals(0, balance(2));
    }

    @Test
    public void aPackOfThreeIsBoughtAtItsDiscount() throws Exception {
        logIn("reader1@comic.example", "reading123");

        // Click type 5 with an array of ids buys the pack of episodes 104 to 106.
        buy(104, 5, new int[]{104, 105, 106});

        last(BuyEpisodeSuccessEvent.class);
        assertTrue(readable(104) && readable(105) && readable(106));
        assertFalse(readable(103));
        // Three episodes worth 30 coins at 80 percent cost 24, so 120 leaves 96.
        assertEquals(120 - 30 * 80 / 100, balance(1));
    }

    @Test
    public void withoutLoginTheBuyAsksForLoginAndSpendsNothing() throws Exception {
        buy(103, 1, null);

        // Without a token the flow asks for login instead of buying.
        waitFor(() -> events.contains("login asked"));
        assertFalse(readable(103));
    }

    @Test
    public void withAutoBuyOnTheEpisodeIsBoughtWithoutAClick() throws Exception {
        logIn("reader1@comic.example", "reading123");
        // Turns auto-buy on for the comic on the server, as reader 1.
        WebTasks.fetchSync(HttpRequest.post(RequestCodes.getApiBaseUrl() + "buy/setStatusForAutomaticSubscription")
                .addQuery("cartoon_id", COMIC).addQuery("type", 1), null);
        ResultCache.clearCodes();

        // buyById is given no click; with auto-buy on, the flow buys by itself.
        PurchaseFlow.buyById(app, COMIC, 103, new Bundle(), new DownloadCallbacks() {
            @Override
            public void attachCallback(EpisodeEvent event) {
                events.add(event);
            }

            @Override
            public void detachCallback(ShowContentResultEvent event) {
                events.add(event);
            }
        });

        // The last event is a ShowContentResultEvent of type 2, the episode is readable and 10
        // coins are gone.
        assertEquals(2, last(ShowContentResultEvent.class).type);
        assertTrue(readable(103));
        assertEquals(110, balance(1));
    }
}
