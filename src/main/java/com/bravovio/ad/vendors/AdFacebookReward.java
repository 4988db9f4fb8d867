package com.bravovio.ad.vendors;

import ac.LogTags;

import android.app.Activity;
import android.os.Bundle;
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

import me.AdListener2;
import me.AdLoader;
import me.AdRegistry;
import me.AdVendorFactory;

/**
 * Audience Network loader for vendor 41. msType 3 loads a rewarded video and 5 loads a native
 * banner.
 */
public class AdFacebookReward extends AdLoader {
    public static final String TAG = LogTags.tagOf(AdFacebookReward.class);
    public RewardedVideoAd rewardedVideoAd;

    public NativeBannerAd nativeBannerAd;

    public NativeBannerAdView.Type bannerType = NativeBannerAdView.Type.HEIGHT_100;

    /**
     * Kept because fillNativeUi renders with this activity, not with the layout's context.
     */
    public Activity activity;

    /**
     * Stays 0 for msType 3, and fillNativeUi treats 0 as unsupported.
     */
    public int nativeUiType;
    public static final class Factory extends AdVendorFactory {
        @Override
        public final AdLoader createAd(int msType, String adId, Bundle extra, Activity activity, AdListener2 listener) {
            // Any other type yields null.
            if (!(msType == 3 || msType == 5)) return null;
            return new AdFacebookReward(adId, extra, activity, listener, msType);
        }
    }

    static {
        AdRegistry.register(
                AdRegistry.vendorKey(41),
                new Factory()
        );
    }

    public AdFacebookReward(String placeId, Bundle extra, final Activity activity, final AdListener2 listener, final int msType) {
        super(41, listener);
        this.activity = activity;
        // Loading waits for SDK init when needed, and the init result is not checked.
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
        if (msType == 3) {
            rewardedVideoAd = new RewardedVideoAd(activity, placeId);
            RewardedVideoAdListener rewardedVideoAdListener = new RewardedVideoAdListener() {
                // Rewarded video ad interface callbacks
                @Override
                public final void onRewardedVideoClosed() {
                    if (callback != null) callback.onAdClosed(vendor, true);
                }
                // Completion is not reported. Closing always passes true, whether or not the video
                // finished.
                @Override
                public final void onRewardedVideoCompleted() {
                }
                // Ad interface callbacks
                @Override
                public final void onError(Ad ad, AdError adError) {
                    // Rewarded video ad failed to load
                    if (callback != null) callback.onAdFailedToLoad(vendor, 0);
                }
                @Override
                public final void onAdLoaded(Ad ad) {
                    // Rewarded video ad is loaded and ready to be displayed
                    if (callback != null) callback.onAdLoaded(vendor);
                }

                @Override
                public final void onAdClicked(Ad ad) {
                    // Rewarded video ad clicked
                    if (callback != null) callback.onAdClicked(vendor);
                }
                @Override
                public final void onLoggingImpression(Ad ad) {
                    // Rewarded Video ad impression
                    if (callback != null) callback.onAdShown(vendor);
                }
            };
            rewardedVideoAd.loadAd(
                    rewardedVideoAd.buildLoadAdConfig()
                            .withAdListener(rewardedVideoAdListener)
                            .build());
        } else if (msType == 5) {
            nativeUiType = extra.getInt("NATIVE_UI_TYPE_KEY", -1);
            nativeBannerAd = new NativeBannerAd(this.activity, placeId);
            // bannerListener is a field initializer, so it is already set before the constructor
            // body calls loadAd, even though it is declared below.
            nativeBannerAd.loadAd(nativeBannerAd.buildLoadAdConfig().withAdListener(bannerListener).build());
        }
    }

    private class BannerListener implements NativeAdListener {

        @Override
        public final void onMediaDownloaded(Ad ad) {
        }

        @Override
        public final void onError(Ad ad, AdError adError) {
            if (callback != null) callback.onAdFailedToLoad(vendor, 0);
        }

        @Override
        public final void onAdLoaded(Ad ad) {
            // Ignores loads for other banner objects, and any after destroy() nulled the field.
            if (nativeBannerAd != null && nativeBannerAd == ad) {
                if (callback != null) callback.onAdLoaded(vendor);
            }
        }

        @Override
        public final void onAdClicked(Ad ad) {
            if (callback != null) callback.onAdClicked(vendor);
        }

        @Override
        public final void onLoggingImpression(Ad ad) {
            if (callback != null) callback.onAdShown(vendor);
        }
    }

    public BannerListener bannerListener = new BannerListener();

    @Override public final boolean isLoaded() {
        if (rewardedVideoAd != null && rewardedVideoAd.isAdLoaded()) return true;
        if (nativeBannerAd != null && nativeBannerAd.isAdLoaded()) return true;
        return false;
    }

    /**
     * The return value reflects isLoaded(), not whether the SDK actually displayed anything.
     */
    @Override public final boolean show() {
        if (isLoaded()) {
            rewardedVideoAd.show();
            return true;
        }
        return false;
    }
    @Override public final void destroy() {
        // Cleared first, so SDK callbacks after teardown are dropped.
        callback = null;
        if (rewardedVideoAd != null) {
            rewardedVideoAd.destroy();
            rewardedVideoAd = null;
        }
        if (nativeBannerAd != null) {
            nativeBannerAd.destroy();
            nativeBannerAd = null;
        }
    }
    @Override public final Object getNativeAd() {
        return nativeBannerAd;
    }
    @Override public final void fillNativeUi(FrameLayout layout, Object adObject) {
        // A null or non-banner object is ignored without logging.
        NativeBannerAd ad = adObject instanceof NativeBannerAd ? (NativeBannerAd) adObject : null;
        if (ad == null) return;
        // Types 1 to 3 share one style: a fresh attribute set with only a background colour,
        // rendered at bannerType height.
        if (nativeUiType == 1 || nativeUiType == 2
                || nativeUiType == 3) {
            if (ad.isAdLoaded()) {
                layout.removeAllViews();
                NativeAdViewAttributes viewAttributes = new NativeAdViewAttributes(activity);
                int bg = activity.getResources().getColor(R.color.facebook_ad_native_banner_bg);
                viewAttributes.setBackgroundColor(bg);
                View adView = NativeBannerAdView.render(activity, nativeBannerAd, bannerType, viewAttributes);
                layout.addView(adView);
            }
        } else {
            LogTags.e(TAG, "fillNativeUi: mNativeUiType not support!!!");
        }
    }
}
