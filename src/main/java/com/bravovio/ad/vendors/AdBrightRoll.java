/*
 * Wraps a VastVideoView as an ad of vendor 24, with settings from a comma-separated key plus an
 * options Bundle. Loading the class runs the static block, which registers a factory with
 * AdManager that builds an instance only for ad type 3. The constructor configures the video view,
 * starts it loading and stores it in the inherited view field. close, onResume and onStart then
 * drive that view by skipping or resuming playback.
 */
package com.bravovio.ad.vendors;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;

import annotations.VendorEntry;

import com.bravovio.ad.AdBaseView;
import com.bravovio.ad.AdListener;
import com.bravovio.ad.AdManager;
import com.bravovio.ad.AdVendor;
import com.bravovio.ad.video.VastVideoView;

@VendorEntry
public class AdBrightRoll extends AdBaseView
{
    static
    {
        // Registration happens during class initialization, so AdManager can reach this vendor
        // only after something loads the class.
        AdManager.registerVendor(AdManager.getVendorKey(24), new BrightRollFactory());
    }

    AdBrightRoll(String key, Bundle options, Activity activity, AdListener listener)
    {
        super(24, listener);

        // key format: skip interval, cache media file, ad url, forced skip interval
        String[] segs = key.split(",");
        // Segments are positional and missing ones fall back to defaults: a key of "5,true" gives
        // skip 5, caching on, an empty ad url and force skip -1, and a non-numeric first segment
        // such as "x" gives -1.
        int skippableSeconds = segs.length >= 1 ? parseIntOr(segs[0], -1) : -1;
        boolean cacheMediaFile = segs.length >= 2 && parseBooleanOr(segs[1], false);
        String defaultAdUrl = segs.length >= 3 ? segs[2] : "";
        int forceSkippableSeconds = segs.length >= 4 ? parseIntOr(segs[3], -1) : -1;

        int videoId = getBundleInt(options, "video_id", -1);
        boolean autoShow = getBundleBoolean(options, "auto_show", true);
        String skipString = getBundleString(options, "skip_string");
        boolean showSkipButton = getBundleBoolean(options, "can_skip", false);
        int normalSize = getBundleInt(options, "skip_text_normal_size", -1);
        int smallSize = getBundleInt(options, "skip_text_small_size", -1);

        VastVideoView view = new VastVideoView(activity, adType, normalSize, smallSize);
        view.setAdUrl(defaultAdUrl);
        view.setSkipInterval(skippableSeconds);
        view.setAdListener(listener);
        view.setVideoId(videoId);
        view.setForceSkipInterval(forceSkippableSeconds);
        view.setAutoShow(autoShow);
        view.setCacheMediaFile(cacheMediaFile);
        if (skipString != null)
            view.setSkipString(skipString);
        if (showSkipButton)
            view.showSkipButton();
        view.startLoading();
        view.setVastVendor("brightroll");
        this.view = view;
    }

    /**
     * Boolean.parseBoolean returns true only for "true" in any letter case, so values like "1" or
     * "yes" read as false.
     */
    private static boolean parseBooleanOr(String str, boolean defaultValue)
    {
        try
        {
            return Boolean.parseBoolean(str);
        }
        catch (NumberFormatException ignored)
        {
        }
        return defaultValue;
    }

    /**
     * Returns defaultValue for null or for text Integer.parseInt rejects, such as "abc" or " 5"
     * with a leading space.
     */
    private static int parseIntOr(String str, int defaultValue)
    {
        try
        {
            return str == null ? defaultValue : Integer.parseInt(str);
        }
        catch (NumberFormatException ignored)
        {
        }
        return defaultValue;
    }

    /**
     * Closing ends the ad by skipping the video.
     */
    @Override
    public void close()
    {
        if (view instanceof VastVideoView)
        {
            ((VastVideoView)view).skip();
        }
    }

    /**
     * onResume and onStart both resume playback and do not call super.
     */
    @Override
    public void onResume()
    {
        if (view instanceof VastVideoView)
        {
            ((VastVideoView)view).resumePlayback();
        }
    }

    @Override
    public void onStart()
    {
        if (view instanceof VastVideoView)
        {
            ((VastVideoView)view).resumePlayback();
        }
    }

    private static class BrightRollFactory extends AdVendor
    {
        @Override
        public AdBaseView createAdView(int type, String key, Bundle options, Activity activity, ViewGroup container, AdListener listener)
        {
            return type == 3 ? new AdBrightRoll(key, options, activity, listener) : null;
        }
    }
}
