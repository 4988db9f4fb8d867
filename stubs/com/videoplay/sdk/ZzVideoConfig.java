// Stand-in for the Batmobi video SDK's configuration (see ZzVideoAdsManager).
package com.videoplay.sdk;

public class ZzVideoConfig {
    private final String appId;

    public ZzVideoConfig(String appId) {
        this.appId = appId;
    }

    public String getAppId() {
        return appId;
    }
}
