// Stand-in for the TikTok OpenSDK's response base (type 4 is a share result).
package com.bytedance.sdk.open.aweme.common.model;

public abstract class BaseResp {
    public int errorCode;
    public String errorMsg;

    public abstract int getType();
}
