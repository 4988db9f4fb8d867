/*
 * Wraps one AdWatching child, sizes it to fill this group, and starts its related-ads request each
 * time the view is attached. Callers set videoId, episodeId and the listener before attachment,
 * because onAttachedToWindow reads the ids at that point. The response goes to the AdWatching's
 * own callback. The child reports through this view as its AdListener2, and each callback is
 * passed on to the outer listener when one is set. Detaching cancels the child's pending show and
 * hide runnables.
 */
package com.bravovio.ad;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.bravovio.ad.adqxun.AdWatching;
import com.bravovio.ad.modules.ApiWatchingResult;
import com.bravovio.web.HttpRequest;

import kg.HttpClient;
import kg.ResponseCallback;

import me.AdListener2;

public class AdWatchingView extends ViewGroup implements AdListener2 {
    public AdWatching adWatching;
    public int height;
    public AdListener2 listener;
    public int width;
    public int videoId = 0;
    public int episodeId = 0;

    public AdWatchingView(Context context) {
        this(context, null);
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        AdWatching adWatching = this.adWatching;
        int videoId = this.videoId;
        int episodeId = this.episodeId;
        // Clears the previous result and ad list, so each reattach starts from an empty state.
        adWatching.currentResult = null;
        adWatching.ads.clear();
        adWatching.videoId = videoId;
        adWatching.episodeId = episodeId;
        ResponseCallback responseCallback = adWatching.callback;
        HttpRequest addQuery = HttpRequest.create("https://ads.example/api/relatedAds.json").addQuery("video_id", videoId);
        // A negative episodeId leaves episode_id out. The default of 0 is still sent.
        if (episodeId >= 0) {
            addQuery.addQuery("episode_id", episodeId);
        }
        HttpClient.enqueue(addQuery, ApiWatchingResult.class, responseCallback, 0, null);
    }

    @Override
    public final void onDetachedFromWindow() {
        AdWatching adWatching = this.adWatching;
        adWatching.handler.removeCallbacks(adWatching.showRunnable);
        adWatching.handler.removeCallbacks(adWatching.hideRunnable);
        super.onDetachedFromWindow();
    }

    public AdWatchingView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        AdWatching adWatching = new AdWatching(context);
        this.adWatching = adWatching;
        adWatching.setListener(this);
        addView(this.adWatching);
    }

    @Override
    public final void onMeasure(int i, int i2) {
        // Sizes are taken from the specs whatever their mode. The child is then measured EXACTLY
        // (1073741824) at the same size, so a 1080 x 600 spec gives the child 1080 x 600.
        int size = View.MeasureSpec.getSize(i);
        int size2 = View.MeasureSpec.getSize(i2);
        int currentWidth = this.width;
        if (currentWidth != size || this.height != size2) {
            this.width = size;
            this.height = size2;
        }
        this.adWatching.measure(View.MeasureSpec.makeMeasureSpec(size, 1073741824), View.MeasureSpec.makeMeasureSpec(size2, 1073741824));
        setMeasuredDimension(this.width, this.height);
    }

    @Override
    public final void onAdMessage(String str) {
        // Each callback is a null-checked pass-through, so events are dropped while no listener is
        // set.
        AdListener2 listener = this.listener;
        if (listener != null) {
            listener.onAdMessage(str);
        }
    }

    @Override
    public final void onAdShow(int i) {
        AdListener2 listener = this.listener;
        if (listener != null) {
            listener.onAdShow(i);
        }
    }

    @Override
    public final void onAdError(int i, int i2) {
        AdListener2 listener = this.listener;
        if (listener != null) {
            listener.onAdError(i, i2);
        }
    }

    @Override
    public final void onAdResult(int i, boolean z) {
        AdListener2 listener = this.listener;
        if (listener != null) {
            listener.onAdResult(i, z);
        }
    }

    @Override
    public final void onAdLoaded(int i) {
        AdListener2 listener = this.listener;
        if (listener != null) {
            listener.onAdLoaded(i);
        }
    }

    @Override
    public final void onAdClick(int i) {
        AdListener2 listener = this.listener;
        if (listener != null) {
            listener.onAdClick(i);
        }
    }

    @Override
    public final void onLayout(boolean z, int i, int i2, int i3, int i4) {
        // The child always fills the group from the top-left corner, using the size stored in
        // onMeasure.
        this.adWatching.layout(0, 0, this.width, this.height);
    }

    public void setVideoId(int i) {
        this.videoId = i;
    }

    public void setEpisodeId(int i) {
        this.episodeId = i;
    }

    public void setListener(AdListener2 adListener2) {
        this.listener = adListener2;
    }

    public void setDetailEnable(boolean z) {
        this.adWatching.setDetailEnable(z);
    }

    public void setCloseButton(String str) {
        this.adWatching.setCloseButton(str);
    }
}
