/*
 * Renames the signed-in reader through PersonEditNameActivity and checks three outcomes: a saved
 * name reaches UserSession and the stored user, a server refusal leaves the editor open with no
 * loading dialog, and a blank name never leaves the device. The rename helper drives every case
 * the same way and returns once the expected toast appears, so each test asserts on an
 * already-settled editor.
 */
package com.sysato.comic.apps;

import static testsupport.Screens.lastToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.account2.UserSession;
import app.api.AppRouter;
import com.sysato.comic.mine.R;
import stubserver.StubServer;

/** The signed-in reader renames themself on manga://app/person/center/edit/nickname; the server's profile then holds the new name. */
@RunWith(RobolectricTestRunner.class)
public class PersonEditNameTest {

    @Rule
    public final TestRule session = AccountScreens.session(true);

    /** Opens the editor from a screen as the profile editor does (AppRouter.openNicknameEdit, for a result), types and saves. */
    private static Activity rename(String name, String expectedToast) {
        // A bare Activity serves as the caller, so the editor is opened for a result as from a
        // real screen.
        Activity host = AccountScreens.track(Robolectric.buildActivity(Activity.class).setup()).get();
        AppRouter.openNicknameEdit(host, 0, 1007);
        // visible() attaches the window so the save item has a view to find.
        Activity screen = AccountScreens.start(host, PersonEditNameActivity.class).visible().get();
        ((EditText) screen.findViewById(R.id.nameInput)).setText(name);
        // Idling the main looper lets the typed text reach the page before save is tapped.
        shadowOf(Looper.getMainLooper()).idle();
        View save = screen.findViewById(R.id.menu_save);
        assertNotNull(save);
        save.performClick();
        AccountScreens.waitForToast(expectedToast);
        return screen;
    }

    @Test
    public void newNicknameIsSavedOnTheServerAndKept() {
        Activity screen = rename("Page Turn", "Saved");

        assertEquals("Saved", lastToast());
        assertTrue(screen.isFinishing());
        assertEquals("Page Turn", UserSession.getInstance().nickname);
        assertTrue(StubServer.stored("users").stream().anyMatch(user -> "Page Turn".equals(user.get("nickname").getAsString())));
    }

    @Test
    public void aNicknameTheServerRefusesLeavesTheEditorOpenToTryAgain() {
        // The session this device keeps was ended on the server (signed out elsewhere).
        UserSession.getInstance().setAccessToken(RuntimeEnvironment.getApplication(), "ended-session");
        // The refusal's toast is awaited as for a save, so the failure path is driven by the same
        // helper.
        Activity screen = rename("Page Turn", "not logged in");
        shadowOf(Looper.getMainLooper()).idle();

        // The loading dialog shown for the request must be gone after the refusal, not left over
        // the editor.
        assertNull(((FragmentActivity) screen).getSupportFragmentManager().findFragmentByTag("show_loading"));
        assertFalse(screen.isFinishing());
    }

    @Test
    public void blankNicknameIsNotSent() {
        Activity screen = rename("   ", "Type something first");

        assertEquals("Type something first", lastToast());
        assertFalse(screen.isFinishing());
        // No profile update call was made at all, so the blank check happens before any request.
        assertTrue(StubServer.served().stream().noneMatch(call -> call.contains("users/updateProfile")));
    }
}
