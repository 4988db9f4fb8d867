/*
 * Base class for each vendor provider. The default login, share and friend-list calls report an
 * unsupported error, and subclasses override the ones they handle. The class also persists one
 * UserInfo per provider as JSON in a shared preferences file, keyed by the runtime class name.
 * Deprecated helpers read and write raw keys in that same file.
 */
package com.bravovio.thirdparty;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public abstract class ThirdPartyBase {
	private static final String PREF_NAME = "third_party_preferences";
	/**
	 * Index that ThirdPartyManager assigned to this provider; it is passed back as the provider
	 * argument of every listener call.
	 */
	protected final int mType;
	
	protected ThirdPartyBase(int type) {
		mType = type;
	}
	
	protected abstract String getName(Context context);
	protected abstract int getIcon(Context context);
	
	protected boolean isLogin() {
		return false;
	}
	
	protected void logout(Context context) {
		
	}
	
	/**
	 * The default reports code 0 with "not support"; with a null listener the call does nothing.
	 */
	protected void login(Activity activity, ThirdPartyListener listener) {
		if (listener != null) {
			listener.onError(mType, 0, "not support");
		}
	}
	
	protected void share(Activity activity, ShareContent sharedContent, ThirdPartyListener listener) {
		if (listener != null) {
			listener.onError(mType, 0, "not support");
		}
	}
	
	protected void getFriendsList(Activity act, ThirdPartyListener listener) {
		if (listener != null) {
			listener.onError(mType, 0, "not support");
		}
		
	}
	
	protected void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		
	}
	
	/**
	 * Keyed by getClass().getName(), so each concrete subclass reads only its own entry. Returns
	 * null when nothing is stored or the JSON fails to parse.
	 */
	protected final UserInfo load(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, 32768);
		String json = prefs.getString(this.getClass().getName(), null);
		return UserInfo.fromJson(json);
	}
	
	/**
	 * A null ui yields null JSON, so nothing is written and any existing entry is kept; apply()
	 * commits asynchronously.
	 */
	protected final void save(Context context, UserInfo ui) {
		String json = UserInfo.toJson(ui);
		if (json != null) {
			SharedPreferences.Editor editor = context.getSharedPreferences(PREF_NAME, 32768).edit();
			editor.putString(this.getClass().getName(), json);
			editor.apply();
		}
	}
	
	protected final void clear(Context context) {
		SharedPreferences.Editor editor = context.getSharedPreferences(PREF_NAME, 32768).edit();
		editor.remove(this.getClass().getName());
		editor.apply();
	}
	
	/**
	 * Writes a raw key into the same file as the per-class JSON entries, so a name equal to a
	 * subclass's class name would overwrite that entry.
	 */
	@Deprecated
	protected final void save(Context context, String name, String value) {
		SharedPreferences.Editor editor = context.getSharedPreferences(PREF_NAME, 32768).edit();
		editor.putString(name, value);
		editor.apply();
	}
	
	@Deprecated
	protected final String loadString(Context context, String name) {
		SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, 32768);
		return prefs.getString(name, null);
	}
	
	@Deprecated
	protected final long loadLong(Context context, String name) {
		SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, 32768);
		// Returns -1 when the key is absent.
		return prefs.getLong(name, -1);
	}
}
