/*
 * Adapts the Vpon SDK's banner, interstitial and native ads to the AdBaseView contract. The
 * constructor picks one ad kind from adType3 (1, 3 or 5), creates that SDK object, forwards its
 * callbacks to the inherited AdListener and starts a load at once. When the class is initialized
 * it registers a VponFactory with AdManager under the key for vendor 8, and that factory builds
 * instances only for supported types. Banners are shown through BannerContainer as the inherited
 * view, interstitials through canShow, and native ads by passing the data from getPayload back
 * into addToLayout. onStart, onResume and release drive the SDK lifecycle.
 */
package com.bravovio.ad.vendors;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravovio.ad.AdBaseView;
import com.bravovio.ad.AdListener;
import com.bravovio.ad.AdLog;
import com.bravovio.ad.AdManager;
import com.bravovio.ad.AdVendor;
import com.bravovio.ad.vpon.R;
import com.vpon.ads.VponAdListener;
import com.vpon.ads.VponAdRequest;
import com.vpon.ads.VponAdSize;
import com.vpon.ads.VponBanner;
import com.vpon.ads.VponInterstitialAd;
import com.vpon.ads.VponMediaView;
import com.vpon.ads.VponNativeAd;
import com.vpon.ads.VponNativeAd.NativeAdData;

public class Vpon extends AdBaseView {

    private static final String TAG = AdLog.tagFor(Vpon.class);

    /**
     * The constructor creates only the SDK object that matches adType3 and leaves the other two
     * null; the lifecycle methods, isReady and canShow depend on those null checks.
     */
    private VponBanner banner;
    private VponInterstitialAd interstitial;
    private VponNativeAd nativeAd;

    /**
     * 1: 横幅, 3: 插页广告, 5: 原生广告
     */
    private int adType3;

    static {
        // Runs once, when the class is initialized; vendor number 8 here matches the one the
        // constructor passes to super.
        AdManager.registerVendor(AdManager.getVendorKey(8), new VponFactory());
    }

    /**
     * Read from kvArgs only for native ads and -1 when the key is absent; addToLayout has a layout
     * only for value 1.
     */
    private int nativeUiType;
    /**
     * Stays null until the SDK's native-loaded callback delivers data, and remains null for banner
     * and interstitial instances.
     */
    private NativeAdData nativeAdData;

    /**
     * Kept on the outer instance so BannerContainer reports onAdShown at most once, on the first
     * measure that gives a non-zero height.
     */
    private boolean bannerShown;

    /**
     * Private, so instances come only from VponFactory. Callbacks report the inherited adType
     * field rather than adType3, and every load failure passes 0 instead of the SDK error code.
     */
    private Vpon(String key, Activity activity, AdListener adListener, int adType3, Bundle kvArgs) {

        super(8, adListener);
        this.adType3 = adType3;
        AdLog.logDebug(TAG, "Vpon: type = " + adType3 + " | key = " + key);

        if (!isAvailable()) {
            if (listener != null) {
                listener.onAdFailed(adType, 0);
            }
            return;
        }

        if (adType3 == 1) {

            banner = new VponBanner(activity, key, VponAdSize.BANNER);

            // Banner callbacks map as follows: a load reports both received and shown, an SDK open
            // is forwarded as onAdClosed, and an SDK close as onAdStateChanged(adType, true).
            banner.setAdListener(new VponAdListener() {

                @Override
                public void onAdLoaded() {
                    AdLog.logDebug(TAG, "onAdLoaded: ");
                    if (listener != null) {
                        listener.onAdReceived(adType);
                        listener.onAdShown(adType);
                    }
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    AdLog.logDebug(TAG, "onAdFailedToLoad: " + errorCode);
                    if (listener != null) {
                        listener.onAdFailed(adType, 0);
                    }
                }

                @Override
                public void onAdOpened() {
                    AdLog.logDebug(TAG, "onAdOpened: ");
                    if (listener != null) {
                        listener.onAdClosed(adType);
                    }
                }

                @Override
                public void onAdClosed() {
                    AdLog.logDebug(TAG, "onAdClosed: ");
                    if (listener != null) {
                        listener.onAdStateChanged(adType, true);
                    }
                }
            });

            VponAdRequest.Builder builder = new VponAdRequest.Builder();
            builder.setAutoRefresh(true);

            banner.loadAd(builder.build());

            // Stored in the inherited view field; the wrapper caps the banner's size and reports
            // the first layout with real height.
            view = new BannerContainer(activity, banner);

        } else if (adType3 == 3) {

            interstitial = new VponInterstitialAd(activity, key);
            // Unlike the banner, a load reports only received; the ad is not displayed until
            // canShow calls show.
            interstitial.setAdListener(new VponAdListener() {

                @Override
                public void onAdLoaded() {
                    AdLog.logDebug(TAG, "onAdLoaded: ");
                    if (listener != null) {
                        listener.onAdReceived(adType);
                    }
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    AdLog.logDebug(TAG, "onAdFailedToLoad: " + errorCode);
                    if (listener != null) {
                        listener.onAdFailed(adType, 0);
                    }
                }

                @Override
                public void onAdOpened() {

                    AdLog.logDebug(TAG, "onAdOpened: ");
                    if (listener != null) {
                        listener.onAdClosed(adType);
                    }
                }

                @Override
                public void onAdClosed() {

                    AdLog.logDebug(TAG, "onAdClosed: ");
                    if (listener != null) {
                        listener.onAdStateChanged(adType, true);
                    }
                }
            });

            VponAdRequest.Builder builder = new VponAdRequest.Builder();
            interstitial.loadAd(builder.build());

        } else if (adType3 == 5) {

            // kvArgs must be non-null here because getInt is called on it directly; a missing key
            // gives -1, which addToLayout rejects.
            nativeUiType = kvArgs.getInt("NATIVE_UI_TYPE_KEY", -1);

            nativeAd = new VponNativeAd(activity, key);
            // onAdLoaded reports received, but the data itself arrives separately through
            // onNativeAdLoaded, and nothing here orders the two. A caller that asks getPayload
            // right after onAdReceived may therefore get null.
            nativeAd.setAdListener(new VponAdListener() {

                @Override
                public void onAdLoaded() {
                    AdLog.logDebug(TAG, "native onAdLoaded");
                    if (listener != null) listener.onAdReceived(adType);
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    AdLog.logDebug(TAG, "native onAdFailedToLoad: " + errorCode);
                    if (listener != null) {
                        listener.onAdFailed(adType, 0);
                    }
                }

                @Override
                public void onAdOpened() {
                    AdLog.logDebug(TAG, "native onAdOpened");
                    if (listener != null) {
                        listener.onAdClosed(adType);
                    }
                }
            });

            nativeAd.withNativeAdLoadedListener(new VponNativeAd.OnNativeAdLoadedListener() {
                @Override
                public void onNativeAdLoaded(NativeAdData nativeAdData) {
                    AdLog.logDebug(TAG, "native onNativeAdLoaded");
                    Vpon.this.nativeAdData = nativeAdData;
                }
            });

            // Initiate a generic request to load it with an ad
            VponAdRequest.Builder builder = new VponAdRequest.Builder();
            nativeAd.loadAd(builder.build());

        } else {
            if (listener != null) {
                listener.onAdFailed(adType, 0);
            }
        }
    }

    /**
     * Renders only when the payload is NativeAdData, and then reads the nativeAdData field rather
     * than the payload argument. For any nativeUiType other than 1 it logs an error and leaves the
     * parent unchanged.
     */
    @Override
    protected void addToLayout(FrameLayout parent, Object payload) {

        if (payload instanceof NativeAdData) {

            AdLog.logDebug(TAG, "fillNativeUi: getTitle = " + nativeAdData.getTitle() + " | getBody = " + nativeAdData.getBody() +
                " | getCallToAction = " + nativeAdData.getCallToAction() + " | getSocialContent = " + nativeAdData.getSocialContent() +
                " | getCoverImage = " + nativeAdData.getCoverImage() + " | getIcon = " + nativeAdData.getIcon() +
                " | getRating = " + nativeAdData.getRating());

            if (nativeUiType == 1) {

                // Clears the parent first, so a repeated call replaces the previous ad view
                // instead of stacking another one.
                parent.removeAllViews();

                int layoutId = R.layout.vpon_native_ad;
                // Inflated with a null root, so the root's XML layout params are dropped and
                // addView later applies the FrameLayout's defaults.
                View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, null);
                TextView title = view.findViewById(R.id.vpon_title);
                TextView body = view.findViewById(R.id.vpon_body);
                TextView callToAction = view.findViewById(R.id.vpon_call_to_action);
                TextView labelAdTag = view.findViewById(R.id.vpon_ad_tag);

                // These colors come from the base ad module's resources and override whatever the
                // layout sets, so restyling means changing those base colors.
                labelAdTag.setTextColor(view.getResources()
                    .getColor(com.bravovio.ad.base.R.color.ad_tag_text));

                int containerColor = view.getResources()
                    .getColor(com.bravovio.ad.base.R.color.native_background);

                int titleColor = view.getResources()
                    .getColor(com.bravovio.ad.base.R.color.native_title);

                int bodyColor = view.getResources()
                    .getColor(com.bravovio.ad.base.R.color.native_body);

                int callToActionColor = view.getResources()
                    .getColor(com.bravovio.ad.base.R.color.native_call_to_action);

                view.setBackgroundColor(containerColor);
                title.setTextColor(titleColor);
                body.setTextColor(bodyColor);
                callToAction.setTextColor(callToActionColor);

                VponMediaView vponMediaView = view.findViewById(R.id.vpon_media_view);

                // The media view receives both the ad object and its loaded data, and is bound
                // before the inflated view is attached to the parent.
                vponMediaView.setNativeAd(nativeAd, nativeAdData);

                // The icon image is downloaded asynchronously into this view, so it can appear
                // after the text fields set just below.
                ImageView icon = view.findViewById(R.id.vpon_icon);

                //download the image async
                VponNativeAd.downloadAndDisplayImage(nativeAdData.getIcon(), icon);
                title.setText(nativeAdData.getTitle());
                body.setText(nativeAdData.getBody());
                callToAction.setText(nativeAdData.getCallToAction());

                // The whole inflated view is registered with the SDK before it is added to the
                // parent.
                nativeAd.registerViewForInteraction(view);

                parent.addView(view);

            } else {
                Log.e(TAG, "fillNativeUi: UnSupportNativeType = " + nativeUiType);
            }
        }
    }

    /**
     * Returns null until native data has loaded, and always null for banner and interstitial
     * instances.
     */
    @Override
    protected Object getPayload() {
        return nativeAdData;
    }

    /**
     * A banner (type 1) is never reported ready, because it shows itself through BannerContainer.
     * Interstitial and native readiness come from the SDK and become false once release has nulled
     * those objects.
     */
    @Override
    public boolean isReady() {

        boolean ready = false;

        if (adType3 == 3) {
            ready = interstitial != null && interstitial.isReady();
        } else if (adType3 == 5) {
            ready = nativeAd != null && nativeAd.isReady();
        }

        return ready;
    }

    /**
     * Shows only interstitials, as a side effect, and then reports onAdShown. For example, a
     * loaded native ad makes isReady true, but interstitial is null, so this returns false and
     * nothing is shown.
     */
    @Override
    public boolean canShow() {

        if (isReady() && interstitial != null) {
            interstitial.show();
            if (listener != null) {
                listener.onAdShown(adType);
            }
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onResume() {
        if (banner != null) {
            banner.resume();
        }
        if (interstitial != null) {
            interstitial.resume();
        }
        if (nativeAd != null) {
            nativeAd.resume();
        }
    }

    /**
     * Does the same as onResume: every SDK object that is present is resumed.
     */
    @Override
    public void onStart() {
        if (banner != null) {
            banner.resume();
        }
        if (interstitial != null) {
            interstitial.resume();
        }
        if (nativeAd != null) {
            nativeAd.resume();
        }
    }

    /**
     * Base cleanup runs first. The banner is destroyed but its field is kept, while the
     * interstitial and native references are cleared so isReady and canShow return false
     * afterwards.
     */
    @Override
    public void release() {
        super.release();
        if (banner != null) {
            banner.destroy();
        }
        if (interstitial != null) {
            interstitial.destroy();
            interstitial = null;
        }
        if (nativeAd != null) {
            nativeAd.destroy();
            nativeAd = null;
        }
    }

    private boolean isAvailable() {
        return true;
    }

    /**
     * An inner, non-static class, so it can reach the outer listener, adType and bannerShown.
     */
    private class BannerContainer extends ViewGroup {

        private VponBanner banner;

        private int bannerWidth;
        private int bannerHeight;
        private int maxWidth;

        public BannerContainer(Context context, VponBanner banner) {
            super(context);
            this.banner = banner;
            addView(banner);

            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            // The shorter screen side caps the banner width, so rotating to landscape does not
            // widen it; on a 1080×2340 screen the cap is 1080.
            maxWidth = Math.min(metrics.widthPixels, metrics.heightPixels);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            // Places the banner at the top-left at the size measured in onMeasure and ignores the
            // bounds passed in.
            banner.layout(0, 0, bannerWidth, bannerHeight);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

            int parentWidth = MeasureSpec.getSize(widthMeasureSpec);

            if (parentWidth > maxWidth) {
                parentWidth = maxWidth;
            }

            // Height follows width at a fixed ratio; for a width of 1080 it is (int)168.75, which
            // is 168.
            int parentHeight = (int)(parentWidth * 0.15625f);

            // AT_MOST lets the banner come out smaller than these limits, and the container then
            // takes exactly the banner's measured size rather than the parent's.
            banner.measure(MeasureSpec.makeMeasureSpec(parentWidth,
                MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(parentHeight, MeasureSpec.AT_MOST));

            bannerWidth = banner.getMeasuredWidth();
            bannerHeight = banner.getMeasuredHeight();

            setMeasuredDimension(bannerWidth, bannerHeight);

            // Only the first measure with a non-zero height reports onAdShown; after that the flag
            // suppresses it.
            if (bannerHeight > 0 && !bannerShown) {
                bannerShown = true;
                if (listener != null) {
                    listener.onAdShown(adType);
                }
            }
        }
    }

    /**
     * 工厂, 为支持的广告类型创建 Vpon 广告视图.
     */
    private static class VponFactory extends AdVendor {

        /**
         * Returns null for unsupported types; adType is passed through as the constructor's
         * adType3.
         */
        @Override
        public AdBaseView createAdView(int adType, String adKey, Bundle kvArgs,
            Activity activity, ViewGroup parent, AdListener adListener) {

            if (isSupportedType(adType)) {
                return new Vpon(adKey, activity, adListener, adType, kvArgs);
            } else {
                return null;
            }
        }

        /**
         * True only for 1, 3 and 5, the same values the constructor branches on.
         */
        public boolean isSupportedType(int adType) {

            boolean result = false;
            if (adType == 1 ||
                adType == 3 ||
                adType == 5
            ) {
                result = true;
            }

            return result;
        }
    }
}
