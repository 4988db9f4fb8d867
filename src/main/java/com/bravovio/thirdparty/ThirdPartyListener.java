/*
 * Asynchronous result sink; provider is the index ThirdPartyManager assigned when it created the
 * provider.
 */
package com.bravovio.thirdparty;

public interface ThirdPartyListener {
	void onSuccess(int provider, Object result);
	void onError(int provider, int code, String descript);
}
