package testsupport;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.RecyclerView;

import com.bravovio.ad.AdCacheManager;
import com.bravovio.ad.AdManager;
import com.bravovio.web.HttpRequest;
import com.bravovio.web.PriorHostRules;
import com.bravovio.web.WebTasks;
import com.drakeet.multitype.MultiTypeAdapter;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sysato.comic.db.ComicHistoryProvider;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import api.RequestCodes;
import app.account2.UserSession;
import app.router.RouterFacade;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the app's screen tests share: the stand-in server as the app's line, a reader signed in on it, the reading history, waiting on the main looper, the screens started, the texts and toasts shown. */
public final class Screens {
    private Screens() {
    }

    /** Starts the stand-in server and makes it the app's first line, as the line config does. */
    public static void useStubServer() {
        StubServer.start();
        PriorHostRules.registerRules(new String[]{StubServer.lineName()}, new String[][]{StubServer.lineRule()});
        PriorHostRules.promoteHost(StubServer.lineName());
    }

    /** The same with another data file (a copy of the catalogue that a test extends). */
    public static void useStubServer(File data) {
        StubServer.start(data);
        PriorHostRules.registerRules(new String[]{StubServer.lineName()}, new String[][]{StubServer.lineRule()});
        PriorHostRules.promoteHost(StubServer.lineName());
    }

    /** The same with a copy of the catalogue that the change has edited first. */
    public static void useStubServer(Consumer<JsonObject> change) {
        try {
            JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(new File("stubs/stubserver/catalogue.json").toPath()),
                    StandardCharsets.UTF_8)).getAsJsonObject();
            change.accept(data);
            File file = File.createTempFile("catalogue", ".json");
            file.deleteOnExit();
            Files.write(file.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
            useStubServer(file);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The access token the stand-in server's login gives this account. */
    public static String loginToken(String account, String password) {
        String login = (String) WebTasks.fetchSync(HttpRequest.post(RequestCodes.getApiBaseUrl() + "users/login")
                .addQuery("account", account).addQuery("password", password), null);
        return JsonParser.parseString(login).getAsJsonObject().get("access_token").getAsString();
    }

    /** Signs the account in, keeping its token as the sign-in screen does. */
    public static void signIn(String account, String password) {
        UserSession.getInstance().setAccessToken(RuntimeEnvironment.getApplication(), loginToken(account, password));
    }

    /** Keeps the work in the reading history as reading its episode 2 of 12 leaves it; a higher id reads as more recent. */
    public static void readInHistory(int id, String name) {
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("name", name);
        values.put("last_episode", 2);
        values.put("episode_count", 12);
        values.put("history_status", 0);
        values.put("recent_date", 1000L + id);
        RuntimeEnvironment.getApplication().getContentResolver().insert(ComicHistoryProvider.comicHistoryUri, values);
    }

    /**
     * Runs App's start sync of these ad slots against this test's server, as a new process does (App's own
     * ran before the server was up, and this JVM keeps the slots' stores from earlier tests), until each
     * slot's waterfall is applied. The waterfalls are the process's: a test puts back the ones it found.
     */
    public static void syncAdSlots(String... slots) {
        try {
            Field stores = AdCacheManager.class.getDeclaredField("siteHelpers");
            stores.setAccessible(true);
            waitFor(() -> {
                try {
                    return stores.get(null) != null && ((Map<?, ?>) stores.get(null)).containsKey(RequestCodes.getFeedSlot());
                } catch (IllegalAccessException e) {
                    throw new AssertionError(e);
                }
            });
            stores.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        for (String slot : slots) {
            AdManager.setConfig(slot, null);
        }
        AdCacheManager.initAll(RuntimeEnvironment.getApplication(), slots);
        assertTrue("served: " + StubServer.served(), waitFor(() -> Arrays.stream(slots).allMatch(slot -> AdManager.getConfig(slot) != null)));
    }

    /** Runs the main looper until the condition holds (requests answer on other threads), 20 s at most; returns whether it holds. */
    public static boolean waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        return condition.getAsBoolean();
    }

    /** The first value of this kind that the data gives its observers (at once when it holds one), waiting as waitFor does. */
    @SuppressWarnings("unchecked")
    public static <T> T await(LiveData<?> data, Class<T> kind) {
        List<Object> seen = new ArrayList<>();
        Observer<Object> observer = seen::add;
        ((LiveData<Object>) data).observeForever(observer);
        try {
            waitFor(() -> seen.stream().anyMatch(kind::isInstance));
        } finally {
            ((LiveData<Object>) data).removeObserver(observer);
        }
        return seen.stream().filter(kind::isInstance).map(kind::cast).findFirst()
                .orElseThrow(() -> new AssertionError("no " + kind.getSimpleName() + " in time, seen: " + seen));
    }

    /** The page the app starts next, once it has started it (the router may start it from another thread). */
    public static Intent nextStarted() {
        Intent[] intent = new Intent[1];
        waitFor(() -> intent[0] != null || (intent[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return intent[0];
    }

    /** Checks that the page the app starts next is this screen, and builds and sets it up; the caller destroys it. */
    public static <T extends Activity> ActivityController<T> started(Class<T> screen) {
        Intent intent = nextStarted();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup();
    }

    /** Routes the uri as the app does and sets up the screen it starts; the caller destroys it. */
    public static <T extends Activity> ActivityController<T> open(String uri, Class<T> screen) {
        RouterFacade.route(RuntimeEnvironment.getApplication(), uri);
        return started(screen);
    }

    /** Whether the stand-in server has served the file (a path ending in it) and the app has handed its answer to the caller (WebTasks holds no task for it any more). */
    public static boolean answered(String file) {
        try {
            Field tasks = WebTasks.class.getDeclaredField("pendingTasks");
            tasks.setAccessible(true);
            return StubServer.served().stream().anyMatch(path -> path.endsWith(file))
                    && ((Map<?, ?>) tasks.get(null)).keySet().stream().noneMatch(key -> key.toString().contains(file));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The text of the last toast (ToastUtils shows it in a view of its own). */
    public static String lastToast() {
        Toast toast = ShadowToast.getLatestToast();
        List<String> texts = toast == null ? new ArrayList<>() : Screens.texts(toast.getView(), new ArrayList<>());
        return texts.isEmpty() ? null : texts.get(0);
    }

    /** Adds the texts of the visible text views under the view to out, in layout order; returns out. */
    public static List<String> texts(View view, List<String> out) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            out.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts(((ViewGroup) view).getChildAt(i), out);
        }
        return out;
    }

    /** Taps the visible text under the view where a reader would: the nearest view from its text view up that reacts to a tap; returns whether one did. */
    public static boolean tapText(View view, String text) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE && text.equals(((TextView) view).getText().toString())) {
            for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
                if (v.hasOnClickListeners()) {
                    return v.performClick();
                }
            }
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (tapText(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /** The items of this type that the list's MultiType adapter holds, in order. */
    public static <T> List<T> items(RecyclerView list, Class<T> type) {
        List<T> items = new ArrayList<>();
        if (list.getAdapter() instanceof MultiTypeAdapter) {
            for (Object item : ((MultiTypeAdapter) list.getAdapter()).getItems()) {
                if (type.isInstance(item)) {
                    items.add(type.cast(item));
                }
            }
        }
        return items;
    }

    /** A screen test's session, as a rule: the stand-in server is the app's line during each test, which starts signed out; after it the screen opened last is destroyed, the reader signed out and the server stopped. */
    public static final class Session extends ExternalResource {
        private ActivityController<?> controller;

        @Override
        protected void before() {
            ShadowToast.reset();
            UserSession.getInstance().setAccessToken(RuntimeEnvironment.getApplication(), null);
            useStubServer();
        }

        @Override
        protected void after() {
            if (controller != null) {
                controller.destroy();
            }
            UserSession.getInstance().setAccessToken(RuntimeEnvironment.getApplication(), null);
            StubServer.stop();
        }

        /** The screen the app starts next, set up (see Screens.started). */
        public <T extends Activity> T started(Class<T> screen) {
            ActivityController<T> started = Screens.started(screen);
            controller = started;
            return started.get();
        }

        /** Routes the uri as the app does and sets up the screen it starts (see Screens.open). */
        public <T extends Activity> T open(String uri, Class<T> screen) {
            RouterFacade.route(RuntimeEnvironment.getApplication(), uri);
            return started(screen);
        }

        /** The controller of the screen opened last. */
        public ActivityController<?> controller() {
            return controller;
        }
    }
}
