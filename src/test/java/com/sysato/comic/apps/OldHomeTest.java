package com.sysato.comic.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.EditText;

import com.flyco.tablayout.SlidingTabLayout;
import com.sysato.comic.R;
import com.sysato.comic.layouts.items.PersonFunctionItemView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

import start.StartApp;
import stubserver.StubServer;
import testsupport.Screens;

/**
 * The old home (apps/HomeActivity), opened by the welcome page that a sign-up on the old login page leads to (when the
 * server grants a new account a VIP: this test's own data has the stand-in grant one), and its "Me" icon's page, whose "My wallet" row opens the wallet.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OldHomeTest {

    @Rule
    public final TestRule session = AccountScreens.session(false);

    @Test
    public void aSignUpsWelcomeOpensTheHomeWhoseMePageLeadsToTheWallet() {
        StubServer.stop();
        Screens.useStubServer(data -> data.getAsJsonObject("config").addProperty("sign_up_vip_days", 7));
        StartApp.startProviders(RuntimeEnvironment.getApplication());
        // Native graphics draw the pictures here, as for the start command: they decode in Java, since Fresco's
        // native chunks don't load on this host (each fetch failed on OkHttp's threads beside the native drawing).
        TestApp.decodePicturesInJava(RuntimeEnvironment.getApplication());
        LoginActivity login = AccountScreens.track(Robolectric.buildActivity(LoginActivity.class).setup()).get();
        login.findViewById(R.id.login_create_account).performClick();
        RegisterActivity signUp = AccountScreens.start(login, RegisterActivity.class).get();
        ((EditText) signUp.findViewById(R.id.register_user_name)).setText("walletreader@comic.example");
        ((EditText) signUp.findViewById(R.id.register_user_pwd)).setText("secret123");
        signUp.findViewById(R.id.register_btn).performClick();

        RegisterSuccessActivity welcome = AccountScreens.start(signUp, RegisterSuccessActivity.class).get();
        // The fields are as tall as their background: their hints fit whole.
        EditText email = welcome.findViewById(R.id.regist_email_view);
        assertTrue(Screens.waitFor(() -> email.getHeight() >= email.getLineHeight() + email.getPaddingTop() + email.getPaddingBottom()));
        welcome.findViewById(R.id.register_btn_view).performClick();
        HomeActivity home = AccountScreens.start(welcome, HomeActivity.class).get();
        SlidingTabLayout tabs = home.findViewById(R.id.category_tabs);
        Screens.waitFor(() -> tabs.getTabCount() > 1);
        assertEquals("Recommend", tabs.getTitleView(0).getText().toString());
        assertTrue(StartApp.visibleTexts(home).containsAll(List.of("Recommend", "Updates", "Comics")));

        home.findViewById(R.id.mine_view).performClick();
        PersonActivity me = AccountScreens.start(home, PersonActivity.class).get();
        // The server's rows: each work's description starts right of its title.
        ViewGroup rows = me.findViewById(R.id.extra_function_container);
        assertTrue(Screens.waitFor(() -> rows.getChildCount() == 3 && rows.getChildAt(2).getWidth() > 0));
        for (int i = 0; i < rows.getChildCount(); i++) {
            PersonFunctionItemView row = (PersonFunctionItemView) rows.getChildAt(i);
            assertTrue(row.findViewById(R.id.person_prompt_title_view).getLeft() > row.getNameView().getRight());
        }
        me.findViewById(R.id.function_item_recharge).performClick();
        MyWalletActivity wallet = AccountScreens.start(me, MyWalletActivity.class).get();

        assertTrue(StartApp.visibleTexts(wallet).containsAll(List.of("Buy coins", "VIP", "Month card", "Purchase records")));
    }
}
