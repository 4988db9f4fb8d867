/*
 * Holds the error code of a failed request and an optional Bundle of extra details, marked for
 * fastjson mapping.
 */
package com.bravovio.web;

import android.os.Bundle;

import com.alibaba.fastjson.annotation.JSONType;

/**
 * 请求的错误信息
 */
@JSONType
public class RequestError {

    public int errorCode;
    public Bundle extras;

    public RequestError(int errorCode, Bundle extras) {
        this.errorCode = errorCode;
        this.extras = extras;
    }

    /**
     * This constructor leaves extras null, so readers must handle a missing Bundle.
     */
    public RequestError(int errorCode) {
        this.errorCode = errorCode;
    }

}
