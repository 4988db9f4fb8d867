// Stand-in for the TikTok OpenSDK's factory: init takes any client key; the API it creates finds no
// TikTok app on this machine.
package com.bytedance.sdk.open.tiktok;

import android.content.Context;

import com.bytedance.sdk.open.tiktok.api.TiktokOpenApi;

public class TikTokOpenApiFactory {
    private static TikTokOpenConfig config;

    public static boolean init(TikTokOpenConfig openConfig) {
        config = openConfig;
        return openConfig != null && openConfig.clientKey != null && !openConfig.clientKey.isEmpty();
    }

    public static TiktokOpenApi create(Context context) {
        if (config == null) {
            throw new IllegalStateException("TikTokOpenApiFactory.init was not called");
        }
        return new TiktokOpenApi();
    }
}
