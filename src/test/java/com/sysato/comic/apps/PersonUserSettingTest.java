/*
 * Picks a gender on the profile editor's picker dialog and checks that the page's label,
 * UserSession and the stored user record all end up with the same value.
 */
package com.sysato.comic.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.account2.UserSession;
import com.sysato.comic.mine.R;
import com.sysato.comic.view.wheelview.widget.WheelView;
import stubserver.StubServer;

/** The signed-in reader sets their gender on the profile editor (manga://app/person/center/edit); the server keeps it. */
@RunWith(RobolectricTestRunner.class)
public class PersonUserSettingTest {

    @Rule
    public final TestRule session = AccountScreens.session(true);

    @Test
    public void pickedGenderIsSavedAndShown() {
        PersonUserSettingActivity screen = AccountScreens.open("manga://app/person/center/edit", PersonUserSettingActivity.class).visible().get();
        screen.findViewById(R.id.s2).performClick();
        // Idling lets the dialog fragment be committed so it can be found by its tag.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment picker = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("person_gender_choice");
        ((WheelView) picker.requireView().findViewById(R.id.D)).setSelection(0);
        // The wheel was set to 0 above; the test expects that pick to end as gender 0, shown as
        // "Male".
        picker.requireView().findViewById(R.id.C1).performClick();
        // The saved toast is awaited before the assertions, since the label and session are
        // checked only after the server has answered.
        AccountScreens.waitForToast("Saved");

        assertEquals("Male", ((TextView) screen.findViewById(R.id.g2)).getText().toString());
        assertEquals(0, UserSession.getInstance().gender);
        assertTrue(StubServer.stored("users").stream().anyMatch(user -> "reader1@comic.example".equals(user.get("account").getAsString())
                && user.get("gender").getAsInt() == 0));
    }
}
