package com.bravovio.ad.vendors;

import com.briratia.EtapInterstitialActivity;
import com.vungle.warren.ui.VungleActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import adstub.AdPanel;
import testsupport.ReaderInterstitial;

/**
 * The reader's interstitial from each vendor of the waterfall on the older SDKs, set up as
 * ReadBaseActivity does: the ad loads, shows over the screen or in the SDK's own screen, and its
 * close counts as watched to its end only when it played to its end.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoAdVendorsTest {
    @Test
    public void unityVideoWatchedToItsEnd() {
        ReaderInterstitial.playsAndCloses("unity-ads", "game1,1", List.of("Ad: video rewardedVideo", "Close"), AdPanel.PLAY_MILLIS, true);
    }

    @Test
    public void appLovinRewardClosedEarlyIsNoReward() {
        ReaderInterstitial.playsAndCloses("applovin-reward", "zone1", List.of("Ad: rewarded video zone1", "Close"), AdPanel.PLAY_MILLIS / 2, false);
    }

    @Test
    public void appLovinInterstitial() {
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
        ReaderInterstitial.playsInSdkScreen("vungle", "app1,place1", VungleActivity.class, List.of("Ad: video place1", "Close"), AdPanel.PLAY_MILLIS, true);
    }

    @Test
    public void batmobiInterstitialInTheSdksScreen() {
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
}
