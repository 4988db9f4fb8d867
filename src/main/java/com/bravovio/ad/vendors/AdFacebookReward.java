/*
 * Loads either a rewarded video (msType 3) or a native banner (msType 5) from Audience Network
 * under vendor 41 and relays the SDK events to the shared listener. As in the vendor 28 loader,
 * the constructor defers loadAd to the SDK's init callback when initialization is still needed.
 * The rewarded path records whether playback completed and reports that flag when the video
 * closes. The native banner path keeps the ad for getPayload and draws it in addToLayout. canShow
 * starts the video, and release destroys both SDK objects.
 */
package com.bravovio.ad.vendors;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.View;
import android.widget.FrameLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeAdViewAttributes;
import com.facebook.ads.NativeBannerAd;
import com.facebook.ads.NativeBannerAdView;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdListener;
import com.bravovio.ad.facebook.R;
import com.bravovio.ad.AdBaseView;
import com.bravovio.ad.AdLog;
import com.bravovio.ad.AdManager;
import com.bravovio.ad.AdVendor;

public class AdFacebookReward extends AdBaseView {
    public static final String TAG = AdLog.tagFor(AdFacebookReward.class);
    public RewardedVideoAd rewardedVideoAd;

    public NativeBannerAd nativeBannerAd;

    public NativeBannerAdView.Type bannerType = NativeBannerAdView.Type.HEIGHT_100;

    /**
     * Kept for addToLayout, which takes resources and the render context from it rather than from
     * the layout.
     */
    public Activity activity;

    /**
     * Set from extra only on the msType 5 path; -1 when the key is absent, which addToLayout
     * rejects.
     */
    public int nativeUiType;

    /** Set when the rewarded video played to its end. */
    public boolean completed;
    /**
     * Only msType 3 and 5 produce an instance; any other value yields null.
     */
    public static final class Factory extends AdVendor {
        @Override
        public final AdBaseView createAdView(int msType, String adId, Bundle extra, Activity activity, ViewGroup container, com.bravovio.ad.AdListener listener) {
            if (!(msType == 3 || msType == 5)) return null;
            return new AdFacebookReward(adId, extra, activity, listener, msType);
        }
    }

    static {
        // Runs once at class initialization, registering this factory under the key for vendor id
        // 41.
        AdManager.registerVendor(
                AdManager.getVendorKey(41),
                new Factory()
        );
    }

    /**
     * Without SDK initialization the load starts later from the init callback; otherwise it starts
     * before the constructor returns.
     */
    public AdFacebookReward(String placeId, Bundle extra, final Activity activity, final com.bravovio.ad.AdListener listener, final int msType) {
        super(41, listener);
        this.activity = activity;
        if (!AudienceNetworkAds.isInitialized(activity.getApplication())) {
            AudienceNetworkAds.buildInitSettings(activity.getApplication()).withInitListener(new AudienceNetworkAds.InitListener() {
                @Override
                public final void onInitialized(AudienceNetworkAds.InitResult initResult) {
                    loadAd(msType, activity, placeId, extra);
                }
            }).initialize();
        } else {
            loadAd(msType, activity, placeId, extra);
        }
    }

    public final void loadAd(int msType, final Activity activity, String placeId, final Bundle extra) {
        // Any msType other than 3 or 5 requests nothing.
        if (msType == 3) {
            rewardedVideoAd = new RewardedVideoAd(activity, placeId);
            // Reset on each load so a flag left from an earlier video cannot leak into this
            // video's close report.
            completed = false;
            RewardedVideoAdListener rewardedVideoAdListener = new RewardedVideoAdListener() {
                // Rewarded video ad interface callbacks
                @Override
                public final void onRewardedVideoClosed() {
                    // For example, closing after onRewardedVideoCompleted reports true, and
                    // closing mid-video reports false.
                    if (listener != null) listener.onAdStateChanged(adType, completed);
                }
                // Completion is kept, so closing tells whether the video was watched to its end.
                @Override
                public final void onRewardedVideoCompleted() {
                    completed = true;
                }
                // Ad interface callbacks
                @Override
                public final void onError(Ad ad, AdError adError) {
                    // Rewarded video ad failed to load
                    if (listener != null) listener.onAdFailed(adType, 0);
                }
                @Override
                public final void onAdLoaded(Ad ad) {
                    // Rewarded video ad is loaded and ready to be displayed
                    if (listener != null) listener.onAdReceived(adType);
                }

                @Override
                public final void onAdClicked(Ad ad) {
                    // Rewarded video ad clicked
                    if (listener != null) listener.onAdClosed(adType);
                }
                @Override
                public final void onLoggingImpression(Ad ad) {
                    // Rewarded Video ad impression
                    if (listener != null) listener.onAdShown(adType);
                }
            };
            rewardedVideoAd.loadAd(
                    rewardedVideoAd.buildLoadAdConfig()
                            .withAdListener(rewardedVideoAdListener)
                            .build());
        } else if (msType == 5) {
            // extra must be non-null here, or getInt throws NullPointerException.
            nativeUiType = extra.getInt("NATIVE_UI_TYPE_KEY", -1);
            nativeBannerAd = new NativeBannerAd(this.activity, placeId);
            // bannerListener is set by a field initializer, which Java runs before the constructor
            // body, so it is already non-null when the constructor calls loadAd directly.
            nativeBannerAd.loadAd(nativeBannerAd.buildLoadAdConfig().withAdListener(bannerListener).build());
        }
    }

    /**
     * One listener instance serves every native banner load of this object.
     */
    private class BannerListener implements NativeAdListener {

        @Override
        public final void onMediaDownloaded(Ad ad) {
        }

        @Override
        public final void onError(Ad ad, AdError adError) {
            if (listener != null) listener.onAdFailed(adType, 0);
        }

        @Override
        public final void onAdLoaded(Ad ad) {
            // Ignores callbacks for an ad other than the one currently held, including after
            // release has set the field to null.
            if (nativeBannerAd != null && nativeBannerAd == ad) {
                if (listener != null) listener.onAdReceived(adType);
            }
        }

        @Override
        public final void onAdClicked(Ad ad) {
            if (listener != null) listener.onAdClosed(adType);
        }

        @Override
        public final void onLoggingImpression(Ad ad) {
            if (listener != null) listener.onAdShown(adType);
        }
    }

    public BannerListener bannerListener = new BannerListener();

    @Override public final boolean isReady() {
        // True once either the rewarded video or the native banner has loaded.
        if (rewardedVideoAd != null && rewardedVideoAd.isAdLoaded()) return true;
        if (nativeBannerAd != null && nativeBannerAd.isAdLoaded()) return true;
        return false;
    }

    /**
     * The return value reflects isReady(), not whether the SDK actually displayed anything.
     */
    @Override public final boolean canShow() {
        if (isReady()) {
            // When only the native banner is ready, nothing is shown but true is still returned.
            if (rewardedVideoAd != null) rewardedVideoAd.show();
            return true;
        }
        return false;
    }
    @Override public final void release() {
        super.release();
        // Both ads are destroyed and nulled, so isReady returns false after release.
        if (rewardedVideoAd != null) {
            rewardedVideoAd.destroy();
            rewardedVideoAd = null;
        }
        if (nativeBannerAd != null) {
            nativeBannerAd.destroy();
            nativeBannerAd = null;
        }
    }
    @Override public final Object getPayload() {
        return nativeBannerAd;
    }
    @Override public final void addToLayout(FrameLayout layout, Object adObject) {
        // Anything other than a NativeBannerAd returns before the style check.
        NativeBannerAd ad = adObject instanceof NativeBannerAd ? (NativeBannerAd) adObject : null;
        if (ad == null) return;
        // Types 1 to 3 share one rendering with a single background colour; any other value logs
        // an error.
        if (nativeUiType == 1 || nativeUiType == 2
                || nativeUiType == 3) {
            if (ad.isAdLoaded()) {
                layout.removeAllViews();
                NativeAdViewAttributes viewAttributes = new NativeAdViewAttributes(activity);
                int bg = activity.getResources().getColor(R.color.facebook_ad_native_banner_bg);
                viewAttributes.setBackgroundColor(bg);
                // Renders the held nativeBannerAd; the argument only decides, through its
                // isAdLoaded result, whether rendering happens.
                View adView = NativeBannerAdView.render(activity, nativeBannerAd, bannerType, viewAttributes);
                // No padding, index or layout background change is applied, unlike the vendor 28
                // native rendering.
                layout.addView(adView);
            }
        } else {
            AdLog.logError(TAG, "fillNativeUi: mNativeUiType not support!!!");
        }
    }
}
