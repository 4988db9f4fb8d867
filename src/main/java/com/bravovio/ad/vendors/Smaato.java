/*
 * Adapts the Smaato SDK to the AdBaseView contract under vendor key 72 for three ad types: 1 is a
 * banner, 3 is an interstitial and 5 is a native ad. The private constructor parses
 * "adSpaceId,publisherId" from the config string. It builds the matching SDK object, sets its ids,
 * attaches listeners that turn SDK events into AdListener calls, and starts an asynchronous load.
 * Readiness depends on the type. A native ad is ready once its success callback sets nativeLoaded.
 * An interstitial is ready when the SDK says so, and a banner is never reported ready. canShow
 * shows an interstitial that is ready. addToLayout places a loaded native ad into a container and
 * records an impression. onDestroy releases the banner and interstitial SDK objects.
 */
package com.bravovio.ad.vendors;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.smaato.soma.AdDownloaderInterface;
import com.smaato.soma.AdListenerInterface;
import com.smaato.soma.AdSettings;
import com.smaato.soma.BannerStateListener;
import com.smaato.soma.BannerView;
import com.smaato.soma.BaseView;
import com.smaato.soma.ReceivedBannerInterface;
import com.smaato.soma.bannerutilities.constant.BannerStatus;
import com.smaato.soma.interstitial.Interstitial;
import com.smaato.soma.interstitial.InterstitialAdListener;
import com.smaato.soma.nativead.NativeAd;
import com.bravovio.ad.AdBaseView;
import com.bravovio.ad.AdListener;
import com.bravovio.ad.AdLog;
import com.bravovio.ad.AdManager;
import com.bravovio.ad.AdVendor;
import com.bravovio.ad.smaato.R;

public class Smaato extends AdBaseView {

    private static final String TAG = AdLog.tagFor(Smaato.class);

    static {
        AdManager.registerVendor(
                AdManager.getVendorKey(72), new SmaatoFactory());
    }

    /**
     * Kept so that onDestroy can release the banner; it is set only after a banner load has been
     * started.
     */
    private BannerView bannerView;
    private Interstitial interstitial;
    private NativeAd nativeAd;
    /**
     * Reset to false before each native load and set to true only in the success branch of the
     * native listener; isReady reads it for type 5.
     */
    private boolean nativeLoaded = false;
    /**
     * Stores the requested type for isReady and canShow, while listener calls use the inherited
     * adType field.
     */
    private int adType2;
    /**
     * Read from the Bundle key "NATIVE_UI_TYPE_KEY"; only the value 1 builds the native views, and
     * any other value, including the default -1, leaves them null.
     */
    private int nativeUiType;
    private RelativeLayout nativeLayout;
    private TextView titleView;
    private TextView textView;
    private Button ctaButton;
    private ImageView iconView;
    private ImageView mainImageView;

    private static class SmaatoFactory extends AdVendor {

        @Override
        public AdBaseView createAdView(int adType, String cfg, Bundle newAdSettings, Activity activity, ViewGroup targetView,
                AdListener lis) {
            if (isSupportedType(adType)) {
                return new Smaato(adType, cfg, activity, lis, newAdSettings);
            }

            return null;
        }

        /**
         * Types 1, 5 and 3 are served; the factory returns null for any other type.
         */
        public boolean isSupportedType(int adType) {
            return adType == 1
                    || adType == 5
                    || adType == 3;
        }

    }

    /**
     * Wraps the banner and forces it to a fixed size, whatever space the parent offers.
     */
    private static class BannerContainer extends ViewGroup {
        private BannerView banner;
        /**
         * Both sizes are static, so they are computed once from the first container's display
         * metrics and shared by every later container. For example, at density 2.0 they become 640
         * by 100 pixels.
         */
        static int width;
        static int height;

        public BannerContainer(Context context, BannerView banner) {
            super(context);

            // Either size being zero triggers the computation, which happens only before the first
            // container has been built.
            if (width==0 || height==0) {
                width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 320.0f,
                        getResources().getDisplayMetrics());
                height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50.0f,
                        getResources().getDisplayMetrics());
            }

            this.banner = banner;
            addView(banner);

        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            // The banner is always placed at the top-left corner at the fixed size, and the bounds
            // the parent passes in are ignored.
            banner.layout(0, 0, width, height);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // EXACTLY specs make the banner measure at 320 by 50 dp, and the container reports
            // that same size to its parent.
            banner.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            setMeasuredDimension(width, height);
        }
    }

    @Override
    protected void addToLayout(FrameLayout container, Object payload) {
        // Only a native ad passes this check, because isReady returns false for a banner and an
        // interstitial cannot be laid out here. A native layout that was never inflated makes the
        // method return without changing the container.
        if (!isReady()) return;
        if (nativeLayout==null || textView==null || ctaButton==null || iconView==null
                || mainImageView==null)
            return;

        // The layout is detached from any earlier parent, because Android throws
        // IllegalStateException when a view that already has a parent is added to another parent.
        container.removeAllViews();
        if (nativeLayout!=null)
            if (nativeLayout.getParent()!=null)
                ((ViewGroup)nativeLayout.getParent()).removeView(nativeLayout);

        container.addView(nativeLayout);
        titleView.setVisibility(View.VISIBLE);
        textView.setVisibility(View.VISIBLE);
        ctaButton.setVisibility(View.VISIBLE);
        iconView.setVisibility(View.VISIBLE);
        mainImageView.setVisibility(View.VISIBLE);
        // The impression is recorded only after the views are attached and visible.
        nativeAd.registerImpression();
    }

    @Override
    protected Object getPayload() {
        return nativeAd;
    }

    @Override
    public boolean isReady() {
        // For a native ad, the object must exist and the success callback must have run, since the
        // object is created before loading starts.
        if (adType2 == 5) {
            return (nativeAd!=null && nativeLoaded);
        } else if (adType2 == 3) {
            return interstitial!=null && interstitial.isReadyToShow();
        }
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (bannerView!=null) {
            bannerView.destroy();
        }

        if (interstitial!=null) {
            interstitial.destroy();
        }
    }

    @Override
    public boolean canShow() {
        if (adType2 == 3) {
            // For an interstitial, canShow also shows it when it is ready and reports true; in
            // every other case the decision goes to the base class.
            if (isReady()) {
                interstitial.show();
                return true;
            }
        }
        return super.canShow();
    }

    // key format: adSpaceId,publisherId
    private Smaato(int adType, String key, Activity activity, AdListener lis, Bundle newAdSettings) {
        super(72, lis);
        AdLog.logDebug(TAG, "type = " + adType + " | key = " + key);
        adType2 = adType;

        String[] keys = key.split(",");
        if (keys.length<2)
            return;
        // Missing ids make the constructor return with no view built and no listener call. A
        // non-numeric id makes Integer.parseInt throw NumberFormatException out of the
        // constructor.
        int adSpace = Integer.parseInt(keys[0]);
        int pubId = Integer.parseInt(keys[1]);

        if (adType == 1) {
            BannerView bannerView = new BannerView(activity);
            bannerView.setGravity(Gravity.CENTER);
            bannerView.addAdListener(new AdListenerInterface() {
                @Override
                public void onReceiveAd(final AdDownloaderInterface adDownloaderInterface, final ReceivedBannerInterface receivedBannerInterface) {
                    AdLog.logDebug(TAG, receivedBannerInterface.getStatus());
                    // An ERROR status is reported as a failure with code 0, and any other status
                    // counts as a received ad.
                    if (receivedBannerInterface.getStatus() == BannerStatus.ERROR) {
                        AdLog.logDebug(TAG, "errorCode = " + receivedBannerInterface.getErrorCode() + " | message = " + receivedBannerInterface.getErrorMessage());
                        if (listener!=null) {
                            listener.onAdFailed(Smaato.this.adType, 0);
                        }
                    } else {
                        if (listener!=null) {
                            listener.onAdReceived(Smaato.this.adType);
                        }
                    }
                }
            });
            bannerView.setBannerStateListener(new BannerStateListener() {
                @Override
                public void onWillOpenLandingPage(BaseView baseView) {
                    if (listener != null) {
                        listener.onAdShown(Smaato.this.adType);
                    }
                }

                @Override
                public void onWillCloseLandingPage(BaseView baseView) {
                    if (listener != null) {
                        listener.onAdStateChanged(Smaato.this.adType, true);
                    }
                }
            });
            // After the first load, the SDK reloads the banner automatically at this frequency.
            bannerView.setAutoReloadFrequency(30);
            bannerView.setAutoReloadEnabled(true);
            AdSettings adSettings = bannerView.getAdSettings();
            // Without ad settings, the ids cannot be set, so failure is reported before any load
            // starts. The bannerView field and view stay unset.
            if (adSettings == null) {
                if (listener != null) {
                    listener.onAdFailed(this.adType, 0);
                }
                return;
            }
            adSettings.setAdspaceId(adSpace);
            adSettings.setPublisherId(pubId);
            bannerView.asyncLoadNewBanner();
            this.bannerView = bannerView;
            view = new BannerContainer(activity, bannerView);
        } else if (adType == 3) {
            interstitial = new Interstitial(activity);
            AdSettings adSettings = interstitial.getAdSettings();
            if (adSettings == null) {
                if (listener != null) {
                    listener.onAdFailed(this.adType, 0);
                }
                return;
            }
            adSettings.setPublisherId(pubId);
            adSettings.setAdspaceId(adSpace);
            interstitial.setInterstitialAdListener(new InterstitialAdListener() {
                // Opening the landing page is reported to the listener as a close. Showing the
                // interstitial is reported as shown, and its closing as a state change with the
                // value true.
                @Override
                public void onWillOpenLandingPage() {
                    AdLog.logDebug(TAG, "onWillOpenLandingPage: ");
                    if (listener != null) {
                        listener.onAdClosed(Smaato.this.adType);
                    }
                }

                @Override
                public void onFailedToLoadAd() {
                    AdLog.logDebug(TAG, "onFailedToLoadAd: ");
                    if (listener != null) {
                        listener.onAdFailed(Smaato.this.adType, 0);
                    }
                }

                @Override
                public void onReadyToShow() {
                    AdLog.logDebug(TAG, "onReadyToShow: ");
                    if (listener != null) {
                        listener.onAdReceived(Smaato.this.adType);
                    }
                }

                @Override
                public void onWillShow() {
                    AdLog.logDebug(TAG, "onWillShow: ");
                    if (listener != null) {
                        listener.onAdShown(Smaato.this.adType);
                    }
                }

                @Override
                public void onWillClose() {
                    AdLog.logDebug(TAG, "onWillClose: ");
                    if (listener != null) {
                        listener.onAdStateChanged(Smaato.this.adType, true);
                    }
                }
            });
            interstitial.asyncLoadNewBanner();
        } else if (adType == 5) {
            nativeUiType = newAdSettings.getInt("NATIVE_UI_TYPE_KEY", -1);
            // The flag is cleared before the object exists, so isReady stays false until the
            // success callback runs.
            nativeLoaded = false;
            nativeAd = new NativeAd(activity);
            AdSettings adSettings = nativeAd.getAdSettings();
            if (adSettings == null) {
                if (listener != null) {
                    listener.onAdFailed(this.adType, 0);
                }
                return;
            }
            adSettings.setAdspaceId(adSpace);
            adSettings.setPublisherId(pubId);

            nativeAd.setAdListener(new AdListenerInterface() {
                @Override
                public void onReceiveAd(final AdDownloaderInterface adDownloaderInterface, final ReceivedBannerInterface receivedBannerInterface) {
                    AdLog.logDebug(TAG, receivedBannerInterface.getStatus());
                    if (receivedBannerInterface.getStatus() == BannerStatus.ERROR) {
                        AdLog.logDebug(TAG, "errorCode = " + receivedBannerInterface.getErrorCode() + " | message = " + receivedBannerInterface.getErrorMessage());
                        if (listener!=null) {
                            listener.onAdFailed(Smaato.this.adType, 0);
                        }
                    } else {
                        // The flag is set before the listener is told, so a listener that checks
                        // isReady from onAdReceived sees true.
                        Smaato.this.nativeLoaded = true;

                        if (listener!=null) {
                            listener.onAdReceived(Smaato.this.adType);
                        }
                    }
                }
            });

            if (nativeUiType==1) {
                // The inflated views are bound to the native ad so that the SDK fills them with
                // the ad's content. addToLayout needs them to be non-null.
                View view = LayoutInflater.from(activity).inflate(R.layout.splashLayout, null);
                nativeLayout = (RelativeLayout)view.findViewById(R.id.splashIdSix);
                titleView = (TextView) view.findViewById(R.id.splashIdFive);
                textView = (TextView) view.findViewById(R.id.splashIdTwo);
                ctaButton = (Button) view.findViewById(R.id.splashIdFour);
                iconView = (ImageView) view.findViewById(R.id.splashIdThree);
                mainImageView = (ImageView) view.findViewById(R.id.splashIdOne);

                nativeAd.setClickToActionButton(ctaButton);
                nativeAd.setIconImageView(iconView);
                nativeAd.setMainImageView(mainImageView);
                nativeAd.setTextView(textView);
                nativeAd.setTitleView(titleView);
                nativeAd.setMainLayout(nativeLayout);
            }
            // The load starts whether or not the views were built, so a native ad with another UI
            // type can still load and report its result.
            nativeAd.asyncLoadNewBanner();
        } else {
            // Other types report failure at once with code 0 and build no SDK object.
            if (listener!=null) {
                listener.onAdFailed(this.adType, 0);
            }
        }
    }
}
