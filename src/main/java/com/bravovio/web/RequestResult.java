/*
 * Base result of a service call mapped by fastjson2, with status, message and timestamp bound to
 * those JSON keys. serviceCode and params are plain fields.
 */
package com.bravovio.web;

import android.os.Bundle;

/**
 * Http请求返回类
 */
@com.alibaba.fastjson2.annotation.JSONType
public class RequestResult
{
    /** 服务代码 */
    public int serviceCode;
    
    /** 参数 */
    public Bundle params;
    
    /** 返回数据 <br>
     * Tip: "status":状态，"success"表示成功 */
    @com.alibaba.fastjson2.annotation.JSONField(name = "status")
    public String status;
    
    /** 返回数据 <br>
     * Tip: "message":错误时返回的原因 */
    @com.alibaba.fastjson2.annotation.JSONField(name = "message")
    public String message;
    
    @com.alibaba.fastjson2.annotation.JSONField(name = "timestamp")
    public long timestamp;

    /**
     * Http请求的返回状态标识
     * 
     * @return 请求成功标识
     */
    public boolean isSuccess()
    {
        // Only the exact lowercase "success" counts. A null status or any other case is false.
        return "success".equals(status);
    }

    @Override
    public String toString()
    {
        // The labels carry an "m" prefix that the field names do not have.
        return "RequestResult{" +
                "mServiceCode=" + serviceCode +
                ", mParams=" + params +
                ", mStatus='" + status + '\'' +
                ", mMessage='" + message + '\'' +
                ", mTimestamp=" + timestamp +
                '}';
    }
}
