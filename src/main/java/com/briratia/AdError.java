/*
 * Lists the kinds of ad failure, each pairing a numeric code with a message from AdConstants, and
 * maps a code back to its constant.
 */
package com.briratia;

import com.briratia.impl.AdConstants;

public enum AdError {

	NO_NETWORK(100001, AdConstants.MSG_NO_NETWORK),
	NO_OFFERS(100002, AdConstants.MSG_NO_OFFERS),
	NO_MATERIAL(100008, AdConstants.MSG_NO_MATERIAL),
	NO_APPKEY(100003, AdConstants.MSG_NO_APPKEY),
	ADDISPLAYSTYLE_REQUIRED(100004, AdConstants.MSG_ADDISPLAYSTYLE_REQUIRED),
	SERVER_ERROR(100006, AdConstants.MSG_SERVER_ERROR),
	ALL_ADS_COMSUMED(10007, AdConstants.MSG_ALL_ADS_CONSUMED),
	ILLEGAL_PLACEMENT_ID(100008, AdConstants.MSG_ILLEGAL_PLACEMENT_ID),
	REQUEST_FREQUENTLY(100009, AdConstants.MSG_REQUEST_FREQUENTLY),
	ALREADY_DISPLAYED(100010, AdConstants.MSG_ALREADY_DISPLAYED);
	private int errorCode;
	
	private String msg;

	AdError(int errorCode, String msg) {
		this.errorCode = errorCode;
		this.msg = msg;
	}

	/**
	 * Scans values() in declaration order and returns the first match, or null if none matches;
	 * two constants share 100008, so valueOf(100008) gives NO_MATERIAL.
	 */
	public static AdError valueOf(int errorCode) {
		for (AdError error : AdError.values()) {
			if (error.getErrorCode() == errorCode) {
				return error;
			}
		}
		return null;
	}

	public final String getMsg() {
		return msg;
	}

	public final int getErrorCode() {
		return errorCode;
	}
}
