/*
 * Runs the reader interstitial for one vendor key per test, mostly as a single call into a
 * ReaderInterstitial helper. Each call passes the vendor key, its comma-separated key string and
 * the texts the placeholder panel must show. Played ads also pass how long to advance the clock
 * and whether the close must report the reward. playsInSdkScreen additionally takes the activity
 * class the SDK opens. The player pre-roll test is written out: it builds an AdPreCinemaView under
 * its own ad key, records callbacks and closes the panel halfway through.
 */
package com.bravovio.ad.vendors;

import com.briratia.EtapInterstitialActivity;
import com.vungle.warren.ui.VungleActivity;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Button;

import com.bravovio.ad.AdManager;
import com.bravovio.ad.AdPreCinemaView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import ads.api.AdWaterfallConfig;
import adstub.AdPanel;
import testsupport.ReaderInterstitial;
import testsupport.Screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The reader's interstitial from each vendor of the waterfall on the older SDKs, set up as
 * ReadBaseActivity does: the ad loads, shows over the screen or in the SDK's own screen, and its
 * close counts as watched to its end only when it played to its end.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoAdVendorsTest {
    @Test
    public void unityVideoWatchedToItsEnd() {
        // The full AdPanel.PLAY_MILLIS passes and true is expected, so the close must report the
        // reward.
        ReaderInterstitial.playsAndCloses("unity-ads", "game1,1", List.of("Ad: video rewardedVideo", "Close"), AdPanel.PLAY_MILLIS, true);
    }

    @Test
    public void appLovinRewardClosedEarlyIsNoReward() {
        // Half the play time with false expected: a rewarded video closed early must not grant the
        // reward.
        ReaderInterstitial.playsAndCloses("applovin-reward", "zone1", List.of("Ad: rewarded video zone1", "Close"), AdPanel.PLAY_MILLIS / 2, false);
    }

    @Test
    public void appLovinInterstitial() {
        // A plain interstitial is given no play time or reward flag, so only its load, show and
        // close are checked.
        ReaderInterstitial.loadsShowsAndCloses("applovin", "zone2", List.of("Ad: interstitial zone2", "Close"));
    }

    @Test
    public void appNextVideoWatchedToItsEnd() {
        ReaderInterstitial.playsAndCloses("appnext", "placement1", List.of("Ad: rewarded video placement1", "Close"), AdPanel.PLAY_MILLIS, true);
    }

    @Test
    public void batmobiVideoWatchedToItsEnd() {
        ReaderInterstitial.playsAndCloses("batmobi-reward", "app1,place1", List.of("Ad: rewarded video place1", "Close"), AdPanel.PLAY_MILLIS, true);
    }

    @Test
    public void vungleVideoPlaysInTheSdksScreen() {
        // The SDK's own activity class is passed along, as this ad shows in that screen rather
        // than over the reader's content.
        ReaderInterstitial.playsInSdkScreen("vungle", "app1,place1", VungleActivity.class, List.of("Ad: video place1", "Close"), AdPanel.PLAY_MILLIS, true);
    }

    @Test
    public void batmobiInterstitialInTheSdksScreen() {
        // Play time 0 with the reward expected: this interstitial counts as watched at its close.
        ReaderInterstitial.playsInSdkScreen("batmobi", "app1,place2", EtapInterstitialActivity.class, List.of("Ad: interstitial place2", "Close"), 0, true);
    }

    @Test
    public void facebookInterstitial() {
        ReaderInterstitial.loadsShowsAndCloses("facebook", "fb_place", List.of("Ad: interstitial fb_place", "Close"));
    }

    @Test
    public void facebookRewardVideoWatchedToItsEnd() {
        ReaderInterstitial.playsAndCloses("facebook-reward", "fb_reward", List.of("Ad: rewarded video fb_reward", "Close"), AdPanel.PLAY_MILLIS, true);
    }

    @Test
    public void adColonyVideoWatchedToItsEnd() {
        ReaderInterstitial.playsAndCloses("adcolony", "app1,zone1", List.of("Ad: video zone1", "Close"), AdPanel.PLAY_MILLIS, true);
    }

    /** The pre-roll of the video player (apps/player/PlayerActivity), set up as the player sets it up: it plays at once over the screen. */
    @Test
    public void adColonyPrerollClosedEarlyIsNoReward() {
        // The interstitial list holds only the pre-roll key, stored under a key of its own,
        // player-key.
        AdWaterfallConfig config = ReaderInterstitial.waterfall();
        config.vendors.interstitial = ReaderInterstitial.only("adcolony-pre", "app1,zone1");
        AdManager.setConfig("player-key", config);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> events = new ArrayList<>();
        AdPreCinemaView preRoll = new AdPreCinemaView(activity);
        preRoll.setAdKey("player-key");
        preRoll.setPosition("player");
        preRoll.setListener(ReaderInterstitial.recorder(events));
        // showAd is called right after setup, so the wait below covers both the load and the show.
        preRoll.showAd(false);
        assertTrue(Screens.waitFor(() -> events.contains("shown")));
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The panel is the last child of the content frame, because the ad is added on top of the
        // activity's own views.
        ViewGroup panel = (ViewGroup) content.getChildAt(content.getChildCount() - 1);
        assertEquals(List.of("Ad: video zone1", "Close"), Screens.texts(panel, new ArrayList<>()));
        // Half of AdPanel.PLAY_MILLIS passes before Close (child 1) is clicked, so the close comes
        // before the end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AdPanel.PLAY_MILLIS / 2));
        ((Button) panel.getChildAt(1)).performClick();

        // Comparing the whole event list pins the order and shows that no dismissed true was
        // reported.
        assertEquals(List.of("received adcolony-pre", "shown", "dismissed false"), events);
    }

    @Test
    public void mobPowerRewardVideoWatchedToItsEnd() {
        ReaderInterstitial.playsAndCloses("mobpower-reward", "app1,key1,unit2", List.of("Ad: rewarded video unit2", "Close"), AdPanel.PLAY_MILLIS, true);
    }

    @Test
    public void gdtInterstitial() {
        ReaderInterstitial.loadsShowsAndCloses("gdtmob", "app1,pos1", List.of("Ad: interstitial pos1", "Close"));
    }

    @Test
    public void ad2ictionInterstitial() {
        ReaderInterstitial.loadsShowsAndCloses("ad2iction", "unit1", List.of("Ad: interstitial unit1", "Close"));
    }
}
