/*
 * Exercises the login page's email sign-in and its sign-in through a sibling app's account. The
 * email tests go through logIn, which taps login_other, fills the two fields and taps R.id.p, then
 * check the page finishing, the toast and UserSession. The sibling tests first call
 * siblingAppSignedIn, which installs a package whose content provider returns a JSON account row
 * carrying a token from a real login. They then open the phone or TV authorize screen from the
 * login page and confirm it, and signedInAsReaderTwo checks both screens closed, the nickname and
 * the users/authorization call.
 */
package com.sysato.comic.apps;

import static testsupport.Screens.lastToast;
import static com.sysato.comic.apps.AccountScreens.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowContentResolver;

import com.bravovio.account.QxAuthorizeActivity;
import com.bravovio.account.QxTvAuthorizeActivity;
import app.ui.tvauth.TvAuthorizeView;
import app.dormenix.HistoryDb;
import app.storage.Preferences;
import com.sysato.comic.models.ComicDetailResult;
import start.StartApp;
import app.account.AccountApi;
import app.account2.UserSession;
import com.sysato.comic.login.gp.R;
import stubserver.StubServer;
import testsupport.Screens;

/** Email login on manga://app/login against the stand-in server: the account's profile is kept and the page closes. */
@RunWith(RobolectricTestRunner.class)
public class NewLoginTest {

    @Rule
    public final TestRule session = AccountScreens.session(false);

    private static Activity openLogin() {
        return AccountScreens.open("manga://app/login", NewLoginActivity.class).get();
    }

    private static void logIn(Activity screen, String account, String password) {
        // login_other is tapped before anything is typed; the account then goes into R.id.I, the
        // password into R.id.K, and R.id.p is tapped to send.
        screen.findViewById(R.id.login_other).performClick();
        ((EditText) screen.findViewById(R.id.I)).setText(account);
        ((EditText) screen.findViewById(R.id.K)).setText(password);
        screen.findViewById(R.id.p).performClick();
    }

    @Test
    public void emailLoginKeepsTheProfileAndClosesThePage() {
        Activity screen = openLogin();
        logIn(screen, "reader1@comic.example", "reading123");
        // The wait's boolean is not used; the next assertion checks isFinishing, so a timeout
        // fails there.
        Screens.waitFor(screen::isFinishing);

        assertTrue(screen.isFinishing());
        // RESULT_OK is the result the page that opened the login receives.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("Logged in", lastToast());
        assertTrue(UserSession.isLoggedIn());
        assertEquals("Reader One", UserSession.getInstance().nickname);
    }

    /** The sign-in syncs the history: a work read before it lands in the reader's history on the server. */
    @Test
    public void aWorkReadBeforeSigningInIsSyncedToTheReadersHistory() {
        // Providers are started before HistoryDb is written; the entry saved here is what the
        // sign-in is expected to upload.
        StartApp.startProviders(RuntimeEnvironment.getApplication());
        ComicDetailResult.ComicDetail comic = new ComicDetailResult.ComicDetail();
        comic.id = 1;
        comic.title = "Harbor Lights";
        comic.episodesCount = 12;
        HistoryDb.saveComicHistory(RuntimeEnvironment.getApplication(), comic, 4, 2, 1, 0f);

        logIn(openLogin(), "reader1@comic.example", "reading123");
        // Completion of the sync shows as the cloud_history_sync_time preference becoming
        // positive, with 0L the default when it was never written.
        Screens.waitFor(() -> Preferences.getLong("cloud_history_sync_time", 0L) > 0);

        assertTrue(Preferences.getLong("cloud_history_sync_time", 0L) > 0);
        // The server's record must have owner user:1 and carry the id and title saved above.
        assertTrue(StubServer.stored("histories").stream().anyMatch(history -> history.get("owner").getAsString().equals("user:1")
                && history.get("cartoon_id").getAsInt() == 1 && history.get("name").getAsString().equals("Harbor Lights")));
    }

    @Test
    public void aSecondAccountSignedInAfterLogoutGetsItsOwnProfile() {
        Activity first = openLogin();
        logIn(first, "reader1@comic.example", "reading123");
        Screens.waitFor(first::isFinishing);
        // The local account is cleared between the two logins, so the final nickname has to come
        // from the second account.
        AccountApi.clearLocalAccount(first);

        Activity second = openLogin();
        logIn(second, "reader2@comic.example", "reading456");
        Screens.waitFor(second::isFinishing);

        assertEquals("Reader Two", UserSession.getInstance().nickname);
    }

    /** In the default language (Chinese) the login page offers the accounts that sibling apps share. */
    @Test
    @Config(qualifiers = "zh-rCN")
    public void aSiblingAppsAccountSignsTheReaderInOnceAuthorized() {
        // The sibling account is registered before the login page opens, since the authorize
        // screen is taken from what that page starts.
        siblingAppSignedIn("reader2@comic.example", "reading456");
        Activity login = openLogin();
        Activity authorize = AccountScreens.start(login, QxAuthorizeActivity.class).visible().get();
        // The header shows the nickname from the provider's JSON row.
        assertEquals("Reader Two", ((TextView) authorize.findViewById(R.id.text_header)).getText().toString());

        authorize.findViewById(R.id.subtitle_view).performClick();
        signedInAsReaderTwo(login, authorize);
    }

    @Test
    @Config(qualifiers = "zh-rCN-television")
    public void onATvTheSiblingAppsAccountIsAuthorizedOnTheTvScreen() {
        siblingAppSignedIn("reader2@comic.example", "reading456");
        Activity login = openLogin();
        QxTvAuthorizeActivity authorize = AccountScreens.start(login, QxTvAuthorizeActivity.class).visible().get();
        // The TV screen's content is the view of the fragment in fragmentContainer, so its fields
        // are reached through the fragment manager.
        TvAuthorizeView page = (TvAuthorizeView) authorize.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer).getView();
        assertEquals("Reader Two", page.nameView.getText().toString());

        page.confirmButton.performClick();
        signedInAsReaderTwo(login, authorize);
    }

    /** A configuration change recreates the TV screen; its confirm still signs the reader in. */
    @Test
    @Config(qualifiers = "zh-rCN-television")
    public void theTvScreenRecreatedByAConfigurationChangeStillSignsTheReaderIn() {
        siblingAppSignedIn("reader2@comic.example", "reading456");
        Activity login = openLogin();
        // recreate() instead of visible() puts the screen through a configuration change first,
        // and idling the main looper lets the recreated fragment settle before its confirm is
        // tapped.
        QxTvAuthorizeActivity authorize = AccountScreens.start(login, QxTvAuthorizeActivity.class).recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((TvAuthorizeView) authorize.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer).getView()).confirmButton.performClick();
        signedInAsReaderTwo(login, authorize);
    }

    @Test
    @Config(qualifiers = "zh-rCN-television")
    public void theTvScreenShowsTheAccountAndWhatToPress() {
        siblingAppSignedIn("reader2@comic.example", "reading456");
        Activity login = openLogin();
        QxTvAuthorizeActivity authorize = AccountScreens.start(login, QxTvAuthorizeActivity.class).visible().get();
        TvAuthorizeView page = (TvAuthorizeView) authorize.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer).getView();
        // Idling lets layout run, so the widths and heights below are real.
        shadowOf(Looper.getMainLooper()).idle();
        // Each of these five views must have a positive width and height, and the view itself goes
        // into the failure message.
        for (View shown : new View[]{page.titleView, page.nameView, page.confirmButton, page.firstStationItem, page.secondStationItem}) {
            assertTrue(shown + " has a size", shown.getWidth() > 0 && shown.getHeight() > 0);
        }
    }

    /** With two sibling accounts the reader opens the account list and goes back to the page: its confirm still signs the reader in. */
    @Test
    @Config(qualifiers = "zh-rCN")
    public void backFromTheAccountListLeavesThePagesConfirmSigningIn() {
        siblingAppSignedIn("reader2@comic.example", "reading456");
        // A second sibling with its own package and id 1 gives the page two accounts, so
        // footer_view has a list to open.
        siblingAppSignedIn("com.sibling.comics", 1, "Reader One", "reader1@comic.example", "reading123");
        Activity login = openLogin();
        Activity authorize = AccountScreens.start(login, QxAuthorizeActivity.class).visible().get();
        authorize.findViewById(R.id.footer_view).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        authorize.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        // With two accounts either may be shown after coming back, so the header is read rather
        // than assumed, and the signed-in nickname must match it.
        String chosen = ((TextView) authorize.findViewById(R.id.text_header)).getText().toString();

        authorize.findViewById(R.id.subtitle_view).performClick();
        Screens.waitFor(login::isFinishing);
        assertTrue(authorize.isFinishing());
        assertEquals(chosen, UserSession.getInstance().nickname);
    }

    /** On the TV screen the reader opens the station list and goes back: the screen's confirm still signs the reader in. */
    @Test
    @Config(qualifiers = "zh-rCN-television")
    public void backFromTheTvStationListLeavesTheTvConfirmSigningIn() {
        siblingAppSignedIn("reader2@comic.example", "reading456");
        Activity login = openLogin();
        QxTvAuthorizeActivity authorize = AccountScreens.start(login, QxTvAuthorizeActivity.class).visible().get();
        ((TvAuthorizeView) authorize.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer).getView()).firstStationItem.performClick();
        // The station list is given a looper idle to open before back is pressed, and another
        // afterwards to return.
        shadowOf(Looper.getMainLooper()).idle();
        authorize.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();

        ((TvAuthorizeView) authorize.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer).getView()).confirmButton.performClick();
        signedInAsReaderTwo(login, authorize);
    }

    private static void signedInAsReaderTwo(Activity login, Activity authorize) {
        // The wait's result is not asserted; the checks below show whether both screens closed.
        Screens.waitFor(login::isFinishing);

        assertTrue(authorize.isFinishing());
        assertEquals("Reader Two", UserSession.getInstance().nickname);
        // endsWith matches only calls whose path ends at the authorization endpoint.
        assertTrue(StubServer.served().stream().anyMatch(call -> call.endsWith("users/authorization")));
    }

    /** A sibling app of the maker on this device, signed in with the account, sharing it through its provider. */
    private static void siblingAppSignedIn(String account, String password) {
        // Defaults to package com.sibling.reader with id 2 and the nickname Reader Two.
        siblingAppSignedIn("com.sibling.reader", 2, "Reader Two", account, password);
    }

    private static void siblingAppSignedIn(String pkg, int id, String nickname, String account, String password) {
        ProviderInfo provider = new ProviderInfo();
        // The authority is built from the package, so two siblings get distinct authorities.
        provider.authority = pkg + ".qxaccountcontentprovider";
        provider.packageName = pkg;
        PackageInfo app = new PackageInfo();
        app.packageName = pkg;
        app.applicationInfo = new ApplicationInfo();
        app.applicationInfo.packageName = pkg;
        app.providers = new ProviderInfo[]{provider};
        // The package is installed with the provider listed in app.providers, so the package
        // manager reports that provider for it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(app);
        // The access token comes from an actual login of the account, so later authorization
        // presents a token the server issued.
        String shared = "{\"id\":" + id + ",\"nickname\":\"" + nickname + "\",\"access_token\":\"" + AccountScreens.login(account, password).accessToken + "\"}";
        ShadowContentResolver.registerProviderInternal(provider.authority, new ContentProvider() {
            @Override
            public boolean onCreate() {
                return true;
            }

            @Override
            public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
                // Every query answers the same single row, with columns _id and name and the
                // account JSON in name, whatever uri, projection or selection is passed.
                MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "name"});
                cursor.addRow(new Object[]{"1", shared});
                return cursor;
            }

            // Only query carries data; the other operations return null or 0.
            @Override
            public String getType(Uri uri) {
                return null;
            }

            @Override
            public Uri insert(Uri uri, ContentValues values) {
                return null;
            }

            @Override
            public int delete(Uri uri, String selection, String[] args) {
                return 0;
            }

            @Override
            public int update(Uri uri, ContentValues values, String selection, String[] args) {
                return 0;
            }
        });
    }

    @Test
    public void wrongPasswordLeavesTheReaderSignedOut() {
        Activity screen = openLogin();
        logIn(screen, "reader1@comic.example", "not-my-password");
        // The toast is the only sign the server refused; the checks below show that nothing else
        // changed.
        waitForToast("wrong account or password");

        assertEquals("wrong account or password", lastToast());
        assertFalse(screen.isFinishing());
        assertFalse(UserSession.isLoggedIn());
    }

    @Test
    public void emptyPasswordSendsNothing() {
        Activity screen = openLogin();
        logIn(screen, "reader1@comic.example", "");
        // Idling the main looper is enough because an empty password is rejected before any
        // request, which the served check confirms.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Enter your password", lastToast());
        assertTrue(StubServer.served().stream().noneMatch(call -> call.endsWith("users/login")));
    }
}
