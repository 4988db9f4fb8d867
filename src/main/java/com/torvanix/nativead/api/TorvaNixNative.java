/*
 * Requests a native ad for one placement and reports the outcome to a network listener on the main
 * thread. The constructor builds a loader and asks the shared NativeAdManager to preload the
 * placement. loadAd checks SDK setup, the loading flag and SDK status, then hands the extras to
 * the loader. In onLoaded, the placement's cache validity decides whether a non-bidding ad is
 * handed out. An accepted ad clears the cache, is wrapped in a NativeAd and kept in nativeAd.
 */
package com.torvanix.nativead.api;

import android.content.Context;
import android.text.TextUtils;

import com.torvanix.cache.AdCacheManager;
import com.torvanix.api.AdError;
import com.torvanix.api.ErrorCode;
import com.torvanix.api.TorvaNixSDK;
import com.torvanix.core.common.SdkConfig;
import com.torvanix.core.common.SdkManager;
import com.torvanix.core.common.SdkStatusManager;
import com.torvanix.placement.PlacementConfig;
import com.torvanix.placement.PlacementConfigManager;
import com.torvanix.nativead.core.NativeAdLoader;
import com.torvanix.nativead.core.NativeAdManager;
import com.torvanix.nativead.unitgroup.NativeAdAdapter;

import java.util.Map;

/**
 * Native Ad class
 */

public class TorvaNixNative {
    Map<String, Object> extras;
    String placementId;
    Context context;
    NativeAdLoader loader;
    /**
     * True from the start of loader.load until either loader callback runs; while it is set,
     * further loadAd calls return without any callback.
     */
    boolean loading = false;
    TorvaNixNativeNetworkListener networkListener;
    /**
     * Last ad handed to the listener; a later bidding load reuses its view and data, then clears
     * it.
     */
    NativeAd nativeAd;
    public TorvaNixNative(Context context, String placementId, TorvaNixNativeNetworkListener listener) {
        this.context = context;
        this.placementId = placementId;
        this.networkListener = listener;

        this.loader = new NativeAdLoader(this.context, this.placementId);

        NativeAdManager.getInstance(this.context.getApplicationContext()).preloadAd(placementId);
    }

    public void loadAd(Map<String, String> requestExtras) {

        try {
            SdkConfig.SdkConfigItem sdkConfigItem = null;
            TorvaNixSDK.initPlacement(this.placementId, sdkConfigItem.appId, sdkConfigItem.appKey, sdkConfigItem.channel, "");
            // A missing SDK config, app id or app key aborts the load with an exception, before
            // any listener callback or change to loading.
            if ((SdkManager.getInstance().getConfig() == null) || (TextUtils.isEmpty(SdkManager.getInstance().getAppId())) || (TextUtils.isEmpty(SdkManager.getInstance().getAppKey()))) {
                throw(new Exception("TorvaNix SDK do not init or init error!"));
            }
            if (this.loading){
                return;
            }
            // A status of 2 fails at once with error 9992, reported only when a listener is set,
            // and leaves loading false.
            if (SdkStatusManager.getInstance(this.context).getStatus() == 2) {
                if (this.networkListener != null) {
                    this.networkListener.onAdLoadFailed(ErrorCode.getErrorCode("9992", "", ""));
                }
                return;
            }
            this.loading = true;
            this.loader.load(this.extras, requestExtras, new NativeAdLoader.NativeAdLoadListener() {
                @Override
                public void onLoaded(final NativeAdAdapter adapter, final boolean isBidding) {
                    TorvaNixNative.this.loading = false;
                    boolean canShow = false;
                    PlacementConfig placementConfig = PlacementConfigManager.getInstance(TorvaNixNative.this.context).getConfig(SdkManager.getInstance().getAppId(), TorvaNixNative.this.placementId);

                    // For a non-bidding result with a known placement config, the ad is accepted
                    // only when the cache is no longer valid, so a still-valid cache ends in the
                    // 4001 failure below; bidding results and a missing config always pass.
                    if(placementConfig != null && isBidding == false) {
                        AdCacheManager.init();
                        canShow = !AdCacheManager.isCacheValid(TorvaNixNative.this.placementId, placementConfig);
                    } else {
                        canShow = true;
                    }

                    if (canShow) {
                        AdCacheManager.init();
                        AdCacheManager.clearCache(TorvaNixNative.this.placementId);
                        final NativeAd ad = new NativeAd(TorvaNixNative.this.context, TorvaNixNative.this.placementId, adapter);
                        ad.setBidding(isBidding);
                        if (isBidding) {
                            TorvaNixNativeAdView adView;
                            // If the earlier ad still has data and a view, the new bidding ad is
                            // copied from them, nativeAd is cleared, and onAdLoaded is not called
                            // for this result; a failed copy ends the same way.
                            if ((TorvaNixNative.this.nativeAd != null) && (TorvaNixNative.this.nativeAd.getAdData() != null) && (TorvaNixNative.this.nativeAd.getAdView() != null)) {
                                try {
                                    adView = TorvaNixNative.this.nativeAd.getAdView();
                                    ad.copyFrom(adView, TorvaNixNative.this.nativeAd.getAdData());
                                }
                                catch (Exception e) {
                                    // a failed copy is ignored
                                }
                                TorvaNixNative.this.nativeAd = null;
                                return;
                            }
                            // With no reusable earlier ad, a bidding ad is stored and delivered
                            // like a normal one.
                            TorvaNixNative.this.nativeAd = ad;
                            SdkManager.getInstance().runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    TorvaNixNative.this.networkListener.onAdLoaded(ad);
                                }
                            });
                            return;
                        }
                        TorvaNixNative.this.nativeAd = ad;
                        SdkManager.getInstance().runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                TorvaNixNative.this.networkListener.onAdLoaded(ad);
                            }
                        });
                        return;
                    }
                    // Reached only when the cache was still valid for a non-bidding result.
                    SdkManager.getInstance().runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            TorvaNixNative.this.networkListener.onAdLoadFailed(ErrorCode.getErrorCode("4001", "4001", "no add return"));
                        }
                    });

                }

                @Override
                public void onLoadFailed(final AdError adError) {
                    // The flag is reset before the failure is posted to the main thread, so a
                    // loadAd call made from onAdLoadFailed is not dropped by the loading guard.
                    TorvaNixNative.this.loading = false;
                    SdkManager.getInstance().runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            TorvaNixNative.this.networkListener.onAdLoadFailed(adError);
                        }
                    });

                }
            });
            return;
        }
        catch (Throwable t) {
            // Rethrows the caught throwable unchanged, checked or not; the cast never runs because
            // sneakyThrow always throws.
            throw (RuntimeException) sneakyThrow(t);
        }
    }
    /**
     * T is inferred as RuntimeException at the call site, so the compiler lets any Throwable leave
     * loadAd without a throws clause; the unchecked cast has no runtime effect.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        throw (T) throwable;
    }

}
