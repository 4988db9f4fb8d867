/*
 * Checks that Preferences and PreferenceStore share one storage and that UserStore reads the
 * signed-in user id from it. The id reads as an empty string before anything is written and as
 * "42" after the int 42 is put under user_id. The value 7 put under the same key in the
 * video_preferences file stays separate from it.
 */
package app.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.prefs.PreferenceStore;

@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {

    @Test
    public void valuesComeBackUnderTheirKeyAndFileAndTheSignedInUserIsReadFromThem() {
        assertEquals("", UserStore.getInstance(RuntimeEnvironment.getApplication()).getUserId());

        Preferences.putInt("user_id", 42);
        Preferences.putInt("video_preferences", "user_id", 7);
        PreferenceStore.put("report_upload_interval_time_key", 900);
        // A string written through PreferenceStore is read back below through Preferences under
        // the same key.
        PreferenceStore.putString("manga_domain", "example.org");

        assertEquals("42", UserStore.getInstance(RuntimeEnvironment.getApplication()).getUserId());
        assertEquals(7, Preferences.getInt("video_preferences", "user_id", 0));
        assertEquals(900, PreferenceStore.getInt("report_upload_interval_time_key", 600));
        assertEquals("example.org", Preferences.getString("manga_domain", null));
        // A missing key returns the default it was given, here null.
        assertNull(Preferences.getString("missing", null));
    }
}
