/*
 * Wraps a VastVideoView as an ad of vendor 10, tagged with vendor name "pixel/media" and a
 * position taken from the options. Loading the class registers a factory with AdManager that
 * builds an instance only for ad type 3. The constructor parses a comma-separated key and the
 * options Bundle, configures the video view, sets the vendor name before loading starts, and keeps
 * the view in the inherited view field. canShow, close, onResume and onStart all act on that view.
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
public class AdPixelPre extends AdBaseView
{
    private static class PixelFactory extends AdVendor
    {
        @Override
        public AdBaseView createAdView(int type, String key, Bundle options, Activity activity, ViewGroup container, AdListener listener)
        {
            return type == 3 ? new AdPixelPre(key, options, activity, listener) : null;
        }
    }

    static
    {
        AdManager.registerVendor(AdManager.getVendorKey(10), new PixelFactory());
    }

    AdPixelPre(String key, Bundle options, Activity activity, AdListener listener)
    {
        super(10, listener);

        // key format: skip interval, cache media file, ad url, forced skip interval
        String[] segs = key.split(",");
        // Key segments are positional, so "10,false,url" sets skip 10, no caching and that url
        // while force skip stays -1; a number segment that fails to parse becomes -1.
        int skippableSeconds = segs.length >= 1 ? parseIntOr(segs[0], -1) : -1;
        boolean cacheMediaFile = segs.length >= 2 && parseBooleanOr(segs[1], false);
        String defaultAdUrl = segs.length >= 3 ? segs[2] : "";
        int forceSkippableSeconds = segs.length >= 4 ? parseIntOr(segs[3], -1) : -1;

        int videoId = getBundleInt(options, "video_id", -1);
        boolean autoShow = getBundleBoolean(options, "auto_show", true);
        String skipString = getBundleString(options, "skip_string");
        boolean showSkipButton = getBundleBoolean(options, "can_skip", false);
        String extraPosition = getBundleString(options, "extra_position");
        int normalSize = getBundleInt(options, "skip_text_normal_size", -1);
        int smallSize = getBundleInt(options, "skip_text_small_size", -1);

        VastVideoView view = new VastVideoView(activity, adType, normalSize, smallSize);
        view.setAdPosition(extraPosition);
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
        // The vendor name is set before startLoading, so it is already in place when loading
        // begins.
        view.setVastVendor("pixel/media");
        view.startLoading();
        this.view = view;
    }

    /**
     * Only "true" in any letter case yields true; any other text, including "1", yields false.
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
     * Null, empty or non-numeric text gives defaultValue.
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
     * close skips the video rather than removing the view.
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
     * Resumes playback on both onResume and onStart without calling super.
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

    /**
     * Relies on the constructor having stored a VastVideoView in view, and returns whatever
     * showCached reports.
     */
    @Override
    public boolean canShow()
    {
        return ((VastVideoView)view).showCached();
    }
}
