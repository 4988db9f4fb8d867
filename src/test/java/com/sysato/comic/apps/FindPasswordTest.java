/*
 * Checks the password-recovery screen through one helper: send fills the account row, taps the
 * send-code button, waits for the expected toast and returns the button so each test can inspect
 * whether it is clickable. The three cases are a registered email, an email the server refuses,
 * and input that fails the address check before any request. StubServer's served calls show
 * whether users/findPassword was reached.
 */
package com.sysato.comic.apps;

import static testsupport.Screens.lastToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.sysato.comic.login.common.R;
import stubserver.StubServer;

/** "Forgot your password?" (manga://app/pwd/find_back): a known email gets a reset code and the send button waits 30 s. */
@RunWith(RobolectricTestRunner.class)
public class FindPasswordTest {

    @Rule
    public final TestRule session = AccountScreens.session(false);

    private static Activity open() {
        return AccountScreens.open("manga://app/pwd/find_back", FindPasswordActivity.class).get();
    }

    /** Types the account, taps send and waits for the toast the test expects. */
    private static View send(Activity screen, String account, String expectedToast) {
        // The editText is looked up inside accountLayout, so the text goes into the account row's
        // own field.
        View row = screen.findViewById(R.id.accountLayout);
        ((EditText) row.findViewById(R.id.editText)).setText(account);
        View button = screen.findViewById(R.id.sendCodeBtn);
        button.performClick();
        // The helper only waits, and each test then asserts lastToast itself, so a wrong toast
        // fails with the text that was actually shown.
        AccountScreens.waitForToast(expectedToast);
        return button;
    }

    @Test
    public void knownEmailGetsAResetCode() {
        View button = send(open(), "reader1@comic.example", "The code is in your mailbox; it holds for 24 hours");

        assertEquals("The code is in your mailbox; it holds for 24 hours", lastToast());
        // After a sent code the button turns unclickable; on the server's refusal in the next test
        // it stays clickable.
        assertFalse(button.isClickable());
        assertTrue(StubServer.served().stream().anyMatch(call -> call.contains("users/findPassword")));
    }

    @Test
    public void unknownEmailShowsTheServersAnswer() {
        View button = send(open(), "nobody@comic.example", "no account with this email");

        assertEquals("no account with this email", lastToast());
        assertTrue(button.isClickable());
    }

    @Test
    public void notAnEmailSendsNothing() {
        send(open(), "reader1", "That is no email address");

        assertEquals("That is no email address", lastToast());
        // The address check happens on the device, so only the toast appears and served holds no
        // findPassword call.
        assertTrue(StubServer.served().stream().noneMatch(call -> call.contains("users/findPassword")));
    }
}
