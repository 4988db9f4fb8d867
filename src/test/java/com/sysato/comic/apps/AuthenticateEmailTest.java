/*
 * Tests adding an email on the auth screen. The rule signs the catalogue's first reader in before
 * each test. `openAndSend` types the address, taps send and drains the main looper, so that either
 * the validation toast or the confirm dialog exists when the test looks. A confirmed address must
 * lead to the mailed-link toast, a disabled send button and an activateEmail call. A malformed
 * address must stop at a toast with no dialog.
 */
package com.sysato.comic.apps;

import static testsupport.Screens.lastToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.dialog4.ViewDialogFragment;
import com.sysato.comic.login.common.R;
import stubserver.StubServer;

/** The signed-in reader adds an email on manga://app/auth/email: after the confirm dialog the server keeps it and mails a link. */
@RunWith(RobolectricTestRunner.class)
public class AuthenticateEmailTest {

    @Rule
    public final TestRule session = AccountScreens.session(true);

    private static FragmentActivity openAndSend(String email) {
        FragmentActivity screen = AccountScreens.open("manga://app/auth/email", AuthenticateEmailActivity.class).get();
        View row = screen.findViewById(R.id.emailLayout);
        ((EditText) row.findViewById(R.id.editText)).setText(email);
        screen.findViewById(R.id.sendCode).performClick();
        // Idling runs the posted work, so the dialog fragment is added or the toast is shown
        // before the caller checks for it.
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    @Test
    public void confirmedEmailIsKeptAndALinkMailed() {
        FragmentActivity screen = openAndSend("reader.one@mail.example");
        ViewDialogFragment confirm = (ViewDialogFragment) screen.getSupportFragmentManager().findFragmentByTag("authenticate_email_confirm");
        assertNotNull(confirm);
        confirm.getContentView().findViewById(com.sysato.comic.base.ui.R.id.l).performClick();
        // The wait runs the main looper for up to 20 seconds without asserting its own result. The
        // assertEquals below is what fails if the toast never came.
        AccountScreens.waitForToast("The link is in your mailbox; it holds for 24 hours");

        assertEquals("The link is in your mailbox; it holds for 24 hours", lastToast());
        // Once the link is sent, the send button no longer takes taps.
        assertFalse(screen.findViewById(R.id.sendCode).isClickable());
        assertTrue(StubServer.served().stream().anyMatch(call -> call.contains("users/activateEmail")));
    }

    @Test
    public void malformedEmailAsksNothing() {
        // "reader.one@" has no domain, so it is refused on the device and no confirm dialog is
        // added.
        FragmentActivity screen = openAndSend("reader.one@");

        assertEquals("That is no email address", lastToast());
        assertNull(screen.getSupportFragmentManager().findFragmentByTag("authenticate_email_confirm"));
    }
}
