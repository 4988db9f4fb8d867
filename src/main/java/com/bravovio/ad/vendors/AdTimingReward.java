/*
 * Loads and shows rewarded video through an ad SDK under vendor key 54. The constructor parses the
 * id string, registers lifecycle callbacks for its activity, and either initializes the SDK or, if
 * it is already initialized, reports a ready video at once. In both paths the static
 * rewardListener is handed to the SDK at most once, for type 3. That listener forwards SDK events
 * to the static adListener and keeps the reward in rewarded until the close event reports it.
 */
package com.bravovio.ad.vendors;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mitavio.sdk.InitCallback;
import com.mitavio.sdk.InitConfiguration;
import com.mitavio.sdk.OmAds;
import com.mitavio.sdk.utils.error.Error;
import com.mitavio.sdk.utils.model.Scene;
import com.mitavio.sdk.video.RewardedVideoAd;
import com.mitavio.sdk.video.RewardedVideoListener;

import java.util.Objects;

import com.bravovio.ad.AdBaseView;
import com.bravovio.ad.AdListener;
import com.bravovio.ad.AdLog;
import com.bravovio.ad.AdManager;
import com.bravovio.ad.AdVendor;

/**
 * Loads rewarded video (type 3) through the MitaVio SDK. It shares AdTiming.adInitialized,
 * so whichever class initializes first spares the other from calling OmAds.init again.
 */
public class AdTimingReward extends AdBaseView {

    public static final String logTag = AdLog.tagFor(AdTimingReward.class);

    /**
     * Third field of the id string, whereas in AdTiming it is the second.
     */
    public String placementId;

    /**
     * Reset by each constructor, set when the SDK grants the reward, and passed to
     * onAdStateChanged. The close therefore tells whether the reward was earned since the last
     * construction.
     */
    public static boolean rewarded;

    /**
     * Static fields that each constructor overwrites, so SDK events go to the listener of the most
     * recently constructed instance, always with type 54.
     */
    public static int adType;
    public static AdListener adListener;

    public Application application;

    /**
     * Instance field, unlike AdTiming's static one, so each instance's callbacks check its own
     * activity.
     */
    public int activityHash;

    /**
     * Set when rewardListener is handed to the SDK, from either the init success path or the
     * already-initialized path, so setAdListener is called only once.
     */
    public static boolean listenerRegistered = false;

    public int currentType;

    static {

        // Maps vendor key 54 to the factory when the class is first loaded.
        AdManager.registerVendor(AdManager.getVendorKey(54), new AdTimingRewardFactory());
    }

    /**
     * One static listener serves every instance, reading the static adListener and adType at the
     * time of each event.
     */
    private  static final class RewardedVideoListener2 implements RewardedVideoListener {

        public void onRewardedVideoAvailabilityChanged(boolean b) {
            // Only a change to available is reported; a change to unavailable sends nothing.
            if (b) {
                if (adListener != null) {
                    adListener.onAdReceived(adType);
                }
            }
        }

        public void onRewardedVideoAdShowed(Scene scene) {
            if (scene != null) {
                new StringBuilder("init onRewardedVideoAdShowed: scene: ").append(scene.toString()).append("mListener: ")
                        .append(adListener);
            }
            if (adListener != null) {
                adListener.onAdShown(adType);
            }
        }

        /**
         * A show failure is reported to adListener as a dismissal without the reward.
         */
        public void onRewardedVideoAdShowFailed(Scene scene, Error error) {
            // The state change goes out before the null checks, so it is sent even when scene or
            // error is null.
            if (adListener != null) {
                adListener.onAdStateChanged(adType, false);
            }
            if (scene == null || error == null) {
                return;
            }

            scene.toString();
            error.toString();
        }

        public void onRewardedVideoAdRewarded(Scene scene) {
            if (scene != null) {
                scene.toString();
            }
            rewarded = true;
        }

        public void onRewardedVideoAdClicked(Scene scene) {
            if (scene != null) {
                new StringBuilder("init onRewardedVideoAdClicked: scene: ").append(scene.toString()).append(" mListener: ")
                        .append(adListener);
            }

            // A click is reported as onAdClosed, as AdTiming does for splash and native clicks.
            if (adListener != null) {
                adListener.onAdClosed(adType);
            }
        }

        public void onRewardedVideoAdClosed(Scene scene) {
            if (scene != null) {
                new StringBuilder("init onRewardedVideoAdClosed: scene: ").append(scene.toString()).append("| mListener: ")
                        .append(adListener);
            }

            if (adListener != null) {
                // Example: a rewarded event followed by close gives onAdStateChanged(54, true),
                // and a close without a rewarded event gives onAdStateChanged(54, false).
                adListener.onAdStateChanged(adType, rewarded);
            }
        }

        public void onRewardedVideoAdStarted(Scene scene) {
            if (scene != null) {
                scene.toString();
            }
        }

        public void onRewardedVideoAdEnded(Scene scene) {
            if (scene != null) {
                scene.toString();
            }
        }
    }

    public static final RewardedVideoListener2 rewardListener = new RewardedVideoListener2();

    /**
     * A non-static inner class, so each instance gets its own callbacks object reading its own
     * activityHash, and release unregisters only that object.
     */
    private final class RewardActivityCallbacks implements Application.ActivityLifecycleCallbacks {

        @Override
        public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(@NonNull Activity activity) {
        }

        @Override
        public void onActivityResumed(@NonNull Activity activity) {
            if (activityHash == activity.hashCode()) {
                OmAds.onResume(activity);
            }
        }

        @Override
        public void onActivityPaused(@NonNull Activity activity) {
            if (activityHash == activity.hashCode()) {
                OmAds.onPause(activity);
            }
        }

        @Override
        public void onActivityStopped(@NonNull Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(@NonNull Activity activity) {
        }
    }

    public final RewardActivityCallbacks activityCallbacks = new RewardActivityCallbacks();

    /**
     * Needs at least three comma-separated fields, for example "k,a,p" giving appKey k and
     * placementId p; with fewer fields, reading args[2] throws ArrayIndexOutOfBoundsException.
     */
    public AdTimingReward(int type, String idString, Activity activity, AdListener l) {
        super(54, l);
        Objects.toString(l);

        currentType = type;
        // Reset before any SDK event can arrive for this instance, so a reward from an earlier
        // show is not reported on the next close.
        rewarded = false;
        adType = 54;
        adListener = l;
        String[] args = idString.split(",");
        final String appKey = args[0];
        String sAppId = args[1];
        placementId = args[2];

        activityHash = activity.hashCode();

        this.application = activity.getApplication();
        application.registerActivityLifecycleCallbacks(activityCallbacks);
        // Reads AdTiming's flag, so init runs only while neither class has initialized the SDK
        // successfully.
        if (!AdTiming.adInitialized) {
            InitConfiguration.Builder builder = new InitConfiguration.Builder();
            builder.appKey(appKey)
                    .preloadAdTypes(OmAds.AD_TYPE.REWARDED_VIDEO);
            OmAds.init(activity, builder.build(), new InitCallback(){

                @Override
                public void onError(Error error) {
                    if(null != error) {
                        error.toString();
                    }
                    if (listener != null) {
                        listener.onAdFailed(AdTimingReward.super.adType, 0);
                    }
                }

                @Override
                public void onSuccess() {
                    AdTiming.adInitialized = true;
                    // After init, readiness is not reported here; it arrives through
                    // onRewardedVideoAvailabilityChanged once the listener is attached.
                    if ((type == 3) && !listenerRegistered) {
                        listenerRegistered = true;
                        RewardedVideoAd.setAdListener(rewardListener);
                    }
                }
            });
        } else {
            // With the SDK already initialized, a video that is ready now is reported to this
            // instance's listener at once, without waiting for an availability event.
            if (isReady()) {
                Objects.toString(listener);
                if (listener != null) {
                    listener.onAdReceived(54);
                }
            }

            if ((type == 3) && !listenerRegistered) {
                listenerRegistered = true;
                RewardedVideoAd.setAdListener(rewardListener);
            }
        }
    }

    @Override
    public final boolean isReady() {
        // Only type 3 is ever ready, and readiness is asked of the SDK without a placement.
        if (currentType == 3) {
            return RewardedVideoAd.isReady();
        }

        return false;
    }

    @Override
    public final boolean canShow() {
        if (currentType != 3) return false;
        if (!isReady()) return false;

        // Playback uses the placement from the id string, although readiness above is checked
        // without one.
        RewardedVideoAd.showAd(placementId);
        return true;
    }

    @Override
    public final void release() {
        if (this.application != null) {
            application.unregisterActivityLifecycleCallbacks(activityCallbacks);
        }
        // Only the static listener is cleared, and only if it is still this instance's; the SDK
        // keeps rewardListener. Later SDK callbacks then find adListener null and are dropped.
        if (adListener == listener) {
            adListener = null;
        }
    }

    public static final class AdTimingRewardFactory extends AdVendor {

        @Override
        public final AdBaseView createAdView(int type, String code, Bundle extras, Activity activity, ViewGroup container, AdListener l) {
            // Only type 3 is built; for any other type the method returns null.
            boolean supported = type == 3;
            if (supported) {
                return new AdTimingReward(type, code, activity, l);
            }

            return null;
        }
    }
}
