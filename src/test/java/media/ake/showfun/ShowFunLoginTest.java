/*
 * Robolectric tests that drive the login screen reached from the user center: an email log-in that
 * fails once and then succeeds, a sign-up, and a Google sign-in. Each test gets the screen from
 * openLogin, fills its EditTexts with fill and clicks its buttons. The network answers are
 * asynchronous, so each result is awaited with ShowFunHomeTest.waitFor, polling the latest toast,
 * whether the login activity is finishing, and the nickname the account manager has stored. The
 * server rule logs out before and after each test, so every test starts logged out.
 */
package media.ake.showfun;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import media.ake.showfun.main.R;
import media.ake.showfun.main.login.LoginActivity;
import media.ake.showfun.main.person.PersonActivity;
import media.ake.showfun.manager.AccountManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(ShowFunTestRunner.class)
public class ShowFunLoginTest {
    /**
     * The rule points ApiProvider at a freshly started StubServer and logs out before each test,
     * then logs out and stops the server after it.
     */
    @Rule
    public final ShowFunServer server = new ShowFunServer();

    /** The user center's log-in row opens the login; email and password log in as the server's user. */
    @Test
    public void emailLoginFromUserCenter() throws Exception {
        Activity login = openLogin();
        login.findViewById(R.id.login_by_account).performClick();
        fill(login, R.id.login_account, "mia@showfun.example");
        fill(login, R.id.login_pwd, "wrong-one");
        login.findViewById(R.id.login_btn).performClick();
        // latestToast turns a missing toast into the text "null", so this wait keeps polling until
        // exactly this message has been shown.
        ShowFunHomeTest.waitFor(() -> "Wrong email or password".equals(latestToast()));
        // A rejected password stores no account and leaves the login screen open, so the second
        // attempt below reuses the same activity and email.
        assertFalse(AccountManager.INSTANCE.isLoggedIn());
        fill(login, R.id.login_pwd, "night-owl-7");
        login.findViewById(R.id.login_btn).performClick();
        // Success is two separate effects, the login screen finishing and the user being stored,
        // so the wait needs both before it passes.
        ShowFunHomeTest.waitFor(() -> login.isFinishing() && "Mia".equals(nickName()));
        // The finished login screen sets RESULT_OK as its result code.
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
    }

    /** Signing up makes a new account on the server and logs in as it. */
    @Test
    public void signUpLogsIn() throws Exception {
        Activity login = openLogin();
        // Switches the screen to its sign-up form, whose fields are filled next.
        login.findViewById(R.id.login_by_register).performClick();
        fill(login, R.id.register_account, "noa@showfun.example");
        fill(login, R.id.register_pwd, "secret-42");
        fill(login, R.id.register_pwd_repeat, "secret-42");
        ((android.widget.CheckBox) login.findViewById(R.id.register_agreement_check_box)).setChecked(true);
        login.findViewById(R.id.register_btn).performClick();
        // The expected nickname is the part of the new address before the "@".
        ShowFunHomeTest.waitFor(() -> login.isFinishing() && "noa".equals(nickName()));
        // The new account gets a server id different from the 7001 that the other tests log in as.
        assertEquals(7002L, AccountManager.INSTANCE.getUserInfo().getUserId());
    }

    /** Google sign-in with the account the user picks logs in as its ShowFun user, made at its first log-in. */
    @Test
    public void googleSignInLogsIn() throws Exception {
        // From here on GoogleSignIn returns this account, with this id token, without a real
        // sign-in; the finally block clears it so later tests do not see it.
        GoogleSignIn.setTestAccount(new GoogleSignInAccount("g-5501", "google-id-token", "Lea", "lea@mail.example", null));
        try {
            Activity login = openLogin();
            ((android.widget.CheckBox) login.findViewById(R.id.login_agreement_check_box)).setChecked(true);
            login.findViewById(R.id.login_by_google).performClick();
            // The Google button starts the sign-in activity for a result; its intent is read back
            // from the login's shadow.
            Intent signIn = shadowOf(login).getNextStartedActivityForResult().intent;
            // Answering that request with RESULT_OK and an empty intent plays the user picking the
            // account; the account data itself comes from the test account set above.
            shadowOf(login).receiveResult(signIn, Activity.RESULT_OK, new Intent());
            // The expected nickname is the display name given to the Google test account.
            ShowFunHomeTest.waitFor(() -> login.isFinishing() && "Lea".equals(nickName()));
        } finally {
            GoogleSignIn.setTestAccount(null);
        }
    }

    /**
     * Logged out, the user center's first row is the log-in row. The click starts LoginActivity,
     * and next checks that start and builds the activity from its intent. The final idle runs any
     * work the new screen posted to the main looper before the caller touches its views.
     */
    private static Activity openLogin() {
        Activity person = Robolectric.buildActivity(PersonActivity.class).setup().get();
        ((RecyclerView) person.findViewById(R.id.person_recycler)).getChildAt(0).performClick();
        Activity login = ShowFunPersonTest.next(LoginActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        return login;
    }

    /** The stored user's nickname (the account is stored off the main thread), or null. */
    private static String nickName() {
        // Reads the stored user twice and gives null while no user is stored, so the waits above
        // simply keep polling.
        return AccountManager.INSTANCE.getUserInfo() == null ? null : AccountManager.INSTANCE.getUserInfo().getNickName();
    }

    /**
     * The cast means the id must name an EditText in the activity.
     */
    private static void fill(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String latestToast() {
        // String.valueOf gives "null" when no toast text exists, so callers can compare with
        // equals without a null check.
        return String.valueOf(org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }
}
