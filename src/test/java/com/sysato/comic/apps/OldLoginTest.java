/*
 * Drives the older LoginActivity and the RegisterActivity it starts under Robolectric, then checks
 * three places: the page's result code, UserSession, and what StubServer served or stored. Each
 * test opens the login page through openLogin, types into two fields with fill, taps the page's
 * button and waits for the page to finish before asserting.
 */
package com.sysato.comic.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.account2.UserSession;
import com.sysato.comic.R;
import stubserver.StubServer;
import testsupport.Screens;

/** The older login page and the sign-up page it opens, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class OldLoginTest {

    @Rule
    public final TestRule session = AccountScreens.session(false);

    private static Activity openLogin() {
        return AccountScreens.track(Robolectric.buildActivity(LoginActivity.class).setup()).get();
    }

    /**
     * Both ids must name EditText views on the given screen, or the casts throw
     * ClassCastException.
     */
    private static void fill(Activity screen, int name, int password, String nameText, String passwordText) {
        ((EditText) screen.findViewById(name)).setText(nameText);
        ((EditText) screen.findViewById(password)).setText(passwordText);
    }

    @Test
    public void emailLoginKeepsTheProfileAndClosesThePage() {
        Activity login = openLogin();
        fill(login, R.id.login_user_name, R.id.login_user_pwd, "reader1@comic.example", "reading123");
        login.findViewById(R.id.login_btn).performClick();
        // Waits for the page to finish, since the result code and session checked below are only
        // meaningful after it.
        Screens.waitFor(login::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertTrue(UserSession.isLoggedIn());
        assertEquals("Reader One", UserSession.getInstance().nickname);
    }

    @Test
    public void creatingAnAccountSignsTheNewReaderIn() {
        Activity login = openLogin();
        login.findViewById(R.id.login_create_account).performClick();
        Activity signUp = AccountScreens.start(login, RegisterActivity.class).get();
        fill(signUp, R.id.register_user_name, R.id.register_user_pwd, "newreader@comic.example", "secret123");
        signUp.findViewById(R.id.register_btn).performClick();
        Screens.waitFor(signUp::isFinishing);

        // The sign-up page is expected to finish with code 1002, not with RESULT_OK as the login
        // page does.
        assertEquals(1002, shadowOf(signUp).getResultCode());
        // endsWith matches any served call whose path ends in users/register.
        assertTrue(StubServer.served().stream().anyMatch(call -> call.endsWith("users/register")));
        assertTrue(StubServer.stored("users").stream().anyMatch(user -> user.get("account").getAsString().equals("newreader@comic.example")));
        assertTrue(UserSession.isLoggedIn());
    }
}
