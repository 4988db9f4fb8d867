/*
 * Robolectric test that edits the logged-in user's nickname through their own profile and checks
 * where the change ends up. The @Before method logs in as user 7001 with a stored profile. The
 * test opens that profile by link, taps its edit menu item, types a new nickname and saves. It
 * then waits for the stored user to carry the name, logs out, and opens the same profile again.
 * The second profile then has to show the name the server returns.
 */
package media.ake.showfun;

import android.app.Activity;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import app.base.core.converter.UserInfoConverter;
import app.base.core.net.NetAccountInfo;
import base.common.route.Navigator;
import media.ake.showfun.main.R;
import media.ake.showfun.main.person.PersonInfoActivity;
import media.ake.showfun.main.person.PersonInfoSettingActivity;
import media.ake.showfun.manager.AccountManager;
import start.StartApp;

import static org.robolectric.Shadows.shadowOf;

@RunWith(ShowFunTestRunner.class)
public class ShowFunProfileEditTest {
    @Rule
    public final ShowFunServer server = new ShowFunServer();

    /**
     * JUnit runs the rule's before, which logs out, ahead of this method, so this login is the one
     * the test sees.
     */
    @Before
    public void logIn() {
        AccountManager.INSTANCE.login("showfun-token-7001");
        AccountManager.INSTANCE.saveUserInfo(UserInfoConverter.INSTANCE.convert(
                new NetAccountInfo(7001, "Mia", null, 2, "1999-05-04", "Watching every night")));
    }

    /** The own profile's Edit opens the editor; a new nickname, saved, is kept and is what others see on the server. */
    @Test
    public void editedNicknameIsSaved() throws Exception {
        Navigator.INSTANCE.open(RuntimeEnvironment.getApplication(), "showfun://app/main/person/info?user_id=7001");
        Activity profile = ShowFunPersonTest.next(PersonInfoActivity.class);
        shadowOf(profile).clickMenuItem(R.id.edit);
        Activity edit = ShowFunPersonTest.next(PersonInfoSettingActivity.class);
        EditText nickname = edit.findViewById(R.id.person_info_setting_nick_name_content);
        nickname.requestFocus();
        nickname.setText("Mia Rose");
        shadowOf(edit).clickMenuItem(R.id.save);
        // Saving is asynchronous, so the stored user is polled until it carries the new nickname.
        ShowFunHomeTest.waitFor(() -> "Mia Rose".equals(AccountManager.INSTANCE.getUserInfo().getNickName()));
        // With the user logged out, the reopened profile cannot take its name from the stored
        // user, so "Mia Rose" showing there means the server kept the edit.
        AccountManager.INSTANCE.logout();
        Navigator.INSTANCE.open(RuntimeEnvironment.getApplication(), "showfun://app/main/person/info?user_id=7001");
        Activity seen = ShowFunPersonTest.next(PersonInfoActivity.class);
        ShowFunHomeTest.waitFor(() -> StartApp.visibleTexts(seen).contains("Mia Rose"));
    }
}
