package com.bravovio.hamipass.model;

import androidx.annotation.Keep;

import json.JsonField;
import json.JsonModel;

/**
 * Parsed auth response. The result field is compared case-insensitively, so "SUCCESS" and
 * "success" both count.
 */
@Keep
@JsonModel
public class AuthResult
{
	public static final String RESULT_FAIL = "fail";
	public static final String RESULT_SUCCESS = "success";

	@JsonField(name = "result")
	public String result;
	@JsonField(name = "message")
	public String message;
	@JsonField(name = "userData")
	public UserData userData;

	/**
	 * False when result is null, because equalsIgnoreCase is called on the constant.
	 */
	public boolean isSuccess() {
		return RESULT_SUCCESS.equalsIgnoreCase(result);
	}

	/**
	 * Not the negation of isSuccess: a null or unknown result makes both methods return false.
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
	@JsonModel
	public static class UserData
	{
		@JsonField(name = "nop")
		public String nop;
		@JsonField(name = "subNo")
		public String subNo;
		@JsonField(name = "subType")
		public String subType;
		@JsonField(name = "transId")
		public String transId;
		@JsonField(name = "mac")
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
