/*
 * Provider account data, with the JSON conversion that ThirdPartyBase uses to persist it.
 */
package com.bravovio.thirdparty;

import android.text.TextUtils;

import com.bravovio.util.JsonBuilder;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {
	public String token;
	public String uid;
	public String name;
	public String profileUrl;
	/**
	 * Defaults to -1, but fromJson yields 0, not -1, when expire_at is missing.
	 */
	public long expireAt = -1;
	
	public String gender;
	public String birthday;
	/**
	 * 该字段可能为空
	 */
	public String email;
	
	/**
	 * Returns null for null, empty or malformed JSON. Missing string keys become empty strings
	 * through optString rather than null.
	 */
	static UserInfo fromJson(String json) {
		if (!TextUtils.isEmpty(json)) {
			try {
				JSONObject jp = new JSONObject(json);
				
				UserInfo ui = new UserInfo();
				ui.token = jp.optString("token");
				ui.uid = jp.optString("uid");
				ui.name = jp.optString("name");
				ui.profileUrl = jp.optString("profile_url");
				ui.expireAt = jp.optLong("expire_at");
				ui.gender = jp.optString("gender");
				ui.birthday = jp.optString("birthday");
				ui.email = jp.optString("email");
				
				return ui;
			}
			catch (JSONException e) {
			}
		}
		
		return null;
	}
	
	/**
	 * Writes all eight fields under the snake_case keys that fromJson reads back; null input gives
	 * null.
	 */
	static String toJson(UserInfo ui) {
		if (ui == null) {
			return null;
		}
		
		JsonBuilder jb = JsonBuilder.create();
		jb.put("token", ui.token)
		.put("uid", ui.uid)
		.put("name", ui.name)
		.put("profile_url", ui.profileUrl)
		.put("expire_at", ui.expireAt)
		.put("gender", ui.gender)
		.put("birthday", ui.birthday)
		.put("email", ui.email);
		
		return jb.toJsonString();
	}
}
