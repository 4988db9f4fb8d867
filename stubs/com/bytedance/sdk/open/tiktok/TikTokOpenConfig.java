// Stand-in for the TikTok OpenSDK's config (the app's client key).
package com.bytedance.sdk.open.tiktok;

public class TikTokOpenConfig {
    public final String clientKey;

    public TikTokOpenConfig(String clientKey) {
        this.clientKey = clientKey;
    }
}
