/*
 * An abstract callback base in which every method has a body: those that return a value give a
 * fixed default (an empty string, 0 or false), and the others do nothing, so a subclass overrides
 * only the calls it handles.
 */
package com.bravovio.webview;

import android.webkit.SslErrorHandler;

/**
 * The host page's side of QxWebView: the page's `kankan` bridge calls and the load events reach it
 * here. A host overrides what it handles; the rest do nothing.
 */
public abstract class QxWebClient {

	public String getToken() {
		return "";
	}

	public String getUserName() {
		return "";
	}

	public void requestLogin(int requestCode) {
	}

	public void hideTitle() {
	}

	public void showTitle() {
	}

	public void requestProductsInfo(int callbackId, String[] ids) {
	}

	public void setCollection(int status, int isOrdered, String productName, String productUrl, String cover,
			int newItems) {
	}

	public void setHistory(int historyId, int mode, String name, String url, String cover, String release,
			int progress) {
	}

	public void jumpToAppStore(int callbackId) {
	}

	public void showRightNavBtn(String icon, String action) {
	}

	public void startStatisticsDuration(String name, String detail) {
	}

	public int getTodayUseTime() {
		return 0;
	}

	public void setUnlocked(boolean unlocked) {
	}

	public void onWindowClosed() {
	}

	public void weixinPay(String appId, String partnerId, String prepayId, String packageValue, String nonceStr,
			String timestamp, String sign) {
	}

	public void popupKeyboard(String type, String value, boolean showTopBar) {
	}

	public void shareToFacebook(String title, String desc, String link, String imgUrl) {
	}

	public void onCompleted(int status, String message) {
	}

	public void onPageStart() {
	}

	public void onProgress(int progress) {
	}

	public void onLoadError() {
	}

	/**
	 * The base leaves the handler untouched and returns false; an override receives the handler
	 * itself, so it can act on the SSL error before answering.
	 */
	public boolean handleSslError(SslErrorHandler handler) {
		return false;
	}

	public void onPageLoaded() {
	}

	public void onTitleReceived(String title) {
	}

	/**
	 * The base ignores the title and returns false.
	 */
	public boolean interceptClose(String title) {
		return false;
	}
}
