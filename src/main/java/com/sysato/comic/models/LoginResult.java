/*
 * Reads a login reply: status, message and access_token at the top level, and a "data" object
 * bound to LoginUserData.
 */
package com.sysato.comic.models;

import com.alibaba.fastjson.annotation.JSONField;
import com.alibaba.fastjson.annotation.JSONType;

@JSONType
public class LoginResult {

    @JSONField(name = "status")
    public String status;

    @JSONField(name = "message")
    public String message;

    @JSONField(name = "data")
    public LoginUserData userData;

    /**
     * Read from the top level of the reply, not from inside data.
     */
    @JSONField(name = "access_token")
    public String accessToken;

    /**
     * Declares no fields, so none of the keys inside "data" are kept.
     */
    @JSONType
    public static class LoginUserData {
    }
}
