/*
 * Adapts the Mintegral rewarded-video SDK to the CustomRewardVideoAdapter contract.
 * loadRewardVideoAd checks the activity and server params, then stores the app id and key. It
 * works out a consent value, initializes the SDK and creates an MTGRewardVideoHandler whose
 * listener forwards SDK events to the stored CustomRewardVideoListener, and then starts the load.
 * isAdReady, show and clean act only on that handler, so before a load has created one they do
 * nothing or return false. The two private helpers repeat the consent and init steps and read the
 * appId, appKey, unitId and activity fields that a load call fills.
 */
package com.torvanix.network.mintegral;

import android.app.Activity;

import com.mintegral.msdk.MIntegralSDK;
import com.mintegral.msdk.out.MIntegralSDKFactory;
import com.mintegral.msdk.out.MTGRewardVideoHandler;
import com.mintegral.msdk.out.RewardVideoListener;
import com.torvanix.api.ErrorCode;
import com.torvanix.api.TorvaNixMediationSetting;
import com.torvanix.api.TorvaNixSDK;
import com.torvanix.rewardvideo.unitgroup.api.CustomRewardVideoAdapter;
import com.torvanix.rewardvideo.unitgroup.api.CustomRewardVideoListener;

import java.util.Map;

public class MintegralTorvaNixRewardedVideoAdapter extends CustomRewardVideoAdapter {
    private static String getTag(MintegralTorvaNixRewardedVideoAdapter adapter) {
        return adapter.tag;
    }
    /**
     * Null until a load call gets past every check; it is replaced by a new handler on each such
     * call, and startload, clean, isAdReady and show all test it for null.
     */
    MTGRewardVideoHandler rewardVideoHandler;
    /**
     * Assigned only when the passed setting's network type matches, and never reset, so it can
     * stay null or keep the value from an earlier load.
     */
    MintegralTorvaNixRewardedVideoSetting rewardVideoSetting;
    private Activity activity;
    private final String tag = MintegralTorvaNixRewardedVideoAdapter.class.getSimpleName();

    /**
     * A setting is only kept when its network type equals this value. The same value selects the
     * consent data read from TorvaNixSDK.b.
     */
    private int networkType = 6;
    /**
     * These three stay empty unless the server params hold all three keys; the private helpers use
     * whatever values are here at the time.
     */
    String appId = "";
    String appKey = "";
    String unitId = "";
    /**
     * Every forwarding callback checks this for null, so a load with a null listener still runs
     * but reports nothing.
     */
    CustomRewardVideoListener listener;

    @Override
    public void loadRewardVideoAd(final Activity launcher, Map<String, Object> serverParams, TorvaNixMediationSetting setting, CustomRewardVideoListener customRewardVideoListener) {
        // Stored before any check, so each early-return failure below can report through it.
        listener = customRewardVideoListener;
        if (launcher == null) {
            if (listener != null) {
                listener.a(this, ErrorCode.a("4001", "", "activity is null."));
            }
            return;
        }
        this.activity = launcher;
        // The network-type check guards the cast; a setting for another network is ignored rather
        // than cast.
        if (setting != null && setting.getNetworkType() == networkType) {
            rewardVideoSetting = (MintegralTorvaNixRewardedVideoSetting) setting;
        }
        if (serverParams == null) {
            if (listener != null) {
                listener.a(this, ErrorCode.a("4001", "", "This placement's params in server is null!"));
            }
            return;
        }

        // 1. Obtained the necessary parameters for innit service
        if (serverParams.containsKey("appid") && serverParams.containsKey("appkey") && serverParams.containsKey("unitid")) {
            appId = serverParams.get("appid").toString();
            appKey = serverParams.get("appkey").toString();
            unitId = serverParams.get("unitid").toString();

            //2. Save the app id and app key
            MintegralTorvaNixConst.saveAppId(launcher.getApplicationContext(), appId, appKey);

            //3. Obtain gdpr data
            Map<String, Object> reqDataMap = TorvaNixSDK.b(activity, networkType);
            MIntegralSDK sdk = MIntegralSDKFactory.getMIntegralSDK();
            // The configuration map is built from the id and key read just above and is handed to
            // init below.
            Map<String, String> newMap = sdk.getMTGConfigurationMap(appId, appKey);
            //Consent status 0 maps to 1, anything else to 0; a local setting overrides it
            int mintegralGdpr = TorvaNixSDK.a(activity) == 0 ? 1 : 0;
            //4. Set gdpr data
            if (reqDataMap != null && reqDataMap.containsKey("MintegralTorvaNixGdpr")) {
                // The map value replaces the computed default; for example, a consent status of 0
                // gives 1, but a map entry of 0 makes 0 the value sent.
                mintegralGdpr = (Integer) reqDataMap.get("MintegralTorvaNixGdpr");
            }
            // Set before init, so the SDK has the consent level when it starts.
            sdk.setUserPrivateInfoType(activity, "authority_all_info", mintegralGdpr);

            //5. Initialize the sdk
            sdk.init(newMap, activity);


            //6. Load the ad
            rewardVideoHandler = new MTGRewardVideoHandler(activity, unitId);
            rewardVideoHandler.setRewardVideoListener(new RewardVideoListener() {
                @Override
                public void onLoadSuccess(String p0) {

                }

                @Override
                public void onVideoLoadSuccess(String p0) {
                    if (listener != null) {
                        listener.a(MintegralTorvaNixRewardedVideoAdapter.this);
                    }
                }

                @Override
                public void onVideoLoadFail(String p0) {
                    if (listener != null) {
                        listener.a(MintegralTorvaNixRewardedVideoAdapter.this, ErrorCode.a("4001", "", p0));
                    }
                }

                @Override
                public void onAdShow() {
                    if (listener != null) {
                        listener.b(MintegralTorvaNixRewardedVideoAdapter.this);
                    }
                }

                @Override
                public void onAdClose(boolean p0, String p1, float p2) {
                    if (listener != null) {
                        if (p0) {
                            listener.c(MintegralTorvaNixRewardedVideoAdapter.this);
                        }
                        listener.a(MintegralTorvaNixRewardedVideoAdapter.this, p0);
                    }
                }

                @Override
                public void onShowFail(String p0) {
                    if (listener != null) {
                        listener.b(MintegralTorvaNixRewardedVideoAdapter.this, ErrorCode.a("4001", "", p0));
                    }
                }

                @Override
                public void onVideoAdClicked(String p0) {
                    if (listener != null) {
                        listener.d(MintegralTorvaNixRewardedVideoAdapter.this);
                    }
                }
            });
            // Loading starts only after the listener is attached, so the load result cannot arrive
            // before it is set.
            startload();
        } else {
            // Nothing is initialized on this path, and any handler from an earlier load is left in
            // place.
            if (listener != null) {
                listener.a(this, ErrorCode.a("4001", "", "appid, appkey or unitid is empty!"));
            }
        }

    }

    /**
     * Does nothing if no handler has been created yet.
     */
    public void startload() {
        if (rewardVideoHandler != null){
            rewardVideoHandler.load();
        }
    }

    @Override
    public void clean() {
        if (rewardVideoHandler != null) {
            rewardVideoHandler.clearVideoCache();
        }
    }

    @Override
    public boolean isAdReady() {
        if (rewardVideoHandler != null) {
            return rewardVideoHandler.isReady();
        }
        return false;
    }

    @Override
    public void show() {
        if (rewardVideoHandler != null) {
            rewardVideoHandler.show("1", m);
        }
    }

    /**
     * Repeats the consent, init and handler steps of a load without saving the id and key or
     * starting the load; callers must call startload afterwards.
     */
    private void initSdkAndCreateHandler() {
        //1. Obtain gdpr data
        Map<String, Object> reqDataMap = TorvaNixSDK.b(activity, networkType);
        MIntegralSDK sdk = MIntegralSDKFactory.getMIntegralSDK();
        Map<String, String> newMap = sdk.getMTGConfigurationMap(appId, appKey);
        //Consent status 0 maps to 1, anything else to 0; a local setting overrides it
        int mintegralGdpr = TorvaNixSDK.a(activity) == 0 ? 1 : 0;
        //2. Set gdpr data
        if (reqDataMap != null && reqDataMap.containsKey("MintegralTorvaNixGdpr")) {
            mintegralGdpr = (Integer) reqDataMap.get("MintegralTorvaNixGdpr");
        }
        sdk.setUserPrivateInfoType(activity, "authority_all_info", mintegralGdpr);

        //3. Initialize the sdk
        sdk.init(newMap, activity);


        //4. Create the ad handler
        rewardVideoHandler = new MTGRewardVideoHandler(activity, unitId);
        rewardVideoHandler.setRewardVideoListener(new RewardVideoListener() {
            @Override
            public void onLoadSuccess(String p0) {

            }

            @Override
            public void onVideoLoadSuccess(String p0) {
                if (listener != null) {
                    listener.a(MintegralTorvaNixRewardedVideoAdapter.this);
                }
            }

            @Override
            public void onVideoLoadFail(String p0) {
                if (listener != null) {
                    listener.a(MintegralTorvaNixRewardedVideoAdapter.this, ErrorCode.a("4001", "", p0));
                }
            }

            @Override
            public void onAdShow() {
                if (listener != null) {
                    listener.b(MintegralTorvaNixRewardedVideoAdapter.this);
                }
            }

            @Override
            public void onAdClose(boolean p0, String p1, float p2) {
                if (listener != null) {
                    if (p0) {
                        listener.c(MintegralTorvaNixRewardedVideoAdapter.this);
                    }
                    listener.a(MintegralTorvaNixRewardedVideoAdapter.this, p0);
                }
            }

            @Override
            public void onShowFail(String p0) {
                if (listener != null) {
                    listener.b(MintegralTorvaNixRewardedVideoAdapter.this, ErrorCode.a("4001", "", p0));
                }
            }

            @Override
            public void onVideoAdClicked(String p0) {
                if (listener != null) {
                    listener.d(MintegralTorvaNixRewardedVideoAdapter.this);
                }
            }
        });
    }

    /**
     * Only the consent and init steps; it creates no handler, so isAdReady and show are
     * unaffected.
     */
    private void initSdk() {
        //1. Obtain gdpr data
        Map<String, Object> reqDataMap = TorvaNixSDK.b(activity, networkType);
        MIntegralSDK sdk = MIntegralSDKFactory.getMIntegralSDK();
        Map<String, String> newMap = sdk.getMTGConfigurationMap(appId, appKey);
        //Consent status 0 maps to 1, anything else to 0; a local setting overrides it
        int mintegralGdpr = TorvaNixSDK.a(activity) == 0 ? 1 : 0;
        //2. Set gdpr data
        if (reqDataMap != null && reqDataMap.containsKey("MintegralTorvaNixGdpr")) {
            mintegralGdpr = (Integer) reqDataMap.get("MintegralTorvaNixGdpr");
        }
        sdk.setUserPrivateInfoType(activity, "authority_all_info", mintegralGdpr);

        //3. Initialize the sdk
        sdk.init(newMap, activity);
    }

    @Override
    public void onPause(Activity activity) {

    }

    @Override
    public void onResume(Activity activity) {

    }
}
