/*
 * Plays an ad through the Google IMA SDK as vendor 38, for ad type 3 only. The constructor creates
 * an AdsLoader, listens for its errors and for the loaded AdsManager, makes an empty
 * RelativeLayout the displayed view, sends the ad request and arms a five-second failure timer.
 * When the manager arrives it registers this object for events and errors and is initialized. The
 * LOADED event then starts playback, reports the ad as shown and cancels the timer, while an error
 * cancels the timer and reports failure. ALL_ADS_COMPLETED destroys the manager and reports a
 * finished state, and contentPaused lets onResume and onStart resume an interrupted ad.
 */
package com.bravovio.ad.vendors;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import annotations.VendorEntry;

import com.google.ads.interactivemedia.v3.api.AdDisplayContainer;
import com.google.ads.interactivemedia.v3.api.AdErrorEvent;
import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.ads.interactivemedia.v3.api.AdsLoader;
import com.google.ads.interactivemedia.v3.api.AdsManager;
import com.google.ads.interactivemedia.v3.api.AdsManagerLoadedEvent;
import com.google.ads.interactivemedia.v3.api.AdsRequest;
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory;
import com.google.ads.interactivemedia.v3.api.player.ContentProgressProvider;
import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate;
import com.bravovio.ad.AdBaseView;
import com.bravovio.ad.AdListener;
import com.bravovio.ad.AdLog;
import com.bravovio.ad.AdManager;
import com.bravovio.ad.AdVendor;
import com.bravovio.ad.TrackingUtils;

@VendorEntry
public class AdImaPre extends AdBaseView implements AdErrorEvent.AdErrorListener, AdEvent.AdEventListener
{
    private Activity activity;
    private ImaSdkFactory sdkFactory;
    private AdsLoader adsLoader;
    /**
     * Null until onAdsManagerLoaded runs and again after ALL_ADS_COMPLETED, which is why onResume
     * and onStart check it.
     */
    private AdsManager adsManager;
    /**
     * Set by CONTENT_PAUSE_REQUESTED and cleared by CONTENT_RESUME_REQUESTED; resume calls reach
     * adsManager only while it is true.
     */
    private boolean contentPaused;
    private ViewGroup container;
    private String extraPosition;
    private final String vastVendor;

    /**
     * Bound to the main looper, so the timeout task runs on the UI thread whichever thread
     * constructs this object.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    // reports a failure when no ad has loaded in time
    private Runnable timeoutTask = new Runnable()
    {
        @Override
        public void run()
        {
            if (listener != null)
            {
                listener.onAdFailed(adType, 0);
            }
        }
    };

    static
    {
        AdManager.registerVendor(AdManager.getVendorKey(38), new ImaFactory());
    }

    private AdImaPre(int adType, String key, Activity activity, AdListener listener, Bundle options)
    {
        super(38, listener);
        AdLog.logDebug(TAG, "AdImaPre: key = " + key);
        this.activity = activity;
        vastVendor = getBundleString(options, "vast_vendor");
        extraPosition = getBundleString(options, "extra_position");
        // Bundle.getInt yields 0 when video_duration is absent, which takes the one-hour branch
        // below.
        int duration = options.getInt("video_duration");
        // Duration is read as minutes and converted to milliseconds: 5 gives 300000, while 0 or -1
        // fall back to 3600000, one hour.
        int preloadTimeout = (duration == 0 || duration == -1) ? 3600 * 1000 : duration * 60 * 1000;


        sdkFactory = ImaSdkFactory.getInstance();

        adsLoader = sdkFactory.createAdsLoader(activity);
        adsLoader.addAdErrorListener(this);
        adsLoader.addAdsLoadedListener(new AdsLoader.AdsLoadedListener()
        {
            @Override
            public void onAdsManagerLoaded(AdsManagerLoadedEvent event)
            {
                AdLog.logDebug(TAG, "onAdsManagerLoaded: ");
                // The manager is kept in a field because onAdEvent, onResume and onStart use it
                // later; after init, its LOADED event is what starts playback in onAdEvent.
                adsManager = event.getAdsManager();
                adsManager.addAdErrorListener(AdImaPre.this);
                adsManager.addAdEventListener(AdImaPre.this);
                adsManager.init();
            }
        });

        // The layout serves both as the IMA ad container set in requestAds and as the inherited
        // view, so showing view displays the ad inside it.
        container = new RelativeLayout(activity);
        view = container;
        requestAds(key, preloadTimeout);
        // This 5-second timeout is separate from the content duration. The LOADED event or an ad
        // error cancels it.
        handler.postDelayed(timeoutTask, 5000);
    }

    private void requestAds(String tagUrl, final int durationMillis)
    {
        AdDisplayContainer adDisplayContainer = sdkFactory.createAdDisplayContainer();
        adDisplayContainer.setAdContainer(container);

        AdsRequest request = sdkFactory.createAdsRequest();
        request.setAdTagUrl(tagUrl);
        request.setAdDisplayContainer(adDisplayContainer);
        request.setContentProgressProvider(new ContentProgressProvider()
        {
            @Override
            public VideoProgressUpdate getContentProgress()
            {
                // Content progress is always reported as position 0 of durationMillis, so the
                // content never advances from its start.
                return new VideoProgressUpdate(0, durationMillis);
            }
        });

        adsLoader.requestAds(request);
        TrackingUtils.trackRequest(activity, vastVendor, extraPosition);
    }

    private static class ImaFactory extends AdVendor
    {
        @Override
        public AdBaseView createAdView(int type, String key, Bundle options, Activity activity, ViewGroup container, AdListener listener)
        {
            if (!isSupported(type))
                return null;

            return new AdImaPre(type, key, activity, listener, options);
        }

        public boolean isSupported(int adType)
        {
            return adType == 3;
        }
    }

    private static final String TAG = AdLog.tagFor(AdImaPre.class);

    @Override
    public void onAdError(AdErrorEvent adErrorEvent)
    {
        AdLog.logDebug(TAG, "onAdError: " + adErrorEvent.getError().getMessage());
        // Cancelling here keeps the timer from sending a second onAdFailed after this one.
        handler.removeCallbacks(timeoutTask);
        if (listener != null)
        {
            listener.onAdFailed(adType, 0);
        }
    }

    @Override
    public void onAdEvent(AdEvent event)
    {
        AdLog.logDebug(TAG, "onAdEvent: " + event.getType().toString());
        switch (event.getType())
        {
            case LOADED:
                {
                    // LOADED starts the ad at once, so the ad is reported shown as soon as it
                    // loads rather than when a caller asks.
                    adsManager.start();
                    if (listener != null)
                    {
                        listener.onAdShown(adType);
                    }
                    TrackingUtils.trackShow(activity, vastVendor, null, extraPosition);
                    handler.removeCallbacks(timeoutTask);
                }
                break;

            case SKIPPED:
                {
                    TrackingUtils.trackSkipped(activity, vastVendor, null, -1, extraPosition);
                }
                break;

            case CLICKED:
                {
                    TrackingUtils.trackClosed(activity, vastVendor, null, -1, extraPosition);
                }
                break;

            case CONTENT_PAUSE_REQUESTED:
                {
                    contentPaused = true;
                }
                break;

            case CONTENT_RESUME_REQUESTED:
                {
                    contentPaused = false;
                }
                break;

            case ALL_ADS_COMPLETED:
                {
                    // Destroying and nulling the manager turns later onResume and onStart calls
                    // into no-ops.
                    if (adsManager != null)
                    {
                        adsManager.destroy();
                        adsManager = null;
                    }
                    if (listener != null)
                    {
                        // true reports the ad finished; closing is tracked only when a listener
                        // exists.
                        listener.onAdStateChanged(adType, true);
                        TrackingUtils.trackClosed(activity, vastVendor, null, -1, extraPosition);
                    }
                }
            // ALL_ADS_COMPLETED falls through to here, which only breaks.
            default:
                break;
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        if (adsManager != null)
        {
            // The manager is resumed only while the last content request from IMA was a pause.
            if (contentPaused)
            {
                adsManager.resume();
            }
        }
    }

    @Override
    public void onStart()
    {
        super.onStart();
        if (adsManager != null)
        {
            if (contentPaused)
            {
                adsManager.resume();
            }
        }
    }
}
