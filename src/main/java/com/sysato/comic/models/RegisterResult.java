/*
 * Reads a register reply shaped like LoginResult: status, message and access_token at the top
 * level, and a "data" object bound to RegisterUserData.
 */
package com.sysato.comic.models;

import com.alibaba.fastjson.annotation.JSONField;
import com.alibaba.fastjson.annotation.JSONType;

@JSONType
public class RegisterResult {

    @JSONField(name = "status")
    public String status;

    @JSONField(name = "message")
    public String message;

    @JSONField(name = "data")
    public RegisterUserData userData;

    @JSONField(name = "access_token")
    public String accessToken;

    /**
     * Declares no fields, so none of the keys inside "data" are kept.
     */
    @JSONType
    public static class RegisterUserData {
    }
}
