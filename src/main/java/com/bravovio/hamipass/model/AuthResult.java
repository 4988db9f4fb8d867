/*
 * Carries an authentication response that fastjson2 fills by the named JSON keys, plus a nested
 * record of user fields. The two checks compare the result string against fixed words without
 * regard to case.
 */
package com.bravovio.hamipass.model;

import androidx.annotation.Keep;

import com.alibaba.fastjson2.annotation.JSONField;
import com.alibaba.fastjson2.annotation.JSONType;

@Keep
@JSONType
public class AuthResult
{
	public static final String RESULT_FAIL = "fail";
	public static final String RESULT_SUCCESS = "success";

	@JSONField(name = "result")
	public String result;
	@JSONField(name = "message")
	public String message;
	@JSONField(name = "userData")
	public UserData userData;

	/**
	 * The constant is the receiver, so a null result returns false instead of throwing, and
	 * "SUCCESS" also matches.
	 */
	public boolean isSuccess() {
		return RESULT_SUCCESS.equalsIgnoreCase(result);
	}

	/**
	 * This is not the negation of isSuccess: a null result or any other word makes both checks
	 * return false.
	 */
	public boolean isFailed() {
		return RESULT_FAIL.equalsIgnoreCase(result);
	}

	@Override
	public String toString() {
		return "AuthResult{" +
				"result='" + result + '\'' +
				", message='" + message + '\'' +
				", userData=" + userData +
				'}';
	}

	@Keep
	@JSONType
	public static class UserData
	{
		@JSONField(name = "nop")
		public String nop;
		@JSONField(name = "subNo")
		public String subNo;
		@JSONField(name = "subType")
		public String subType;
		@JSONField(name = "transId")
		public String transId;
		@JSONField(name = "mac")
		public String mac;

		@Override
		public String toString() {
			return "UserData{" +
					"nop='" + nop + '\'' +
					", subNo='" + subNo + '\'' +
					", subType='" + subType + '\'' +
					", transId='" + transId + '\'' +
					", mac='" + mac + '\'' +
					'}';
		}
	}
}
