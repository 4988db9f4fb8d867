/*
 * Robolectric tests of the user center and profile screens: what the center lists when logged out
 * and logged in, log-out, opening one's own or another user's profile, choosing a language, and
 * "About us". Screen changes are followed through next, which idles the main looper and builds
 * whichever activity was last asked to start. Rows are clicked by their title with clickRow. next
 * is static and package-visible because the login and profile-edit tests also use it. Login state
 * is set directly on AccountManager before a screen is built, and the server rule resets it around
 * each test.
 */
package media.ake.showfun;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import app.base.core.converter.UserInfoConverter;
import app.base.core.net.NetAccountInfo;
import common.lib.core.language.LanguageManager;
import media.ake.showfun.i18n.LANGUAGE;
import media.ake.showfun.main.R;
import media.ake.showfun.main.person.AboutUsActivity;
import media.ake.showfun.main.person.PersonActivity;
import media.ake.showfun.main.person.PersonInfoActivity;
import base.common.route.Navigator;
import media.ake.showfun.manager.AccountManager;
import media.ake.showfun.splash.SplashActivity;
import start.StartApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(ShowFunTestRunner.class)
public class ShowFunPersonTest {
    /**
     * The Robolectric application serves both to open links through Navigator and to read the
     * activities started from it.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Rule
    public final ShowFunServer server = new ShowFunServer();

    /** The home's avatar opens the user center; logged out it offers to log in. */
    @Test
    public void homeAvatarOpensUserCenter() throws Exception {
        Activity home = ShowFunHomeTest.launchHome();
        // The avatar in the home header starts the user center, which next then builds.
        home.findViewById(R.id.iv_header_left).performClick();
        Activity person = next(PersonActivity.class);
        List<String> texts = StartApp.visibleTexts(person);
        // The list's toString is the failure message, so a failing run prints every visible text.
        assertTrue(texts.toString(), texts.containsAll(List.of("Log in", "About us", "Language")));
        assertFalse(texts.contains("Log out"));
    }

    /** Logged in, the center shows the stored user, refreshes it from the server, and logs out. */
    @Test
    public void loggedInUserAndLogout() throws Exception {
        // Logs in with a token and stores a user named "Old name", so the center's first draw
        // comes from storage rather than the server.
        AccountManager.INSTANCE.login("showfun-token-7001");
        AccountManager.INSTANCE.saveUserInfo(UserInfoConverter.INSTANCE.convert(
                new NetAccountInfo(7001, "Old name", null, 2, null, null)));
        Activity person = Robolectric.buildActivity(PersonActivity.class).setup().get();
        // "Mia" is not the stored name, so this passes only once the center has refreshed the user
        // from the server; "ID: 7001" comes from the stored user id.
        ShowFunHomeTest.waitFor(() -> StartApp.visibleTexts(person).containsAll(List.of("Mia", "ID: 7001")));
        clickRow(person, "Log out");
        // Log-out is checked right after the click, with no wait, while the reappearing "Log in"
        // row is awaited because the list redraws later.
        assertFalse(AccountManager.INSTANCE.isLoggedIn());
        ShowFunHomeTest.waitFor(() -> StartApp.visibleTexts(person).contains("Log in"));
    }

    /** The account row opens the user's own profile, from what is stored. */
    @Test
    public void accountRowOpensOwnProfile() throws Exception {
        AccountManager.INSTANCE.login("showfun-token-7001");
        AccountManager.INSTANCE.saveUserInfo(UserInfoConverter.INSTANCE.convert(
                new NetAccountInfo(7001, "Mia", null, 2, null, "Watching every night")));
        Activity person = Robolectric.buildActivity(PersonActivity.class).setup().get();
        ((RecyclerView) person.findViewById(R.id.person_recycler)).getChildAt(0).performClick();
        Activity info = next(PersonInfoActivity.class);
        ShowFunHomeTest.waitFor(() -> StartApp.visibleTexts(info).containsAll(List.of("Mia", "Watching every night")));
    }

    /** Another user's profile link loads it from the server; an unknown user shows the error. */
    @Test
    public void profileLinkLoadsFromServer() throws Exception {
        // The user id travels as a link parameter; next builds the profile with the same intent,
        // so the activity sees that id.
        Navigator.INSTANCE.open(app, "showfun://app/main/person/info?user_id=7001");
        Activity info = next(PersonInfoActivity.class);
        ShowFunHomeTest.waitFor(() -> StartApp.visibleTexts(info).contains("Watching every night"));
        // Id 99 names no user on the server, so the profile shows its error view instead of a
        // user.
        Navigator.INSTANCE.open(app, "showfun://app/main/person/info?user_id=99");
        Activity missing = next(PersonInfoActivity.class);
        ShowFunHomeTest.waitFor(() -> missing.findViewById(R.id.error).getVisibility() == View.VISIBLE);
    }

    /** Picking a language keeps it and starts the app afresh from its splash. */
    @Test
    public void languageChoiceRestartsApp() throws Exception {
        Activity person = Robolectric.buildActivity(PersonActivity.class).setup().get();
        clickRow(person, "Language");
        // Idling lets the language sheet's fragment transaction commit, so findFragmentByTag can
        // find it.
        shadowOf(Looper.getMainLooper()).idle();
        androidx.fragment.app.DialogFragment sheet = (androidx.fragment.app.DialogFragment)
                ((androidx.appcompat.app.AppCompatActivity) person).getSupportFragmentManager().findFragmentByTag("language");
        RecyclerView list = sheet.requireView().findViewById(R.id.language_list);
        // Measuring and laying out the sheet's list by hand makes it create its rows, so the view
        // holder at position 2 exists to be clicked.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        // The choice is kept as soon as it is clicked, before any restart happens.
        assertEquals(LANGUAGE.ENGLISH, LanguageManager.INSTANCE.pickedLanguage());
        // The restart comes after a delay, so the main looper is run 300 ms ahead before looking
        // for the started splash.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        Intent restart = shadowOf(app).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), restart.getComponent().getClassName());
    }

    /** "About us" shows the app's version. */
    @Test
    public void aboutUsShowsVersion() throws Exception {
        Activity person = Robolectric.buildActivity(PersonActivity.class).setup().get();
        clickRow(person, "About us");
        Activity about = next(AboutUsActivity.class);
        assertTrue(StartApp.visibleTexts(about).contains("Version 1.0"));
    }

    /**
     * Idles the main looper so pending starts take place, then takes one recorded start from the
     * application. The assert fails fast if another screen was opened. Building with the same
     * intent passes its extras and data to the new activity.
     */
    static Activity next(Class<? extends Activity> expected) {
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /**
     * Only rows the RecyclerView has already attached are searched. A row matches when its
     * profile_title view holds exactly the title; rows without that view are skipped. With no
     * match the helper throws an AssertionError naming the title.
     */
    private static void clickRow(Activity activity, String title) {
        RecyclerView list = activity.findViewById(R.id.person_recycler);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (StartApp.visibleTexts(activity).contains(title) && row.findViewById(R.id.profile_title) != null
                    && title.equals(((android.widget.TextView) row.findViewById(R.id.profile_title)).getText().toString())) {
                row.performClick();
                return;
            }
        }
        throw new AssertionError("no row " + title);
    }
}
