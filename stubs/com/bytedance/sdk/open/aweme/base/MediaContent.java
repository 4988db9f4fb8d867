// Stand-in for the TikTok OpenSDK's shared media.
package com.bytedance.sdk.open.aweme.base;

public class MediaContent {
    public Object mMediaObject;
}
