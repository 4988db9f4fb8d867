/*
 * Offers a Pollfish survey as an ad of vendor 63, built by a factory that AdManager receives when
 * the class loads and that accepts only ad type 3. The constructor builds Pollfish parameters from
 * the key, wires each survey callback to the AdListener, initializes the SDK and hides it at once.
 * A received survey sets received, which isReady reports and which canShow needs before calling
 * PollFish.show. The completed flag decides what a close means: a close after completion reports
 * nothing more, while any other close reports an unfinished state.
 */
package com.bravovio.ad.vendors;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;

import com.pollfish.classes.SurveyInfo;
import com.pollfish.interfaces.PollfishClosedListener;
import com.pollfish.interfaces.PollfishCompletedSurveyListener;
import com.pollfish.interfaces.PollfishOpenedListener;
import com.pollfish.interfaces.PollfishReceivedSurveyListener;
import com.pollfish.interfaces.PollfishSurveyNotAvailableListener;
import com.pollfish.interfaces.PollfishUserNotEligibleListener;
import com.pollfish.interfaces.PollfishUserRejectedSurveyListener;
import com.pollfish.main.PollFish;
import com.bravovio.ad.AdBaseView;
import com.bravovio.ad.AdListener;
import com.bravovio.ad.AdLog;
import com.bravovio.ad.AdManager;
import com.bravovio.ad.AdVendor;

public class AdPollFish extends AdBaseView
{
    private static class PollFishFactory extends AdVendor
    {
        @Override
        public AdBaseView createAdView(int type, String key, Bundle options, Activity activity, ViewGroup container, AdListener listener)
        {
            return isSupported(type) ? new AdPollFish(type, key, activity, listener) : null;
        }

        public boolean isSupported(int adType)
        {
            return adType == 3;
        }
    }

    static
    {
        AdManager.registerVendor(AdManager.getVendorKey(63), new PollFishFactory());
    }

    private static final String TAG = AdLog.tagFor(AdPollFish.class);

    /**
     * Set to true by the received-survey callback and never reset, so isReady stays true for this
     * instance afterwards.
     */
    private boolean received;
    /**
     * Set by the completed-survey callback, so a closed callback after it does not also report a
     * false state.
     */
    private boolean completed;

    private boolean canInit()
    {
        return true;
    }

    @Override
    public boolean isReady()
    {
        return received;
    }

    /**
     * Showing happens here: with a received survey it calls PollFish.show and returns true,
     * otherwise it returns false and shows nothing.
     */
    @Override
    public boolean canShow()
    {
        AdLog.logDebug(TAG, "show: mIsReceived = " + received);
        if (isReady())
        {
            PollFish.show();
            return true;
        }
        return false;
    }

    private AdPollFish(int adType, String key, Activity activity, AdListener listener)
    {
        // The adType parameter shadows the field, so this.adType here reads the inherited field
        // rather than the parameter.
        super(63, listener);
        AdLog.logDebug(TAG, "AdPollFish: key = " + key);

        if (!canInit())
        {
            if (this.listener != null)
            {
                this.listener.onAdFailed(this.adType, 0);
            }
            return;
        }

        // The key goes unchanged to ParamsBuilder, and each listener below reports through
        // AdPollFish.this.listener after a null check.
        PollFish.ParamsBuilder builder = new PollFish.ParamsBuilder(key)
                .customMode(true)
                .pollfishUserNotEligibleListener(new PollfishUserNotEligibleListener()
                {
                    @Override
                    public void onUserNotEligible()
                    {
                        AdLog.logDebug(TAG, "onUserNotEligible: ");
                        if (AdPollFish.this.listener != null)
                        {
                            // An ineligible user is reported as an unfinished state change, not as
                            // a failure.
                            AdPollFish.this.listener.onAdStateChanged(AdPollFish.this.adType, false);
                        }
                    }
                })
                .pollfishSurveyNotAvailableListener(new PollfishSurveyNotAvailableListener()
                {
                    @Override
                    public void onPollfishSurveyNotAvailable()
                    {
                        AdLog.logDebug(TAG, "onPollfishSurveyNotAvailable: ");
                        if (AdPollFish.this.listener != null)
                        {
                            // An unavailable survey is reported as a load failure with code 0.
                            AdPollFish.this.listener.onAdFailed(AdPollFish.this.adType, 0);
                        }
                    }
                })
                .pollfishReceivedSurveyListener(new PollfishReceivedSurveyListener()
                {
                    @Override
                    public void onPollfishSurveyReceived(SurveyInfo surveyInfo)
                    {
                        AdLog.logDebug(TAG, "onPollfishSurveyReceived: " + surveyInfo.toString());
                        // received is set before onAdReceived, so a listener that calls canShow
                        // from that callback finds the ad ready.
                        received = true;
                        if (AdPollFish.this.listener != null)
                        {
                            AdPollFish.this.listener.onAdReceived(AdPollFish.this.adType);
                        }
                    }
                })
                .pollfishUserRejectedSurveyListener(new PollfishUserRejectedSurveyListener()
                {
                    @Override
                    public void onUserRejectedSurvey()
                    {
                        // Rejection and opening are only logged; neither makes a listener call.
                        AdLog.logDebug(TAG, "onUserRejectedSurvey: ");
                    }
                })
                .pollfishOpenedListener(new PollfishOpenedListener()
                {
                    @Override
                    public void onPollfishOpened()
                    {
                        AdLog.logDebug(TAG, "onPollfishOpened: ");
                    }
                })
                .pollfishClosedListener(new PollfishClosedListener()
                {
                    @Override
                    public void onPollfishClosed()
                    {
                        AdLog.logDebug(TAG, "onPollfishClosed: ");
                        // A close without a completed survey reports false, the same as the
                        // not-eligible path.
                        if (!completed && AdPollFish.this.listener != null)
                        {
                            AdPollFish.this.listener.onAdStateChanged(AdPollFish.this.adType, false);
                        }
                    }
                })
                .pollfishCompletedSurveyListener(new PollfishCompletedSurveyListener()
                {
                    @Override
                    public void onPollfishSurveyCompleted(SurveyInfo surveyInfo)
                    {
                        // Completion is the only path here that reports a finished state with
                        // true.
                        completed = true;
                        AdLog.logDebug(TAG, "onPollfishSurveyCompleted: " + surveyInfo.toString());
                        if (AdPollFish.this.listener != null)
                        {
                            AdPollFish.this.listener.onAdStateChanged(AdPollFish.this.adType, true);
                        }
                    }
                });
        // Hiding right after initWith keeps the survey out of sight until canShow calls
        // PollFish.show.
        PollFish.initWith(activity, builder.build());
        PollFish.hide();
    }
}
