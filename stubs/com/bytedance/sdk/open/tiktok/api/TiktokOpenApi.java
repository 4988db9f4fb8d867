// Stand-in for the TikTok OpenSDK's API: no TikTok app is installed here, so nothing can be shared
// to it. A result intent handed to the entry activity answers as a user who cancelled (error code
// -2) unless it carries an "error_code" extra.
package com.bytedance.sdk.open.tiktok.api;

import android.content.Intent;

import com.bytedance.sdk.open.aweme.common.handler.IApiEventHandler;
import com.bytedance.sdk.open.aweme.share.Share;

public class TiktokOpenApi {
    public boolean isAppInstalled() {
        return false;
    }

    public boolean isAppSupportShare() {
        return false;
    }

    public boolean share(Share.Request request) {
        return false;
    }

    public boolean handleIntent(Intent intent, IApiEventHandler handler) {
        if (intent == null) {
            handler.onErrorIntent(null);
            return false;
        }
        Share.Response response = new Share.Response();
        response.errorCode = intent.getIntExtra("error_code", -2);
        response.errorMsg = intent.getStringExtra("error_msg");
        handler.onResp(response);
        return true;
    }
}
