package media.ake.showfun;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.view.KeyEvent;
import android.os.Looper;

import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;

import app.core.base.data.local.dialog.HomeDialogStore;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.Dispatchers;
import media.ake.showfun.main.dialog.db.entity.HomeDialogEntity;
import media.ake.showfun.main.R;
import media.ake.showfun.main.dialog.TextNotificationDialogFragment;
import media.ake.showfun.main.login.LoginActivity;
import media.ake.showfun.main.main.MainActivity;
import media.ake.showfun.main.widget.StyleSlidingTabLayout;
import start.StartApp;
import stubserver.StubServer;
import testsupport.Screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(ShowFunTestRunner.class)
public class ShowFunHomeTest {
    @Rule
    public final ShowFunServer server = new ShowFunServer();

    @Before
    public void forgetShownPopups() throws Exception {
        // The app's databases are process-wide singletons, which outlive one test here.
        BuildersKt.runBlocking(Dispatchers.getIO(), (scope, continuation) ->
                HomeDialogStore.INSTANCE.saveIds(List.of(), (kotlin.coroutines.Continuation<? super kotlin.Unit>) continuation));
    }

    /** The launcher opens the home: its tabs come from the server, and the server's popup shows once. */
    @Test
    public void launcherShowsTabsAndPopup() throws Exception {
        Activity home = launchHome();
        assertTrue(home instanceof MainActivity);
        // The popup is stored as shown off the main thread.
        waitFor(() -> popupOf(home) != null && StartApp.visibleTexts(home).containsAll(List.of("Recommend", "Hot", "Drama", "Following"))
                && stored().size() == 1);
        List<String> texts = StartApp.visibleTexts(home);
        assertFalse("a tab of a kind the home doesn't show", texts.contains("Live"));
        TextNotificationDialogFragment popup = popupOf(home);
        assertTrue("no home popup", popup != null);
        assertEquals("Welcome to ShowFun", ((TextView) popup.requireView().findViewById(R.id.tv_title)).getText().toString());
        List<HomeDialogEntity> shown = stored();
        assertEquals(1, shown.size());
        assertEquals("welcome-2026-12", shown.get(0).getExpiredTime());
    }

    /** The popup's Watch, a link to the home's hot tab, opens the home on that tab. */
    @Test
    public void popupWatchOpensTheHomeOnItsTab() {
        Activity home = launchHome();
        waitFor(() -> popupOf(home) != null && popupOf(home).getView() != null);
        popupOf(home).requireView().findViewById(R.id.tv_confirm_button).performClick();
        Activity watch = ShowFunPersonTest.next(MainActivity.class);
        StyleSlidingTabLayout tabs = watch.findViewById(R.id.tab_layout);
        waitFor(() -> tabs.getTabCount() > 0 && "Hot".equals(tabs.getTitleView(tabs.getCurrentTab()).getText().toString()));
    }

    /** A hot tab of the home shows that page's own tabs from the server. */
    @Test
    public void hotTabShowsItsTags() throws Exception {
        Activity home = launchHome();
        waitFor(() -> StartApp.visibleTexts(home).contains("Drama"));
        tapTab(home, 2);
        waitFor(() -> StartApp.visibleTexts(home).containsAll(List.of("Romance", "Mystery")));
    }

    /** With the server gone, the next start shows the tabs it cached. */
    @Test
    public void cachedTabsShowWithoutServer() throws Exception {
        Activity first = launchHome();
        waitFor(() -> StartApp.visibleTexts(first).contains("Following"));
        first.finish();
        StubServer.stop();
        Activity home = launchHome();
        waitFor(() -> StartApp.visibleTexts(home).containsAll(List.of("Recommend", "Following")));
    }

    /** Back once only warns; back twice within two seconds leaves. */
    @Test
    public void doubleBackExits() {
        Activity home = launchHome();
        home.onBackPressed();
        assertFalse(home.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    private static TextNotificationDialogFragment popupOf(Activity home) {
        for (Fragment f : ((AppCompatActivity) home).getSupportFragmentManager().getFragments()) {
            if (f instanceof TextNotificationDialogFragment) return (TextNotificationDialogFragment) f;
        }
        return null;
    }

    /**
     * Starts the app from its launcher as a logged-out user: the home opens the login guide over
     * itself, which the user skips (back). Returns the home.
     */
    static Activity launchHome() {
        Activity[] top = new Activity[1];
        List<Activity> created = createdWhile(() -> top[0] = StartApp.launch(null, 1));
        if (top[0] instanceof LoginActivity) {
            top[0].dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            assertTrue(top[0].isFinishing());
        }
        for (Activity activity : created) {
            if (activity instanceof MainActivity) return activity;
        }
        throw new AssertionError("no home");
    }

    /** The activities created while [action] runs. */
    static List<Activity> createdWhile(Runnable action) {
        List<Activity> created = new java.util.ArrayList<>();
        Application app = RuntimeEnvironment.getApplication();
        Application.ActivityLifecycleCallbacks watch = new Application.ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity activity, Bundle state) { created.add(activity); }
            public void onActivityStarted(Activity activity) { }
            public void onActivityResumed(Activity activity) { }
            public void onActivityPaused(Activity activity) { }
            public void onActivityStopped(Activity activity) { }
            public void onActivitySaveInstanceState(Activity activity, Bundle state) { }
            public void onActivityDestroyed(Activity activity) { }
        };
        app.registerActivityLifecycleCallbacks(watch);
        action.run();
        app.unregisterActivityLifecycleCallbacks(watch);
        return created;
    }

    /** Taps the home's tab at [position]: its cell, which takes the tap (its title's text takes none). */
    static void tapTab(Activity home, int position) {
        ((android.view.View) ((StyleSlidingTabLayout) home.findViewById(R.id.tab_layout)).getTitleView(position).getParent()).performClick();
    }

    /** Lets the main looper and the server's answers run until the condition holds (Screens.waitFor); fails when it doesn't. */
    static void waitFor(java.util.function.BooleanSupplier condition) {
        assertTrue("timed out", Screens.waitFor(condition));
    }

    @SuppressWarnings("unchecked")
    private static List<HomeDialogEntity> stored() {
        try {
            return (List<HomeDialogEntity>) BuildersKt.runBlocking(Dispatchers.getIO(),
                    (scope, continuation) -> HomeDialogStore.INSTANCE.getAll((kotlin.coroutines.Continuation<? super List<HomeDialogEntity>>) continuation));
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
