// Stand-in for the AppsFlyer attribution SDK: takes the app's calls; no attribution server can be
// reached, so a subscribed deep-link listener hears NOT_FOUND when tracking starts.
package com.appsflyer;

import android.content.Context;

import com.appsflyer.deeplink.DeepLinkListener;
import com.appsflyer.deeplink.DeepLinkResult;

import java.util.Map;

public class AppsFlyerLib {
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();
    private DeepLinkListener deepLinkListener;

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    public void setDebugLog(boolean debug) {
    }

    public AppsFlyerLib init(String devKey, Object conversionListener, Context context) {
        return this;
    }

    public void setCustomerUserId(String userId) {
    }

    public void subscribeForDeepLink(DeepLinkListener listener) {
        deepLinkListener = listener;
    }

    public void start(Context context) {
        if (deepLinkListener != null) {
            deepLinkListener.onDeepLinking(new DeepLinkResult(null));
        }
    }

    public void startTracking(Context context) {
        start(context);
    }

    public void logEvent(Context context, String eventName, Map<String, Object> values) {
    }
}
