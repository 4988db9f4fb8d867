/*
 * Builds the same kind of VAST video ad as the type-3 vendor above, registered under vendor key
 * 19. It differs in three ways: the vendor label given to the view is always "yahoo", no vendor
 * name is read from the Bundle, and onPause pauses playback. The config string is parsed in the
 * order skipInterval, cacheMediaFile, url, forceSkipInterval. Fields that are missing or invalid
 * keep their defaults before the VastVideoView starts loading.
 */
package com.bravovio.ad.vendors;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;

import annotations.KeepVendor;
import com.bravovio.ad.AdBaseView;
import com.bravovio.ad.AdListener;
import com.bravovio.ad.AdManager;
import com.bravovio.ad.AdVendor;
import com.bravovio.ad.video.VastVideoView;

@KeepVendor
public class AdYahooPre extends AdBaseView {

    static {
        // Registration happens in the class initializer, so it takes effect only once this class
        // has been loaded.
        AdManager.registerVendor(
                AdManager.getVendorKey(19), new AdYahooPreFactory());
    }

    private static class AdYahooPreFactory extends AdVendor {

        @Override
        public AdBaseView createAdView(int adType, String cfg, Bundle newAdSettings, Activity activity, ViewGroup targetView,
                AdListener lis) {
            // Every ad type other than 3 yields null, which leaves the request to another vendor
            // or to no vendor at all.
            if (adType == 3) {
                return new AdYahooPre(cfg, newAdSettings, activity, lis);
            }

            return null;
        }

    }

    // key format: skipInterval,cacheMediaFile,url,forceSkipInterval
    AdYahooPre(String key, Bundle newAdSettings, Activity activity, AdListener lis) {
        super(19, lis);
        // With "10" as the key, only skipInterval is set to 10; caching stays off, url stays ""
        // and forceSkipInterval stays -1.
        String[] keys = key.split(",");
        int skipInterval = -1;
        if (keys.length>=1) {
            skipInterval = parseIntOr(keys[0], -1);
        }
        boolean cacheMediaFile = false;
        if (keys.length>=2) {
            cacheMediaFile = parseBooleanOr(keys[1], false);
        }
        String url = "";
        if (keys.length>=3) {
            url = keys[2];
        }
        int forceSkipInterval = -1;
        if (keys.length>=4) {
            forceSkipInterval = parseIntOr(keys[3], -1);
        }
        int videoId = getBundleInt(newAdSettings, "video_id", -1);
        // When the Bundle has no "auto_show" entry, the ad shows as soon as it is ready.
        boolean autoShow = getBundleBoolean(newAdSettings, "auto_show", true);
        String skipString = getBundleString(newAdSettings, "skip_string");
        boolean showSkipButton = getBundleBoolean(newAdSettings, "can_skip", false);

        int skipTextNormalSize = getBundleInt(newAdSettings, "skip_text_normal_size", -1);
        int skipTextSmallSize = getBundleInt(newAdSettings, "skip_text_small_size", -1);

        VastVideoView videoView = new VastVideoView(activity,adType, skipTextNormalSize, skipTextSmallSize);
        videoView.setAdUrl(url);
        videoView.setSkipInterval(skipInterval);
        videoView.setAdListener(lis);
        videoView.setVideoId(videoId);
        videoView.setForceSkipInterval(forceSkipInterval);
        videoView.setAutoShow(autoShow);
        videoView.setCacheMediaFile(cacheMediaFile);
        // The view keeps its own skip text unless the Bundle supplies one.
        if (skipString != null) {
            videoView.setSkipString(skipString);
        }
        if (showSkipButton) {
            videoView.showSkipButton();
        }
        // Loading starts before the vendor label is set, and the view is stored in the view field
        // only after both steps.
        videoView.startLoading();

        videoView.setVastVendor("yahoo");
        view = videoView;
    }

    private static boolean parseBooleanOr(String s, boolean defaultValue) {
        boolean v = defaultValue;
        try {
            // Only "true" in any letter case gives true; null and any other text give false.
            v = Boolean.parseBoolean(s);
        } catch (NumberFormatException e) {
            v = defaultValue;
        }
        return v;
    }

    private static int parseIntOr(String s, int defaultValue) {
        // Integer.parseInt accepts a leading sign, so "-1" parses to -1, and " 5" with a space
        // falls back to the default.
        if (s == null) return defaultValue;

        int v = defaultValue;
        try {
            v = Integer.parseInt(s);
        } catch (NumberFormatException e) {
            v = defaultValue;
        }
        return v;
    }

    @Override
    public void close() {
        if (view instanceof VastVideoView) {
            ((VastVideoView)view).skip();
        }
    }

    @Override
    public void onResume() {
        if (view instanceof VastVideoView) {
            ((VastVideoView)view).resumePlayback();
        }
    }

    @Override
    public void onStart() {
        if (view instanceof VastVideoView) {
            ((VastVideoView)view).resumePlayback();
        }
    }

    @Override
    public void onPause() {
        if (view instanceof VastVideoView) {
            ((VastVideoView)view).pausePlayback();
        }
    }
}
