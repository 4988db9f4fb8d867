/*
 * Loads and displays splash and native ads through an ad SDK for the host ad framework. The
 * factory registered in the static block builds an instance for type 4 or 5. Its constructor
 * parses a comma-separated id string and initializes the SDK once, tracked by adInitialized, then
 * calls loadForType, which attaches a shared static listener and starts the load. SDK events reach
 * the static adListener through static listener objects, and the host then calls isReady, canShow
 * or addToLayout, and finally release. Lifecycle callbacks forward resume and pause to the SDK
 * only for the activity whose hash was recorded at construction.
 */
package com.bravovio.ad.vendors;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mitavio.sdk.InitCallback;
import com.mitavio.sdk.InitConfiguration;
import com.mitavio.sdk.OmAds;
import com.mitavio.sdk.nativead.AdIconView;
import com.mitavio.sdk.nativead.AdInfo;
import com.mitavio.sdk.nativead.MediaView;
import com.mitavio.sdk.nativead.NativeAd;
import com.mitavio.sdk.nativead.NativeAdListener;
import com.mitavio.sdk.nativead.NativeAdView;
import com.mitavio.sdk.splash.SplashAd;
import com.mitavio.sdk.splash.SplashAdListener;
import com.mitavio.sdk.utils.error.Error;
import com.bravovio.ad.R;

import com.bravovio.ad.AdBaseView;
import com.bravovio.ad.AdListener;
import com.bravovio.ad.AdLog;
import com.bravovio.ad.AdManager;
import com.bravovio.ad.AdVendor;

/**
 * Loads splash (type 4) and native (type 5) ads through the MitaVio SDK. The listener, ad
 * type, loaded native ad and activity hash are static, so the most recently constructed instance's
 * values apply to every callback. The shared state supports one live loader at a time.
 */
public class AdTiming extends AdBaseView {

    public static final String logTag = AdLog.tagFor(AdTiming.class);

    /**
     * Set by loadForType, so isReady and canShow return false until a type 4 or 5 load has
     * started, including while the asynchronous SDK init is still pending.
     */
    public int currentType;

    /**
     * Second field of the id string; it stays null when the id string has fewer than three fields,
     * because the constructor returns before setting it.
     */
    public String placementId;

    /**
     * Shared with AdTimingReward and set only when an SDK init succeeds, so after a failed init
     * the next constructor tries again.
     */
    public static boolean adInitialized;

    /**
     * Set to 48 by the constructor and passed to every adListener call made by the static
     * listeners; canShow and the init error path use the inherited adType instead.
     */
    public static int adType;
    public static AdListener adListener;

    public Application application;

    /**
     * Hash of the constructing activity; the lifecycle callbacks compare against it, and each
     * later constructor replaces it.
     */
    public static int activityHash;

    /**
     * Once true, loadForType no longer calls setSplashAdListener, so the listener is attached only
     * for the placementId in effect at the first splash load.
     */
    public static boolean splashListenerSet = false;
    public static final SplashListener splashListener = new SplashListener();

    /**
     * Cleared at the start of each native load and on release, and set by onNativeAdLoaded; while
     * it is true, load failures are not reported.
     */
    public static boolean nativeLoaded = false;
    public static final NativeListener nativeAdListener = new NativeListener();
    /**
     * The last loaded native ad, read by isReady, getPayload and addToLayout and cleared by
     * loadForType and release.
     */
    public static AdInfo nativeAd;
    /**
     * Stays -1 unless a native request supplies NATIVE_UI_TYPE_KEY; addToLayout builds views only
     * for the values 1, 2 and 3.
     */
    public int nativeUiType = -1;

    /**
     * One static instance, registered by every constructor that gets a valid id string and
     * unregistered by release.
     */
    public static final ActivityCallbacks activityCallbacks = new ActivityCallbacks();

    static {
        AdVendor factory = new AdTimingFactory();
        // Runs when the class is first loaded and maps vendor key 48 to the factory, so the
        // framework can create instances without referring to this class.
        AdManager.registerVendor(AdManager.getVendorKey(48), factory);
    }

    /**
     * Maps splash events onto host callbacks: loaded to onAdReceived, load failure to onAdFailed
     * with code 0, show failure to onAdFailed plus onAdStateChanged(false), dismissal to
     * onAdStateChanged(true), and click to onAdClosed.
     */
    private static  final class SplashListener implements SplashAdListener {

        @Override
        public void onSplashAdLoaded(String placementId) {
            if (adListener != null) {
                adListener.onAdReceived(adType);
            }
        }

        @Override
        public void onSplashAdFailed(String placementId, Error error) {
            if (null != error) {
                error.toString();
            }
            if (adListener != null) {
                adListener.onAdFailed(adType,0);
            }
        }

        @Override
        public void onSplashAdShowed(String placementId) {
        }

        @Override
        public void onSplashAdShowFailed(String placementId, Error error) {
            if (null != error) {
                error.toString();
            }
            // A show failure sends both a failure and a state change with false, so the host
            // treats the splash as ended as well as failed.
            if (adListener != null) {
                adListener.onAdFailed(adType,0);
                adListener.onAdStateChanged(adType,false);
            }
        }

        @Override
        public void onSplashAdTick(String placementId, long millisUntilFinished) {
        }

        @Override
        public void onSplashAdDismissed(String placementId) {
            if (adListener != null) {
                adListener.onAdStateChanged(adType,true);
            }
        }

        @Override
        public void onSplashAdClicked(String placementId) {
            if (adListener != null) {
                adListener.onAdClosed(adType);
            }
        }
    }

    /**
     * Stores a loaded ad in the static nativeAd before onAdReceived fires, so the host can read it
     * through getPayload from inside that callback.
     */
    private static class NativeListener implements NativeAdListener {

        public void onNativeAdClicked(String placementId, AdInfo adInfo) {
            if (adListener != null) {
                adListener.onAdClosed(adType);
            }
        }

        public void onNativeAdImpression(String placementId, AdInfo adInfo) {
        }

        public void onNativeAdLoaded(String placementId, AdInfo adInfo) {
            // A load event with no ad is ignored, which leaves nativeLoaded false, so a later
            // failure is still reported.
            if (adInfo == null) {
                return;
            }

            nativeAd = adInfo;
            nativeLoaded = true;

            if (adListener != null) {
                adListener.onAdReceived(adType);
            }
        }

        public void onNativeAdLoadFailed(String placementId, Error error) {
            if (nativeLoaded) return; // 已经加载过了, 就不再看失败了
            if (adListener != null) {
                adListener.onAdFailed(adType,0);
            }
        }
    }

    /**
     * Only resume and pause are forwarded to the SDK, and only for the activity matching
     * activityHash; every other event is ignored.
     */
    private static final class ActivityCallbacks implements Application.ActivityLifecycleCallbacks {

        public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
        }

        public void onActivityStarted(@NonNull Activity activity) {
        }

        public void onActivityResumed(@NonNull Activity activity) {
            if (activityHash == activity.hashCode()) {
                OmAds.onResume(activity);
            }
        }

        public void onActivityPaused(@NonNull Activity activity) {
            if (activityHash == activity.hashCode()) {
                OmAds.onPause(activity);
            }
        }

        public void onActivityStopped(@NonNull Activity activity) {
        }

        public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
        }

        public void onActivityDestroyed(@NonNull Activity activity) {
        }
    }

    /**
     * Expects idString as appKey, placementId and a third field, for example "k,p,c" giving appKey
     * k and placementId p. With fewer than three fields it returns before setting adListener or
     * starting any load, so no callback ever fires for that instance.
     */
    public AdTiming(Bundle bundle, int type, String idString, Activity activity, AdListener l) {
        // The inherited adType becomes 48, which canShow and the init error path pass to the
        // listener.
        super(48, l);

        // Also read in loadForType. Reading it here means addToLayout already sees the UI type
        // before the asynchronous init finishes.
        if (type == 5) {
            nativeUiType = bundle.getInt("NATIVE_UI_TYPE_KEY", -1);
        }

        String[] args = idString.split(",");
        if (args.length < 3) {
            return;
        }

        // These static fields are overwritten here, so callbacks from loads started by earlier
        // instances now reach this instance's listener.
        adListener = l;
        // Always 48 whatever type is requested; the kind of ad is tracked in currentType instead.
        adType = 48;
        final String appKey = args[0];
        placementId = args[1];
        String adc = args[2];

        activityHash = activity.hashCode();

        this.application = activity.getApplication();
        application.registerActivityLifecycleCallbacks(activityCallbacks);

        // After an earlier successful init the load starts at once; otherwise it waits for
        // onSuccess, and isReady stays false until then because currentType is still 0.
        if (!adInitialized) {
            InitConfiguration.Builder builder = new InitConfiguration.Builder();
            // AdTimingReward builds the same configuration, so the SDK is set up the same way
            // whichever class initializes first.
            builder.appKey(appKey)
                    .preloadAdTypes(OmAds.AD_TYPE.REWARDED_VIDEO);
            OmAds.init(activity, builder.build(), new InitCallback(){

                @Override
                public void onError(Error error) {
                    if(null != error) {
                        error.toString();
                    }
                    // On init failure no load starts and adInitialized stays false; the failure
                    // goes to this instance's listener with the inherited adType.
                    if (listener != null) {
                        listener.onAdFailed(AdTiming.super.adType, 0);
                    }
                }

                @Override
                public void onSuccess() {
                    adInitialized = true;
                    // type and bundle are captured from the constructor parameters, so the load
                    // requested at construction runs once init succeeds.
                    loadForType(type, bundle);
                }
            });
        } else {
            loadForType(type, bundle);
        }
    }

    @Override
    public final boolean isReady() {
        // The SDK is asked about splash readiness by placement, while native readiness only checks
        // for a stored ad; any other type is never ready.
        if (currentType == 4) {
            return SplashAd.isReady(placementId);
        }

        if (currentType == 5) {
            return nativeAd != null;
        }

        return false;
    }

    @Override
    public final boolean canShow() {
        // Only splash ads are shown here; onAdShown fires before SplashAd.showAd. Native ads
        // return false even when ready, because they are displayed through addToLayout.
        if (!isReady()) return false;

        if (currentType == 4) {
            if (listener != null) {
                listener.onAdShown(super.adType);
            }
            SplashAd.showAd(placementId);
            return true;
        }

        return false;
    }

    @Override
    public final void addToLayout(FrameLayout container, Object payload) {
        // payload must be an AdInfo, but the ad that gets bound is always the stored static nativeAd,
        // not payload.
        if (!(payload instanceof AdInfo)) {
            return;
        }

        // Reads the static field, so the ad may have been loaded through another instance; with a
        // null ad the container is left untouched.
        AdInfo adInfo = nativeAd;
        if (adInfo == null) {
            return;
        }
        adInfo.toString();

        // Types 1, 2 and 3 build the same view tree and differ only in colors. Type 1 uses the
        // comic ad colors and types 2 and 3 the light native colors. Any other value, including
        // -1, adds nothing and leaves the container as it was.
        if (nativeUiType == 1) {
            // Clearing first stops a repeated call from stacking several ad views in the same
            // container.
            container.removeAllViews();
            // A template-rendered ad supplies its own view, which is first detached from any
            // previous parent, because addView throws if the child already has a parent.
            if(adInfo.isTemplateRender()) {
                if(null != adInfo.getView() && adInfo.getView().getParent() instanceof ViewGroup) {
                    ((ViewGroup) adInfo.getView().getParent()).removeView(adInfo.getView());
                }
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.gravity = Gravity.CENTER;
                container.addView(adInfo.getView(),layoutParams);
            } else {
                // Inflated without a root, so the view has no layout params until it is added to
                // nativeAdView below.
                View adExtendedView = LayoutInflater.from(container.getContext()).inflate(
                        com.bravovio.ad.adtiming.R.layout.adtiming_native_ad_item,
                        null);
                TextView titleTextView = adExtendedView.findViewById(R.id.native_ad_title);
                TextView subTextTextView = adExtendedView.findViewById(R.id.native_ad_desc);
                TextView callToActionTextView = adExtendedView.findViewById(R.id.native_ad_install_btn);
                TextView adTextView = adExtendedView.findViewById(R.id.tv_ad_text);
                int textColor = adExtendedView.getResources().getColor(R.color.kankan_ad_ad_text_light);
                adTextView.setTextColor(textColor);
                int backgroundColor = adExtendedView.getResources().getColor(R.color.comic_ad_bg);
                int titleTextColor = adExtendedView.getResources().getColor(R.color.comic_ad_text_color);
                int descTextColor = adExtendedView.getResources().getColor(R.color.comic_ad_text_color);
                int buttonTextColor =adExtendedView.getResources().getColor(R.color.comic_ad_linkcolor);
                adExtendedView.setBackgroundColor(backgroundColor);
                titleTextView.setTextColor(titleTextColor);
                subTextTextView.setTextColor(descTextColor);
                callToActionTextView.setTextColor(buttonTextColor);
                MediaView mediaView = adExtendedView.findViewById(R.id.native_ad_content_image_area);
                AdIconView adIconView = adExtendedView.findViewById(R.id.native_ad_image);
                titleTextView.setText(adInfo.getTitle());
                subTextTextView.setText(adInfo.getDesc());
                callToActionTextView.setText(adInfo.getCallToActionText());
                // nativeAdView wraps the inflated layout and records which children hold the
                // title, description, button, icon and media, so registerNativeAdView can link
                // them to the ad.
                NativeAdView nativeAdView = new NativeAdView(container.getContext());
                nativeAdView.addView(adExtendedView);
                nativeAdView.setTitleView(titleTextView);
                nativeAdView.setDescView(subTextTextView);
                nativeAdView.setCallToActionView(callToActionTextView);
                nativeAdView.setAdIconView(adIconView);
                nativeAdView.setMediaView(mediaView);
                NativeAd.registerNativeAdView(placementId, nativeAdView, adInfo);
                // getLayoutParams is non-null here only because nativeAdView.addView above gave
                // the view default params; moving these lines before that add would make them
                // fail.
                adExtendedView.getLayoutParams().width = FrameLayout.LayoutParams.MATCH_PARENT;
                adExtendedView.getLayoutParams().height = FrameLayout.LayoutParams.WRAP_CONTENT;

                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.gravity = Gravity.CENTER;
                container.addView(nativeAdView, layoutParams);
            }
        } else if (nativeUiType == 2
                || nativeUiType == 3) {
            container.removeAllViews();
            if(adInfo.isTemplateRender()) {
                if(null != adInfo.getView() && adInfo.getView().getParent() instanceof ViewGroup) {
                    ((ViewGroup) adInfo.getView().getParent()).removeView(adInfo.getView());
                }
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.gravity = Gravity.CENTER;
                container.addView(adInfo.getView(),layoutParams);
            } else {
                View adExtendedView = LayoutInflater.from(container.getContext()).inflate(
                        com.bravovio.ad.adtiming.R.layout.adtiming_native_ad_item,
                        null);
                TextView titleTextView = adExtendedView.findViewById(R.id.native_ad_title);
                TextView subTextTextView = adExtendedView.findViewById(R.id.native_ad_desc);
                TextView callToActionTextView = adExtendedView.findViewById(R.id.native_ad_install_btn);
                TextView adTextView = adExtendedView.findViewById(R.id.tv_ad_text);
                int textColor = adExtendedView.getResources().getColor(R.color.kankan_ad_ad_text_light);
                adTextView.setTextColor(textColor);
                // Only these color resources differ from the type 1 branch; the binding and
                // registration steps are the same.
                int backgroundColor = adExtendedView.getResources().getColor(R.color.comic_ad_native_bg_light);
                int titleTextColor = adExtendedView.getResources().getColor(R.color.comic_ad_native_title_color_light);
                int descTextColor = adExtendedView.getResources().getColor(R.color.comic_ad_native_content_color_light);
                int buttonTextColor =adExtendedView.getResources().getColor(R.color.comic_ad_linkcolor_light);
                adExtendedView.setBackgroundColor(backgroundColor);
                titleTextView.setTextColor(titleTextColor);
                subTextTextView.setTextColor(descTextColor);
                callToActionTextView.setTextColor(buttonTextColor);
                MediaView mediaView = adExtendedView.findViewById(R.id.native_ad_content_image_area);
                AdIconView adIconView = adExtendedView.findViewById(R.id.native_ad_image);
                titleTextView.setText(adInfo.getTitle());
                subTextTextView.setText(adInfo.getDesc());
                callToActionTextView.setText(adInfo.getCallToActionText());
                NativeAdView nativeAdView = new NativeAdView(container.getContext());
                nativeAdView.addView(adExtendedView);
                nativeAdView.setTitleView(titleTextView);
                nativeAdView.setDescView(subTextTextView);
                nativeAdView.setCallToActionView(callToActionTextView);
                nativeAdView.setAdIconView(adIconView);
                nativeAdView.setMediaView(mediaView);
                NativeAd.registerNativeAdView(placementId, nativeAdView, adInfo);
                adExtendedView.getLayoutParams().width = FrameLayout.LayoutParams.MATCH_PARENT;
                adExtendedView.getLayoutParams().height = FrameLayout.LayoutParams.WRAP_CONTENT;

                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.gravity = Gravity.CENTER;
                container.addView(nativeAdView, layoutParams);
            }
        }
    }

    @Override
    public final void release()
    {
        // The ad is destroyed and the native listener detached only when an ad is stored; if a
        // load is still in progress, the listener stays registered.
        if (nativeAd != null) {
            NativeAd.destroy(placementId, nativeAd);
            NativeAd.removeAdListener(placementId, nativeAdListener);
            nativeAd = null;
        }
        // Cleared in every case, so a load failure that arrives after release is reported again.
        nativeLoaded = false;

        if (this.application != null) {
            application.unregisterActivityLifecycleCallbacks(activityCallbacks);
        }

        if (view != null) {
            view = null;
        }

        if (adListener != null) {
            adListener = null;
        }
    }

    @Override
    public final Object getPayload() {
        // Returns the static native ad, the payload type that addToLayout requires; it is null
        // before a native load completes and after release.
        return nativeAd;
    }

    public static final class AdTimingFactory extends AdVendor {

        @Override
        public final AdBaseView createAdView(int type, String code, Bundle extras, Activity activity, ViewGroup container, AdListener l) {
            // Only splash (4) and native (5) are built; for any other type the method returns
            // null.
            boolean supported = type == 4
                    || type == 5;
            if (supported) {
                return new AdTiming(extras, type, code, activity, l);
            }

            return null;
        }
    }

    public final void loadForType(int type, Bundle bundle) {
        // Recorded before the load starts, so isReady and canShow follow the requested kind even
        // before the SDK answers.
        currentType = type;
        if (type == 4) {
            if (!splashListenerSet) {
                SplashAd.setSplashAdListener(placementId, splashListener);
                splashListenerSet = true;
            }
            SplashAd.loadAd(placementId);
        } else if (type == 5) {
            nativeUiType = bundle.getInt("NATIVE_UI_TYPE_KEY", -1);
            // Clearing the previous ad and flag makes isReady false until the new ad arrives and
            // lets this load's failure be reported.
            nativeAd = null;
            nativeLoaded = false;

            NativeAd.addAdListener(placementId, nativeAdListener);
            NativeAd.loadAd(placementId);
        }
    }
}
