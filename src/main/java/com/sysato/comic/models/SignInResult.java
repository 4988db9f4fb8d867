package com.sysato.comic.models;

import com.alibaba.fastjson.annotation.JSONType;

/**
 * 用户签到
 *
 */
@JSONType
public class SignInResult {
}
