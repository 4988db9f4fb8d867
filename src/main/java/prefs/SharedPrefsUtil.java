/*
 * Reads and writes strings in one private SharedPreferences file named by PREFS_NAME.
 */
package prefs;

import android.content.Context;
import android.content.SharedPreferences;

public abstract class SharedPrefsUtil {

	/**
	 * Not final: changing it sends later reads and writes to another file.
	 */
	public static String PREFS_NAME = "ANDROID_UTIL_CODE";

	private static SharedPreferences getPrefs(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public static String getString2(Context context, String key) {
		// Returns null when the key is missing.
		return getString2(context, key, null);
	}

	public static String getString2(Context context, String key,
			String defaultValue) {
		SharedPreferences prefs = getPrefs(context);
		return prefs.getString(key, defaultValue);
	}

	public static boolean setString2(Context context, String key, String value) {
		SharedPreferences prefs = getPrefs(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(key, value);
		// commit writes synchronously and returns whether the write succeeded.
		return editor.commit();
	}
}
