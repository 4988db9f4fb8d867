package com.sysato.comic.apps;

import static testsupport.Screens.lastToast;
import static com.sysato.comic.apps.AccountScreens.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
        screen.findViewById(R.id.login_other).performClick();
        ((EditText) screen.findViewById(R.id.I)).setText(account);
        ((EditText) screen.findViewById(R.id.K)).setText(password);
        screen.findViewById(R.id.p).performClick();
    }

    @Test
    public void emailLoginKeepsTheProfileAndClosesThePage() {
        Activity screen = openLogin();
        logIn(screen, "reader1@comic.example", "reading123");
        Screens.waitFor(screen::isFinishing);

        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("Logged in", lastToast());
        assertTrue(UserSession.isLoggedIn());
        assertEquals("Reader One", UserSession.getInstance().nickname);
    }

    @Test
    public void wrongPasswordLeavesTheReaderSignedOut() {
        Activity screen = openLogin();
        logIn(screen, "reader1@comic.example", "not-my-password");
        waitForToast("wrong account or password");

        assertEquals("wrong account or password", lastToast());
        assertFalse(screen.isFinishing());
        assertFalse(UserSession.isLoggedIn());
    }

    @Test
    public void emptyPasswordSendsNothing() {
        Activity screen = openLogin();
        logIn(screen, "reader1@comic.example", "");
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Enter your password", lastToast());
        assertTrue(StubServer.served().stream().noneMatch(call -> call.endsWith("users/login")));
    }
}
