/*
 * Holds an error code with an optional extras Bundle. The one-argument constructor leaves extras
 * null.
 */
package com.bravovio.web;

import android.os.Bundle;

@com.alibaba.fastjson2.annotation.JSONType
public class ServiceError
{
    public int code;
    public Bundle extras;
    
    public ServiceError(int code, Bundle extras)
    {
        super();
        this.code = code;
        this.extras = extras;
    }
    
    public ServiceError(int code)
    {
        super();
        this.code = code;
    }
}
