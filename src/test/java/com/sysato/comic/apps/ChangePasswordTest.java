/*
 * Changes the password on the pwd/change screen. The rule starts the server without signing anyone
 * in, so the test that needs a reader logs in itself. `submit` opens the page, fills both rows and
 * taps submit. Success is proved from the server side: afterwards the old password is refused and
 * the new one logs in. Differing passwords must stop at a toast with no changePassword call
 * served.
 */
package com.sysato.comic.apps;

import static testsupport.Screens.lastToast;
import static com.sysato.comic.apps.AccountScreens.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.account2.LoginResponse;
import com.sysato.comic.login.common.R;
import stubserver.StubServer;
import testsupport.Screens;

/** The signed-in reader changes the password on manga://app/pwd/change; the server then takes only the new one. */
@RunWith(RobolectricTestRunner.class)
public class ChangePasswordTest {

    @Rule
    public final TestRule session = AccountScreens.session(false);

    /** Opens the page and submits the two passwords. */
    private static Activity submit(String password, String confirmation) {
        Activity screen = AccountScreens.open("manga://app/pwd/change", ChangePasswordActivity.class).get();
        View newRow = screen.findViewById(R.id.newPasswordLayout);
        View confirmRow = screen.findViewById(R.id.confirmPasswordLayout);
        ((EditText) newRow.findViewById(R.id.editText)).setText(password);
        ((EditText) confirmRow.findViewById(R.id.editText)).setText(confirmation);
        screen.findViewById(R.id.submitBtn).performClick();
        return screen;
    }

    @Test
    public void newPasswordReplacesTheOldOne() {
        // The reader is signed in before the page opens, since the change is made for the
        // session's account.
        AccountScreens.logIn();
        Activity screen = submit("turnpage9", "turnpage9");
        // A successful change closes the page, so the wait is on isFinishing.
        Screens.waitFor(screen::isFinishing);

        assertEquals("Your password has been changed", lastToast());
        assertTrue(screen.isFinishing());
        // The old password now gets the server's refusal, compared by its message.
        LoginResponse old = login("reader1@comic.example", "reading123");
        assertEquals("wrong account or password", old.message);
        assertTrue(login("reader1@comic.example", "turnpage9").isSuccess());
    }

    @Test
    public void passwordsThatDifferAreNotSent() {
        // No one is signed in here: the mismatch is caught before any request, so no session is
        // needed.
        submit("turnpage9", "turnpage8");
        // The toast is shown only after the main looper runs the posted work.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("The two passwords differ", lastToast());
        // endsWith is used, so only a call to the changePassword path itself counts.
        assertTrue(StubServer.served().stream().noneMatch(call -> call.endsWith("users/changePassword")));
    }
}
