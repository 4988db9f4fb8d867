/*
 * Serves banner (type 1) and native (type 5) ads for vendor key 61 through AdProvider. The static
 * block registers a factory with AdRegistry; its create method builds an instance whose
 * constructor splits the key, initializes the SDK, and then either builds and loads a banner view
 * stored in mAdView or starts a native load whose result lands in nativeAd and nativeLoaded.
 * Later, fillNativeUi attaches event listeners to the loaded native ad and renders it into a
 * container in the style chosen by mNativeUiType, while destroy releases the native ad. SDK events
 * reach mCallback tagged with mVendorId.
 */
package com.bravovio.ad.vendors;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bravovio.ad.AdEventCallback;
import com.bravovio.ad.AdFactory;
import com.bravovio.ad.AdLog;
import com.bravovio.ad.AdProvider;
import com.bravovio.ad.AdRegistry;
import com.torvanix.api.AdError;
import com.torvanix.api.TorvaNixSDK;
import com.torvanix.banner.api.TorvaNixBannerListener;
import com.torvanix.banner.api.TorvaNixBannerView;
import com.torvanix.nativead.api.NativeAd;
import com.torvanix.nativead.api.TorvaNixNative;
import com.torvanix.nativead.api.TorvaNixNativeAdView;
import com.torvanix.nativead.api.TorvaNixNativeEventListener;
import com.torvanix.nativead.api.TorvaNixNativeNetworkListener;

import java.util.HashMap;

public class AdTorvaNix extends AdProvider {

    private static final String tag = AdLog.getTag(AdTorvaNix.class);

    static {
        AdRegistry.register(AdRegistry.getVendorKey(61), new AdTorvaNixFactory());
    }

    private static class AdTorvaNixFactory extends AdFactory {

        @Override
        public AdProvider create(int adType, String key, Bundle params, Activity activity, ViewGroup container, AdEventCallback callback) {

            if (supports(adType)) {
                return new AdTorvaNix(adType, params, key, activity, callback);
            }

            return null;
        }

        public boolean supports(int adType) {
            // Only 1 and 5 are accepted; any other type gets null from create.
            return adType == 1 || adType == 5;
        }
    }

    private AdTorvaNix(int adType, Bundle params, String key, Activity activity, AdEventCallback callback) {

        super(61, callback);

        AdLog.debug(tag, "AdTorvaNix: key = " + key);

        // split drops trailing empty strings, so "A,B," has two parts and returns before the SDK
        // call; parts after the third are ignored.
        String[] keys = key.split(",");
        if (keys.length < 3) {
            return;
        }

        String appId = keys[0];

        String appKey = keys[1];

        String unitId = keys[2];

        AdLog.debug(tag, "AdTorvaNix: appid = " + appId + " | appkey = " + appKey + " | adunitId = " + unitId);

        // There is no static guard here, so TorvaNixSDK.a runs every time a provider is built.
        TorvaNixSDK.a(activity.getApplicationContext(), appId, appKey);

        // Only the factory calls this private constructor, and it passes only types 1 and 5, so
        // one branch always runs.
        if (adType == 1) {

            TorvaNixBannerView torvaNixBannerView = new TorvaNixBannerView(activity);

            // Kept in the inherited mAdView field; the banner is not added to any container here.
            mAdView = torvaNixBannerView;

            // Full width and 50 dp tall via dpToPx; at density 2.0 that is 50 * 2.0 + 0.5 = 100.5,
            // cast to 100 px.
            torvaNixBannerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(activity, 50)));

            torvaNixBannerView.setUnitId(unitId);

            torvaNixBannerView.setBannerAdListener(new TorvaNixBannerListener(){

                @Override
                public void a() {

                    AdLog.debug(tag, "onBannerLoaded: ");

                    if (mCallback != null) {
                        mCallback.onAdLoaded(mVendorId);
                    }
                }

                @Override
                public void a(AdError adError) {

                    // Error details only go to the log; mCallback sees code 0.
                    AdLog.debug(tag, "onBannerFailed: code = " + adError.a() + " | desc = " + adError.b() + " | platformCode = " + adError.c() + " | platformMsg = " + adError.d());

                    if (mCallback != null) {
                        mCallback.onAdFailed(mVendorId, 0);
                    }
                }

                @Override
                public void b() {

                    AdLog.debug(tag, "onBannerClicked: ");

                    if (mCallback != null) {
                        mCallback.onAdClicked(mVendorId);
                    }
                }

                @Override
                public void c() {

                    AdLog.debug(tag, "onBannerShow: ");

                    if (mCallback != null) {
                        mCallback.onAdShown(mVendorId);
                    }
                }

                // Close and auto-refresh events, including refresh failures, are only logged and
                // never reach mCallback.
                @Override
                public void d() {

                    AdLog.debug(tag, "onBannerClose: ");
                }

                @Override
                public void e() {

                    AdLog.debug(tag, "onBannerAutoRefreshed: ");
                }

                @Override
                public void b(AdError adError) {

                    AdLog.debug(tag, "onBannerAutoRefreshFail: code = " + adError.a() + " | desc = " + adError.b() + " | platformCode = " + adError.c() + " | platformMsg = " + adError.d());
                }
            });

            // The load starts only after the listener is set, so its result goes to that listener.
            torvaNixBannerView.a();
        } else if (adType == 5) {

            // Read only on the native path; without NATIVE_UI_TYPE_KEY it stays -1, which
            // fillNativeUi rejects.
            mNativeUiType = params.getInt("NATIVE_UI_TYPE_KEY", -1);

            nativeLoader = new TorvaNixNative(activity, unitId, new TorvaNixNativeNetworkListener() {

                @Override
                public void a(NativeAd nativeAd) {

                    // nativeAd is set before the callback but nativeLoaded only after it, so
                    // isReady called from inside onAdLoaded still returns false.
                    AdTorvaNix.this.nativeAd = nativeAd;

                    AdLog.debug(tag, "onNativeAdLoaded: ");

                    if (mCallback != null) {
                        mCallback.onAdLoaded(mVendorId);
                    }

                    nativeLoaded = true;
                }

                @Override
                public void a(AdError adError) {

                    // Drops any ad kept from an earlier load so a failed reload leaves none
                    // behind; isReady then returns false.
                    if (nativeAd != null) {

                        nativeAd.c();

                        nativeAd = null;
                    }

                    AdLog.debug(tag, "onNativeAdLoadFail: code = " + adError.a() + " | desc = " + adError.b() + " | platformCode = " + adError.c() + " | platformMsg = " + adError.d());

                    if (mCallback != null) {
                        mCallback.onAdFailed(mVendorId, 0);
                    }

                    nativeLoaded = false;
                }
            });

            nativeLoader.a(new HashMap<>());
        }

    }

    /**
     * Replaced by a new view on each render in fillNativeUi.
     */
    private TorvaNixNativeAdView nativeAdView;

    private TorvaNixNative nativeLoader;
    private NativeAd nativeAd;
    /**
     * Set true on a native load and false on a failure; destroy clears nativeAd but not this flag,
     * which is why isReady checks both.
     */
    private boolean nativeLoaded;
    /**
     * Stays -1 for banners and when params lacks the key.
     */
    private int mNativeUiType = -1;

    @Override
    public boolean isReady() {
        // For a banner nativeAd is never set, so this returns false for type 1.
        return null != nativeAd && nativeLoaded;
    }

    @Override
    protected Object getAdObject() {
        // Null before a load, after a failure, and after destroy.
        return nativeAd;
    }

    @Override
    public void destroy() {
        super.destroy();

        if (nativeAd != null) {
            // The same c() call the load-failure path makes on a kept ad; nulling it makes isReady
            // false and fillNativeUi a no-op.
            nativeAd.c();
            nativeAd = null;
        }
    }

    @Override
    protected void fillNativeUi(FrameLayout container, Object object) {

        AdLog.debug(tag, "fillNativeUi: ");

        // Nothing renders without a loaded ad; the object argument is not used.
        if (nativeAd == null) {
            return;
        }

        // Attached on each fill before the ad is bound to a view; only impression and click reach
        // mCallback, while video events are only logged.
        nativeAd.a(new TorvaNixNativeEventListener() {

            @Override
            public void a(TorvaNixNativeAdView torvaNixNativeAdView) {

                AdLog.debug(tag, "onAdImpressed: ");

                if (mCallback != null) {
                    mCallback.onAdShown(mVendorId);
                }
            }

            @Override
            public void b(TorvaNixNativeAdView torvaNixNativeAdView) {

                AdLog.debug(tag, "onAdClicked: ");

                if (mCallback != null) {
                    mCallback.onAdClicked(mVendorId);
                }
            }

            @Override
            public void c(TorvaNixNativeAdView torvaNixNativeAdView) {

                AdLog.debug(tag, "onAdVideoStart: ");
            }

            @Override
            public void d(TorvaNixNativeAdView torvaNixNativeAdView) {

                AdLog.debug(tag, "onAdVideoEnd: ");
            }

            @Override
            public void a(TorvaNixNativeAdView torvaNixNativeAdView, int i) {

                AdLog.debug(tag, "onAdVideoProgress: ");
            }
        });

        // Type 1 binds through the layout renderer, types 2 and 3 through the view binder; both
        // then show the view, call the one-argument a(), and add it.
        if (mNativeUiType == 1) {

            // Every branch empties the container first, so repeated fills replace the previous
            // view instead of stacking on it.
            container.removeAllViews();

            nativeAdView = new TorvaNixNativeAdView(container.getContext());

            TorvaNixNativeAdLayout adLayoutRender = new TorvaNixNativeAdLayout(container.getContext());

            nativeAd.a(nativeAdView, adLayoutRender);
            nativeAdView.setVisibility(View.VISIBLE);
            nativeAd.a(nativeAdView);

            container.addView(nativeAdView);

        } else if (mNativeUiType == 2 || mNativeUiType == 3) {

            container.removeAllViews();

            nativeAdView = new TorvaNixNativeAdView(container.getContext());
            NativeAdViewBinder binder = new NativeAdViewBinder(container.getContext());

            nativeAd.a(nativeAdView, binder);
            nativeAdView.setVisibility(View.VISIBLE);
            nativeAd.a(nativeAdView);

            container.addView(nativeAdView);

        } else {
            // Any other value, including the default -1, leaves the container untouched and only
            // logs.
            AdLog.error(tag, "fillNativeUi: mNativeUiType not support!!!");
        }
    }

    private int dpToPx(Context context, float dpValue) {
        // Adding 0.5 before the int cast rounds to nearest: 50 dp at density 0.75 is 37.5 + 0.5 =
        // 38, where plain truncation would give 37.
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
