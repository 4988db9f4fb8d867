/*
 * Loads one Audience Network ad per instance under vendor 28 and turns the SDK's callbacks into
 * calls on the shared ad listener, each tagged with the same adType. The constructor first makes
 * sure the SDK is initialized. loadAd then picks the request by msType, and each SDK listener
 * forwards load, failure, impression and click events. Only the interstitial path arms a 15-second
 * timer that reports a failure if no result arrives first. Later, isReady and canShow act on the
 * loaded objects, getPayload hands the native ad out, addToLayout renders it into a layout, and
 * release destroys the banner, interstitial and native objects.
 */
package com.bravovio.ad.vendors;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.ViewGroup;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeAdView;
import com.facebook.ads.NativeAdViewAttributes;
import com.bravovio.ad.facebook.R;
import com.bravovio.ad.AdBaseView;
import com.bravovio.ad.AdLog;
import com.bravovio.ad.AdManager;
import com.bravovio.ad.AdVendor;

/**
 * Audience Network loader for vendor 28. msType 1 loads a 50-dp banner kept in view, 3 and
 * 7 load an interstitial, and 5 loads a native ad drawn later by fillNativeUi.
 */
public class AdFacebook extends AdBaseView {
    public static final String TAG = AdLog.tagFor(AdFacebook.class);
    /**
     * Bound to the main looper, so the timeout runs on the UI thread whichever thread posted it.
     */
    public Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Set by loadAd for msType 3 and 7; isReady and canShow read it, and release destroys it and
     * sets it to null.
     */
    public InterstitialAd interstitialAd;
    public NativeAd nativeAd;
    /**
     * Read from extra on the msType 5 path; -1 when the key is absent, which addToLayout treats as
     * unsupported.
     */
    public int nativeUiType = -1;
    /**
     * A single instance is kept so that removeCallbacks with the same reference cancels the posted
     * timeout.
     */
    public TimeoutRunnable timeoutRunnable = new TimeoutRunnable();

    /**
     * Reused across addToLayout calls; each rendering call overwrites all five colours before
     * drawing, so no style carries over.
     */
    public final NativeAdViewAttributes viewAttributes = new NativeAdViewAttributes();
    public NativeAdView.Type adViewType = NativeAdView.Type.HEIGHT_300;

    /**
     * Accepts msTypes 1, 3, 5 and 7; any other msType returns null without building an instance,
     * and container is not used.
     */
    public static final class Factory extends AdVendor {
        @Override
        public final AdBaseView createAdView(int msType, String adId, Bundle extra, Activity activity, ViewGroup container, com.bravovio.ad.AdListener listener) {
            if (!(msType == 1 || msType == 3
                    || msType == 7 || msType == 5)) return null;
            return new AdFacebook(adId, extra, activity, listener, msType);
        }
    }

    static {
        // Runs once when the class is initialized, registering the factory under the key derived
        // from vendor id 28.
        AdManager.registerVendor(
                AdManager.getVendorKey(28),
                new Factory()
        );
    }

    // Reports a load failure when the interstitial has not loaded in time.
    private class TimeoutRunnable implements Runnable {
        @Override public final void run() {
            // Also drops any other pending post of this same runnable; the failure code 0 matches
            // the one the SDK error callbacks report.
            handler.removeCallbacks(this);
            if (listener != null) listener.onAdFailed(adType, 0);
        }
    }

    /**
     * When the SDK is not yet initialized, loading waits for the init callback, so the request may
     * start after the constructor returns; otherwise it starts synchronously here.
     */
    public AdFacebook(String placeId, Bundle extra, final Activity activity, final com.bravovio.ad.AdListener listener, final int msType) {
        super(28, listener);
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
        // An msType outside 1, 3, 5 and 7 matches no case and requests nothing.
        switch (msType) {
            case 1:
                // No timeout is posted for the banner, so its outcome depends only on the SDK
                // calling back.
                AdView adView = new AdView(activity, placeId, AdSize.BANNER_HEIGHT_50);
                AdListener adListener = new AdListener() {
                    @Override
                    public final void onError(Ad ad, AdError adError) {
                        handler.removeCallbacks(timeoutRunnable);
                        if (listener != null) listener.onAdFailed(adType, 0);
                    }

                    @Override
                    public final void onAdLoaded(Ad ad) {
                        handler.removeCallbacks(timeoutRunnable);
                        if (listener != null) listener.onAdReceived(adType);
                    }

                    @Override
                    public final void onAdClicked(Ad ad) {
                        if (listener != null) listener.onAdClosed(adType);
                    }

                    @Override
                    public final void onLoggingImpression(Ad ad) {
                        if (listener != null) listener.onAdShown(adType);
                    }
                };
                adView.loadAd(adView.buildLoadAdConfig().withAdListener(adListener).build());
                // destroy() finds the banner through view, so it must be stored here.
                view = adView;
                break;
            case 3:
            case 7:
                interstitialAd = new InterstitialAd(activity, placeId);
                // Create listeners for the Interstitial Ad
                InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
                    @Override
                    public final void onInterstitialDisplayed(Ad ad) {
                        if (listener != null) listener.onAdShown(adType);
                    }

                    // Dismissal is reported as a state change with true.
                    @Override
                    public final void onInterstitialDismissed(Ad ad) {
                        if (listener != null) listener.onAdStateChanged(adType, true);
                    }

                    @Override
                    public final void onError(Ad ad, AdError adError) {
                        // Cancelling before reporting prevents the timer from firing a second
                        // failure once the SDK error has arrived.
                        handler.removeCallbacks(timeoutRunnable);
                        if (listener != null) listener.onAdFailed(adType, 0);
                    }

                    @Override
                    public final void onAdLoaded(Ad ad) {
                        handler.removeCallbacks(timeoutRunnable);
                        if (listener != null) listener.onAdReceived(adType);
                    }

                    @Override
                    public final void onAdClicked(Ad ad) {
                        if (listener != null) listener.onAdClosed(adType);
                    }

                    // Impressions are not forwarded here; onAdShown comes from
                    // onInterstitialDisplayed instead.
                    @Override
                    public final void onLoggingImpression(Ad ad) {

                    }
                };
                interstitialAd.loadAd(
                        interstitialAd.buildLoadAdConfig()
                                .withAdListener(interstitialAdListener)
                                .build());
                // 15 s timeout, posted after the request starts. A load or an error first cancels
                // it. The listener stays attached, so a result arriving after the timeout still
                // reaches the listener.
                handler.postDelayed(timeoutRunnable, 15000L);
                break;
            case 5:
                // extra must be non-null here, or getInt throws NullPointerException; for example
                // NATIVE_UI_TYPE_KEY=1 later selects the dark style, and a missing key gives -1.
                nativeUiType = extra.getInt("NATIVE_UI_TYPE_KEY", -1);
                nativeAd = new NativeAd(activity, placeId);
                NativeAdListener nativeAdListener = new NativeAdListener() {
                    @Override
                    public final void onMediaDownloaded(Ad ad) {
                    }

                    @Override
                    public final void onError(Ad ad, AdError adError) {
                        // Native loads arm no timeout, so this callback is their only failure
                        // report.
                        if (listener != null) listener.onAdFailed(adType, 0);
                    }

                    @Override
                    public final void onAdLoaded(Ad ad) {
                        // The identity check ignores a load callback for an ad that is no longer
                        // the one held, for example after release has set nativeAd to null.
                        if (nativeAd != null && nativeAd == ad) {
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
                };
                nativeAd.loadAd(nativeAd.buildLoadAdConfig().withAdListener(nativeAdListener).build());
                break;
        }
    }
    /**
     * True only once an interstitial or native ad has finished loading; the banner path sets
     * neither field, so it never makes this true.
     */
    @Override public final boolean isReady() {
        if (interstitialAd != null && interstitialAd.isAdLoaded()) return true;
        if (nativeAd != null && nativeAd.isAdLoaded()) return true;
        return false;
    }
    @Override public final boolean canShow() {
        // Returns the SDK's show() result, so a banner or native instance, which has no
        // interstitial, always gets false.
        return interstitialAd != null && interstitialAd.show();
    }
    @Override public final void release() {
        // The base release runs first; the native and interstitial fields are nulled afterwards,
        // so isReady returns false.
        super.release();
        if (nativeAd != null) {
            nativeAd.destroy();
            nativeAd = null;
        }
        if (view instanceof AdView) {
            ((AdView) view).destroy();
        }
        if (interstitialAd != null) {
            interstitialAd.destroy();
            interstitialAd = null;
        }
    }
    @Override public final Object getPayload() {
        // Null until the msType 5 path creates the native ad, and again after release.
        return nativeAd;
    }
    @Override public final void addToLayout(FrameLayout layout, Object adObject) {
        Context context = layout.getContext();
        // Values 2 and 3 use the light colour set and 1 the dark set; any other value, including
        // the -1 default, only logs an error and leaves the layout untouched.
        if (nativeUiType == 2 || nativeUiType == 3) {
            NativeAd ad = adObject instanceof NativeAd ? (NativeAd) adObject : null;
            // Only the instance this object loaded is drawn; a payload from another instance, or
            // an ad still loading, leaves the layout unchanged.
            if (ad != null && ad == nativeAd && ad.isAdLoaded()) {
                // Clearing first keeps repeated calls from stacking rendered views.
                layout.removeAllViews();
                int bg = context.getResources().getColor(R.color.facebook_ad_native_bg_light);
                int titleColor = context.getResources().getColor(R.color.facebook_ad_native_title_color_light);
                int descColor = context.getResources().getColor(R.color.facebook_ad_native_content_color_light);
                int linkColor = context.getResources().getColor(R.color.facebook_ad_linkcolor_light);
                viewAttributes.setBackgroundColor(bg);
                viewAttributes.setTitleTextColor(titleColor);
                viewAttributes.setDescriptionTextColor(descColor);
                viewAttributes.setButtonBorderColor(linkColor);
                viewAttributes.setButtonTextColor(linkColor);
                View adView = NativeAdView.render(context, ad, adViewType, viewAttributes);
                int padding = context.getResources().getDimensionPixelSize(R.dimen.padding_middle);
                // Padding is in pixels from R.dimen.padding_middle, applied to the rendered view,
                // not to the layout.
                adView.setPadding(padding, padding, padding, padding);
                // Index 0 places the ad beneath any views added to the layout later.
                layout.addView(adView, 0);
                // A transparent layout lets the rendered ad's own background colour show.
                layout.setBackgroundColor(Color.TRANSPARENT);
            }
        } else if (nativeUiType == 1) {
            NativeAd ad = adObject instanceof NativeAd ? (NativeAd) adObject : null;
            if (ad != null && ad == nativeAd && ad.isAdLoaded()) {
                layout.removeAllViews();
                int bg = context.getResources().getColor(R.color.facebook_ad_native_bg_dark_dark);
                int titleColor = context.getResources().getColor(R.color.facebook_ad_native_title_color_dark);
                int descColor = context.getResources().getColor(R.color.facebook_ad_native_content_color_dark);
                int linkColor = context.getResources().getColor(R.color.facebook_ad_linkcolor_dark);
                viewAttributes.setBackgroundColor(bg);
                viewAttributes.setTitleTextColor(titleColor);
                viewAttributes.setDescriptionTextColor(descColor);
                viewAttributes.setButtonBorderColor(linkColor);
                viewAttributes.setButtonTextColor(linkColor);
                View adView = NativeAdView.render(context, ad, adViewType, viewAttributes);
                int padding = context.getResources().getDimensionPixelSize(R.dimen.padding_middle);
                adView.setPadding(padding, padding, padding, padding);
                layout.addView(adView, 0);
                layout.setBackgroundColor(Color.TRANSPARENT);
            }
        } else {
            AdLog.logError(TAG, "fillNativeUi: mNativeUiType not support!!!");
        }
    }
}
