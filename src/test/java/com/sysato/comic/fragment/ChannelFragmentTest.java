package com.sysato.comic.fragment;

import static testsupport.Screens.texts;
import static testsupport.Screens.waitFor;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.bravovio.web.PriorHostRules;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.sysato.comic.container.GeneralActivity;
import app.router.RouterFacade;
import app.settings.UserSettings;
import stubserver.StubServer;
import testsupport.Screens;

/**
 * The channel tab, opened by its route: a tab per channel, the shown channel's tags, orders and works.
 */
@RunWith(RobolectricTestRunner.class)
public class ChannelFragmentTest {
    private Application application;

    @Before
    public void setUp() {
        application = RuntimeEnvironment.getApplication();
        StubServer.start();
        PriorHostRules.registerRules(new String[]{StubServer.lineName()}, new String[][]{StubServer.lineRule()});
        PriorHostRules.promoteHost(StubServer.lineName());
    }

    @After
    public void tearDown() {
        StubServer.stop();
    }

    @Test
    public void channelRouteShowsATabPerChannelAndTheChannelsTagsAndWorks() {
        // A male reader (no gender stored reads as female, whose action comics the server has none of).
        UserSettings.setUserGender(application, 1);
        RouterFacade.route(application, "manga://app/channel");
        Intent intent = shadowOf(application).getNextStartedActivity();
        assertTrue(intent.getComponent().getClassName(), intent.getComponent().getClassName().endsWith("GeneralActivity"));
        View root = Robolectric.buildActivity(GeneralActivity.class, intent).setup().get().getWindow().getDecorView();
        // A tab per channel, the tags of the first channel (Comics: tags 1 to 5), its orders and the
        // first tag's works (the server's action comics for a male reader): each from its own request.
        List<String> expected = Arrays.asList("Comics", "Novels", "Videos", "Audio books",
                "action", "romance", "mystery", "comedy", "fantasy", "Most read", "Top rated", "Newest",
                "Blade of Dawn", "Iron Vanguard");
        boolean shown = waitFor(() -> texts(root, new ArrayList<>()).containsAll(expected));
        assertTrue(texts(root, new ArrayList<>()).toString(), shown);
    }

    @Test
    public void channelWhoseTagsFailToLoadOffersARetry() {
        StubServer.stop();
        Screens.useStubServer(data -> data.getAsJsonArray("channels").get(0).getAsJsonObject().remove("tags"));
        RouterFacade.route(application, "manga://app/channel");
        View root = Robolectric.buildActivity(GeneralActivity.class, shadowOf(application).getNextStartedActivity())
                .setup().get().getWindow().getDecorView();
        assertTrue(waitFor(() -> texts(root, new ArrayList<>()).contains("Loading failed, tap to retry")));
    }
}
