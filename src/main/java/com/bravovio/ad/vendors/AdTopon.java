/*
 * Shows ads from the TopOn (AnyThink) SDK for two slot types: a 50dp banner for type 1 and a
 * native ad for type 5. The constructor splits the key into app id, app key and placement id,
 * initialises the SDK and starts loading at once. SDK callbacks are forwarded to the AdListener.
 * Native ads are drawn later, when the base class calls addToLayout, which builds an ATNativeView
 * in one of two colour schemes chosen by the bundle's UI type. The factory registered in the
 * static block only builds types 1 and 5, and release destroys the native ad and detaches its
 * listeners.
 */
package com.bravovio.ad.vendors;

import common.ImageCarouselView;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.anythink.banner.api.ATBannerExListener;
import com.anythink.banner.api.ATBannerView;
import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATNetworkConfirmInfo;
import com.anythink.core.api.ATSDK;
import com.anythink.core.api.AdError;
import com.anythink.core.api.IATThirdPartyMaterial;
import com.anythink.nativead.api.ATNative;
import com.anythink.nativead.api.ATNativeAdView;
import com.anythink.nativead.api.ATNativeEventExListener;
import com.anythink.nativead.api.ATNativeImageView;
import com.anythink.nativead.api.ATNativeMaterial;
import com.anythink.nativead.api.ATNativeNetworkListener;
import com.anythink.nativead.api.ATNativePrepareInfo;
import com.anythink.nativead.api.ATNativeView;
import com.anythink.nativead.api.NativeAd;
import com.bravovio.ad.AdBaseView;
import com.bravovio.ad.AdListener;
import com.bravovio.ad.AdLog;
import com.bravovio.ad.AdManager;
import com.bravovio.ad.AdVendor;
import com.bravovio.ad.base.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class AdTopon extends AdBaseView {

    private static final String logTag = AdLog.tagFor(AdTopon.class);
    /**
     * Created only for type 5. isReady needs it to be non-null together with nativeAd, and release
     * clears it.
     */
    private ATNative atNative;
    /**
     * Holds the most recently loaded native ad. A new load destroys and replaces it, release
     * destroys it, and getPayload returns it.
     */
    private NativeAd nativeAd;
    /**
     * Rebuilt on each addToLayout call and then added to the caller's container.
     */
    private ATNativeView nativeView;
    /**
     * Read from the bundle only for type 5. It stays -1 when the key is absent, and addToLayout
     * only renders for 1, 2 or 3.
     */
    private int nativeUiType = -1;

    protected AdTopon(String key, Bundle bundle, Activity activity, AdListener listener, int type) {
        // 73 is the same vendor number the static block registers this factory under.
        super(73, listener);
        // key format: appId,appKey,placementId
        String[] split = key.split(",");
        // A key with fewer than three comma-separated parts, such as "a,b", returns before SDK
        // init, so there is no view and no request. Parts after the third are ignored.
        if (split.length < 3)
            return;
        String appId = split[0];
        String appKey = split[1];
        String placementId = split[2];

        AdLog.logDebug(logTag, "AdTopon: appid = " + appId + " | placementId = " + placementId);
        // Initialisation uses the application context and runs for every instance before any
        // request is made.
        ATSDK.init(activity.getApplicationContext(), appId, appKey);

        // Only types 1 and 5 build anything. Any other type leaves no view and sends no request.
        if (type == 1) {
            ATBannerView view = new ATBannerView(activity);
            this.view = view;
            // The height is 50dp converted to pixels, for example 138px at density 2.75.
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(activity, 50)));
            view.setPlacementId(placementId);
            // Events are forwarded as follows: loaded becomes onAdReceived, failed becomes
            // onAdFailed with code 0, shown becomes onAdShown, and a click becomes onAdClosed.
            // Close and auto-refresh events are only logged.
            view.setBannerAdListener(new ATBannerExListener() {
                @Override
                public void onDeeplinkCallback(boolean isSuccess, ATAdInfo adInfo, boolean isReturnCurrentPage) {
                    AdLog.logDebug(logTag, "onDeeplinkCallback: ");
                }

                @Override
                public void onDownloadConfirm(Context context, ATAdInfo adInfo, ATNetworkConfirmInfo networkConfirmInfo) {
                    AdLog.logDebug(logTag, "onDownloadConfirm: ");
                }

                @Override
                public void onBannerLoaded() {
                    AdLog.logDebug(logTag, "onBannerLoaded: ");
                    if (AdTopon.this.listener != null)
                        AdTopon.this.listener.onAdReceived(adType);
                }

                @Override
                public void onBannerFailed(AdError adError) {
                    AdLog.logDebug(logTag, "onBannerFailed: code = " + adError.getCode() + " | desc = " + adError.getDesc()
                            + " | platformCode = " + adError.getPlatformCode() + " | platformMsg = " + adError.getPlatformMSG());
                    if (AdTopon.this.listener != null)
                        AdTopon.this.listener.onAdFailed(adType, 0);
                }

                @Override
                public void onBannerClicked(ATAdInfo entity) {
                    AdLog.logDebug(logTag, "onBannerClicked: ");
                    // A banner click is reported to the listener through onAdClosed, not through a
                    // separate click callback.
                    if (AdTopon.this.listener != null)
                        AdTopon.this.listener.onAdClosed(adType);
                }

                @Override
                public void onBannerShow(ATAdInfo entity) {
                    AdLog.logDebug(logTag, "onBannerShow: ");
                    if (AdTopon.this.listener != null)
                        AdTopon.this.listener.onAdShown(adType);
                }

                @Override
                public void onBannerClose(ATAdInfo entity) {
                    AdLog.logDebug(logTag, "onBannerClose: ");
                }

                @Override
                public void onBannerAutoRefreshed(ATAdInfo entity) {
                    AdLog.logDebug(logTag, "onBannerAutoRefreshed: ");
                }

                @Override
                public void onBannerAutoRefreshFail(AdError adError) {
                    AdLog.logDebug(logTag, "onBannerAutoRefreshFail: code = " + adError.getCode() + " | desc = " + adError.getDesc()
                            + " | platformCode = " + adError.getPlatformCode() + " | platformMsg = " + adError.getPlatformMSG());
                }
            });
            // Loading starts straight from the constructor, and the result arrives only through
            // the listener set above.
            view.loadAd();
        } else if (type == 5) {
            // If the key is missing, the value stays -1, and addToLayout then logs an unsupported
            // UI type instead of drawing.
            nativeUiType = bundle.getInt("NATIVE_UI_TYPE_KEY", -1);
            atNative = new ATNative(activity, placementId, new ATNativeNetworkListener() {
                @Override
                public void onNativeAdLoaded() {
                    AdLog.logDebug(logTag, "onNativeAdLoaded: ");
                    // The previous ad is destroyed before the field is overwritten, so at most one
                    // loaded native ad is held at a time.
                    if (nativeAd != null)
                        nativeAd.destory();
                    // The ad is fetched from atNative only after the load callback, which is why
                    // isReady stays false until then.
                    nativeAd = atNative.getNativeAd();

                    if (AdTopon.this.listener != null)
                        AdTopon.this.listener.onAdReceived(adType);
                }

                @Override
                public void onNativeAdLoadFail(AdError adError) {
                    AdLog.logDebug(logTag, "onNativeAdLoadFail: code = " + adError.getCode()
                            + " | desc = " + adError.getDesc()
                            + " | platformCode = " + adError.getPlatformCode()
                            + " | platformMsg = " + adError.getPlatformMSG());
                    if (AdTopon.this.listener != null) {
                        AdTopon.this.listener.onAdFailed(adType, 0);
                    }
                }
            });
            // The request is asynchronous. Success or failure comes back through the network
            // listener above.
            atNative.makeAdRequest();
        }
    }

    private int dpToPx(Context context, float dpValue) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel. For example, 50dp at density
        // 2.75 gives 137.5 + 0.5 = 138.0, which becomes 138.
        return (int) (dpValue * density + 0.5f);
    }

    /**
     * Builds instances for AdManager. The vendor key comes from the same number 73 that the
     * constructor passes to the base class.
     */
    private static class AdToponFactory extends AdVendor {
        @Override
        public AdBaseView createAdView(int type, String key, Bundle bundle, Activity activity, ViewGroup viewGroup, AdListener listener) {
            // Unsupported types return null, so when called through this factory the constructor
            // only ever sees type 1 or type 5.
            if (!isSupportedType(type))
                return null;

            return new AdTopon(key, bundle, activity, listener, type);
        }

        public boolean isSupportedType(int type) {
            return type == 5 || type == 1;
        }
    }

    static {
        // Registration happens when the class is initialised, and after that AdManager can build
        // instances through the factory.
        AdManager.registerVendor(AdManager.getVendorKey(73), new AdToponFactory());
    }

    @Override
    public boolean isReady() {
        // Banner instances never set these fields, so this is always false for type 1. For type 5
        // it becomes true only after onNativeAdLoaded.
        return atNative != null && nativeAd != null;
    }

    @Override
    public void release() {
        // The base-class release runs first. The log line after it reports readiness before the
        // fields below are cleared.
        super.release();
        AdLog.logDebug(logTag, "release isAvailable: " + isReady());
        // Teardown runs whether or not an ad is held. The SDK listeners are detached so no callbacks
        // reach this instance afterwards.
        if (nativeAd != null) {
            nativeAd.destory();
            nativeAd = null;
        }
        if (atNative != null) {
            atNative.setAdListener(null);
            atNative.setAdSourceStatusListener(null);
            atNative.setAdMultipleLoadedListener(null);
            atNative = null;
        }
    }

    @Override
    protected void addToLayout(FrameLayout container, Object data) {
        AdLog.logDebug(logTag, "fillNativeUi: isAvailable: " + isReady());

        // Returning here leaves the container untouched, so banners and native ads that have not
        // loaded yet add nothing.
        if (!isReady()) {
            return;
        }

        // The listener is replaced on every call. An impression is reported as onAdShown and a
        // click as onAdClosed, while video events are only logged.
        nativeAd.setNativeEventListener(new ATNativeEventExListener() {
            @Override
            public void onDeeplinkCallback(ATNativeAdView atNativeAdView, ATAdInfo adInfo, boolean isSuccess) {
                AdLog.logDebug(logTag, "onDeeplinkCallback: ");
            }

            @Override
            public void onAdImpressed(ATNativeAdView atNativeAdView, ATAdInfo entity) {
                AdLog.logDebug(logTag, "onAdImpressed: ");
                if (listener != null)
                    listener.onAdShown(adType);
            }

            @Override
            public void onAdClicked(ATNativeAdView atNativeAdView, ATAdInfo entity) {
                AdLog.logDebug(logTag, "onAdClicked: ");
                if (listener != null)
                    listener.onAdClosed(adType);
            }

            @Override
            public void onAdVideoStart(ATNativeAdView atNativeAdView) {
                AdLog.logDebug(logTag, "onAdVideoStart: ");
            }

            @Override
            public void onAdVideoEnd(ATNativeAdView atNativeAdView) {
                AdLog.logDebug(logTag, "onAdVideoEnd: ");
            }

            @Override
            public void onAdVideoProgress(ATNativeAdView atNativeAdView, int progress) {
                AdLog.logDebug(logTag, "onAdVideoProgress: ");
            }
        });

        ATNativePrepareInfo atNativePrepareInfo = null;
        nativeView = null;
        // A fresh ATNativeView is made each time. Both the container and this view are cleared
        // inside each branch before filling, so repeated calls do not stack views.
        nativeView = new ATNativeView(container.getContext());
        // UI type 1 uses the adBackground, adText and adCtaText colours. Types 2 and 3 use the Alt
        // colours and otherwise follow the same steps.
        if (nativeUiType == 1) {
            container.removeAllViews();
            nativeView.removeAllViews();

            try {
                atNativePrepareInfo = new ATNativePrepareInfo();

                // Express ads render themselves into nativeView without a layout, so the prepare
                // info stays empty for them.
                if (nativeAd.isNativeExpress()) {
                    nativeAd.renderAdContainer(nativeView, null);
                } else {
                    // self-rendered ad: fill our own layout from the ad material
                    IATThirdPartyMaterial thirdPartyMaterial = nativeAd.getAdMaterial();
                    // A null material returns after the container has already been cleared. The
                    // container is left empty and prepare is not called.
                    if (thirdPartyMaterial == null)
                        return;

                    // The same inflated layout is filled with the ad's text, icon and media.
                    // Elements with no data are hidden rather than removed.
                    View layout = LayoutInflater.from(container.getContext()).inflate(com.bravovio.ad.topon.R.layout.adLayoutId, null);

                    TextView titleView = layout.findViewById(R.id.adTitleId);
                    TextView bodyView = layout.findViewById(R.id.adDescId);
                    TextView ctaView = layout.findViewById(R.id.adCtaId);
                    int bgColor = layout.getResources().getColor(R.color.adBackground);
                    int titleColor = layout.getResources().getColor(R.color.adText);
                    int bodyColor = layout.getResources().getColor(R.color.adText);
                    int ctaColor = layout.getResources().getColor(R.color.adCtaText);
                    layout.setBackgroundColor(bgColor);
                    titleView.setTextColor(titleColor);
                    bodyView.setTextColor(bodyColor);
                    ctaView.setTextColor(ctaColor);
                    // Collects each element that ends up visible, and is handed to the SDK through
                    // setClickViewList so that those views respond to clicks.
                    List<View> clickViews = new ArrayList<>();

                    String title = thirdPartyMaterial.getTitle();
                    // An empty or null title hides the view and leaves it out of both the prepare
                    // info and the click list. The same rule applies to the description and
                    // call-to-action below.
                    if (!TextUtils.isEmpty(title)) {
                        titleView.setText(title);
                        atNativePrepareInfo.setTitleView(titleView);
                        clickViews.add(titleView);
                        titleView.setVisibility(View.VISIBLE);
                    } else {
                        titleView.setVisibility(View.GONE);
                    }

                    String desc = thirdPartyMaterial.getDescriptionText();
                    if (!TextUtils.isEmpty(desc)) {
                        bodyView.setText(desc);
                        atNativePrepareInfo.setDescView(bodyView);
                        clickViews.add(bodyView);
                        bodyView.setVisibility(View.VISIBLE);
                    } else {
                        bodyView.setVisibility(View.GONE);
                    }

                    View adLogoView = thirdPartyMaterial.getAdIconView();
                    String adLogoUrl = thirdPartyMaterial.getIconImageUrl();
                    FrameLayout adLogoContainer = layout.findViewById(com.bravovio.ad.topon.R.id.adSkipId);
                    // The container is cleared first so that an icon from an earlier render does
                    // not remain.
                    adLogoContainer.removeAllViews();
                    // Icon choice order: use the SDK-supplied view if there is one, otherwise load
                    // the icon URL into an ATNativeImageView, otherwise hide the container.
                    if (adLogoView != null) {
                        adLogoContainer.addView(adLogoView);
                        atNativePrepareInfo.setIconView(adLogoView);
                        clickViews.add(adLogoView);
                        adLogoContainer.setVisibility(View.VISIBLE);
                    } else if (!TextUtils.isEmpty(adLogoUrl)) {
                        ATNativeImageView adLogoImageView = new ATNativeImageView(container.getContext());
                        adLogoContainer.addView(adLogoImageView);
                        adLogoImageView.setImage(adLogoUrl);
                        atNativePrepareInfo.setIconView(adLogoImageView);
                        clickViews.add(adLogoImageView);
                        adLogoContainer.setVisibility(View.VISIBLE);
                    } else {
                        adLogoContainer.setVisibility(View.GONE);
                    }

                    String cta = thirdPartyMaterial.getCallToActionText();
                    if (!TextUtils.isEmpty(cta)) {
                        ctaView.setText(cta);
                        atNativePrepareInfo.setCtaView(ctaView);
                        clickViews.add(ctaView);
                        ctaView.setVisibility(View.VISIBLE);
                    } else {
                        ctaView.setVisibility(View.GONE);
                    }

                    FrameLayout starLevelLayout = layout.findViewById(com.bravovio.ad.topon.R.id.adLogoId);
                    // The media view is requested with starLevelLayout as its intended parent. It
                    // is placed in the click list but not set as the prepare info's main image.
                    View mainImageView = thirdPartyMaterial.getAdMediaView(starLevelLayout);
                    int imageHeight = thirdPartyMaterial.getMainImageHeight();
                    int imageWidth = thirdPartyMaterial.getMainImageWidth();
                    FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                    List<String> imageUrlList = thirdPartyMaterial.getImageUrlList();
                    starLevelLayout.removeAllViews();
                    // Media choice order: the SDK media view first, then a carousel when there is
                    // more than one image URL, then a single main image URL, otherwise the area is
                    // hidden. For example, three URLs give a carousel, while one URL falls through
                    // to the main-image branch.
                    if (mainImageView != null) { // 视频广告区域
                        // A View can have only one parent, and addView throws
                        // IllegalStateException if the media view is still attached elsewhere.
                        if (mainImageView.getParent() != null) {
                            ((ViewGroup) mainImageView.getParent()).removeView(mainImageView);
                        }
                        frameParams.gravity = Gravity.CENTER;
                        mainImageView.setLayoutParams(frameParams);
                        starLevelLayout.addView(mainImageView, frameParams);
                        clickViews.add(mainImageView);
                        starLevelLayout.setVisibility(View.VISIBLE);
                    } else if (imageUrlList != null && imageUrlList.size() > 1) {
                        ImageCarouselView imageCarouselView = new ImageCarouselView(container.getContext());
                        // The carousel gets the material's reported main-image width and height
                        // together with every URL in the list.
                        imageCarouselView.setImages(imageUrlList, imageWidth, imageHeight);
                        atNativePrepareInfo.setMainImageView(imageCarouselView);
                        starLevelLayout.addView(imageCarouselView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                        clickViews.add(imageCarouselView);
                    } else if (!TextUtils.isEmpty(thirdPartyMaterial.getMainImageUrl())) { // 大图广告区域
                        ATNativeImageView mainImageView2 = new ATNativeImageView(starLevelLayout.getContext());
                        mainImageView2.setImage(thirdPartyMaterial.getMainImageUrl());

                        mainImageView2.setLayoutParams(frameParams);
                        starLevelLayout.addView(mainImageView2, frameParams);
                        atNativePrepareInfo.setMainImageView(mainImageView2);
                        clickViews.add(mainImageView2);
                        starLevelLayout.setVisibility(View.VISIBLE);
                    } else {
                        starLevelLayout.removeAllViews();
                        starLevelLayout.setVisibility(View.GONE);
                    }

                    // The click list is complete only at this point, after every element has been
                    // decided.
                    atNativePrepareInfo.setClickViewList(clickViews);
                    // The filled layout is placed into nativeView here. Because of that, it must
                    // happen before prepare and before nativeView joins the container.
                    nativeAd.renderAdContainer(nativeView, layout);
                }
            } catch (Exception e) {
                // The exception is only printed, and execution carries on to prepare with whatever
                // views were set before the failure.
                e.printStackTrace();
            }

            // prepare binds the SDK's tracking to nativeView for both express and self-rendered
            // ads. Only after that is the view made visible and attached.
            nativeAd.prepare(nativeView, atNativePrepareInfo);
            nativeView.setVisibility(View.VISIBLE);
            container.addView(nativeView);
        } else if (nativeUiType == 3 || nativeUiType == 2) {
            container.removeAllViews();
            nativeView.removeAllViews();

            try {
                atNativePrepareInfo = new ATNativePrepareInfo();
                if (nativeAd.isNativeExpress()) {
                    nativeAd.renderAdContainer(nativeView, null);
                } else {
                    // self-rendered ad: fill our own layout from the ad material
                    ATNativeMaterial mIATNativeMaterial = nativeAd.getAdMaterial();
                    // As in type 1, a missing material returns with the container already emptied
                    // and without calling prepare.
                    if (mIATNativeMaterial == null)
                        return;

                    View layout = LayoutInflater.from(container.getContext()).inflate(com.bravovio.ad.topon.R.layout.adLayoutId, null);

                    TextView titleView = layout.findViewById(R.id.adTitleId);
                    TextView bodyView = layout.findViewById(R.id.adDescId);
                    TextView ctaView = layout.findViewById(R.id.adCtaId);
                    int bgColor = layout.getResources().getColor(R.color.adBackgroundAlt);
                    int titleColor = layout.getResources().getColor(R.color.adTitleAlt);
                    int bodyColor = layout.getResources().getColor(R.color.adBodyAlt);
                    int ctaColor = layout.getResources().getColor(R.color.adCtaAlt);
                    layout.setBackgroundColor(bgColor);
                    titleView.setTextColor(titleColor);
                    bodyView.setTextColor(bodyColor);
                    ctaView.setTextColor(ctaColor);
                    List<View> clickViews = new ArrayList<>();

                    String title = mIATNativeMaterial.getTitle();
                    if (!TextUtils.isEmpty(title)) {
                        titleView.setText(title);
                        atNativePrepareInfo.setTitleView(titleView);
                        clickViews.add(titleView);
                        titleView.setVisibility(View.VISIBLE);
                    } else {
                        titleView.setVisibility(View.GONE);
                    }

                    String desc = mIATNativeMaterial.getDescriptionText();
                    if (!TextUtils.isEmpty(desc)) {
                        bodyView.setText(desc);
                        atNativePrepareInfo.setDescView(bodyView);
                        clickViews.add(bodyView);
                        bodyView.setVisibility(View.VISIBLE);
                    } else {
                        bodyView.setVisibility(View.GONE);
                    }

                    View adLogoView = mIATNativeMaterial.getAdIconView();
                    String adLogoUrl = mIATNativeMaterial.getIconImageUrl();
                    FrameLayout adLogoContainer = layout.findViewById(com.bravovio.ad.topon.R.id.adSkipId);
                    adLogoContainer.removeAllViews();
                    if (adLogoView != null) {
                        adLogoContainer.addView(adLogoView);
                        atNativePrepareInfo.setIconView(adLogoView);
                        clickViews.add(adLogoView);
                        adLogoContainer.setVisibility(View.VISIBLE);
                    } else if (!TextUtils.isEmpty(adLogoUrl)) {
                        ATNativeImageView adLogoImageView = new ATNativeImageView(container.getContext());
                        adLogoContainer.addView(adLogoImageView);
                        adLogoImageView.setImage(adLogoUrl);
                        atNativePrepareInfo.setIconView(adLogoImageView);
                        clickViews.add(adLogoImageView);
                        adLogoContainer.setVisibility(View.VISIBLE);
                    } else {
                        adLogoContainer.setVisibility(View.VISIBLE);
                    }

                    String cta = mIATNativeMaterial.getCallToActionText();
                    if (!TextUtils.isEmpty(cta)) {
                        ctaView.setText(cta);
                        atNativePrepareInfo.setCtaView(ctaView);
                        clickViews.add(ctaView);
                        ctaView.setVisibility(View.VISIBLE);
                    } else {
                        ctaView.setVisibility(View.GONE);
                    }

                    FrameLayout starLevelLayout = layout.findViewById(com.bravovio.ad.topon.R.id.adLogoId);
                    View mainImageView = mIATNativeMaterial.getAdMediaView(starLevelLayout);
                    int imageHeight = mIATNativeMaterial.getMainImageHeight();
                    int imageWidth = mIATNativeMaterial.getMainImageWidth();
                    FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                    List<String> imageUrlList = mIATNativeMaterial.getImageUrlList();
                    starLevelLayout.removeAllViews();
                    // The same media order applies here: the media view, then a carousel for more
                    // than one URL, then a single main image, otherwise hidden.
                    if (mainImageView != null) { // 视频广告区域
                        if (mainImageView.getParent() != null) {
                            ((ViewGroup) mainImageView.getParent()).removeView(mainImageView);
                        }
                        frameParams.gravity = Gravity.CENTER;
                        mainImageView.setLayoutParams(frameParams);
                        starLevelLayout.addView(mainImageView, frameParams);
                        clickViews.add(mainImageView);
                        starLevelLayout.setVisibility(View.VISIBLE);
                    } else if (imageUrlList != null && imageUrlList.size() > 1) {
                        ImageCarouselView imageCarouselView = new ImageCarouselView(container.getContext());
                        imageCarouselView.setImages(imageUrlList, imageWidth, imageHeight);
                        atNativePrepareInfo.setMainImageView(imageCarouselView);
                        starLevelLayout.addView(imageCarouselView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                        clickViews.add(imageCarouselView);
                    } else if (!TextUtils.isEmpty(mIATNativeMaterial.getMainImageUrl())) { // 大图广告区域
                        ATNativeImageView mainImageView2 = new ATNativeImageView(starLevelLayout.getContext());
                        mainImageView2.setImage(mIATNativeMaterial.getMainImageUrl());

                        mainImageView2.setLayoutParams(frameParams);
                        starLevelLayout.addView(mainImageView2, frameParams);
                        atNativePrepareInfo.setMainImageView(mainImageView2);
                        clickViews.add(mainImageView2);
                        starLevelLayout.setVisibility(View.VISIBLE);
                    } else {
                        starLevelLayout.removeAllViews();
                        starLevelLayout.setVisibility(View.GONE);
                    }

                    atNativePrepareInfo.setClickViewList(clickViews);
                    // This must run before prepare below, so that prepare binds to a nativeView
                    // that already contains the layout.
                    nativeAd.renderAdContainer(nativeView, layout);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            nativeAd.prepare(nativeView, atNativePrepareInfo);
            nativeView.setVisibility(View.VISIBLE);
            container.addView(nativeView);
        } else {
            // Any other UI type, including the default -1, only logs an error. The container is
            // not cleared because removeAllViews runs only inside the branches above.
            AdLog.logError(logTag, "fillNativeUi: mNativeUiType not support!!!");
        }
    }

    @Override
    protected Object getPayload() {
        // Returns null before the first native load and after release, and always returns null for
        // banners.
        return nativeAd != null ? nativeAd : null;
    }
}
