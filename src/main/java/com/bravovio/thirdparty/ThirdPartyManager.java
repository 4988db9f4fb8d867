/*
 * Static registry that creates vendor providers by reflection and routes calls to them by integer
 * id. initVendors must run first; until then login and share report an error, and the broadcast
 * methods do nothing. Each id is the vendor's position in vendorClasses.
 */
package com.bravovio.thirdparty;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.SparseArray;

import com.bravovio.thirdparty.annotations.ThirdPartyFactory;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ThirdPartyManager {
	/**
	 * Order matters: each class's array index becomes its provider id, so reordering the array
	 * changes the ids callers pass.
	 */
	private static final String[] vendorClasses = {
		"com.bravovio.thirdparty.vendors.ThirdPartySina",
		"com.bravovio.thirdparty.vendors.ThirdPartyFacebook",
		"com.bravovio.thirdparty.vendors.ThirdPartyQQ",
		"com.bravovio.thirdparty.vendors.ThirdPartyWechat",
		"com.bravovio.thirdparty.vendors.ThirdPartyGoogle",		
	};
	
	private static SparseArray<ThirdPartyBase> providers = new SparseArray<ThirdPartyBase>();
	
	/**
	 * 初始化各第三方接入
	 * @param activity
	 */
	public static void initVendors(Activity activity) {
		int length = vendorClasses.length;
		for (int i = 0; i < length; ++i) {
			try {
				// A vendor is skipped, leaving no entry at its index, when its class is absent or
				// when its factory throws or cannot be accessed.
				Class<?> clsProvider = Class.forName(vendorClasses[i]);
				if (clsProvider != null) {
					Method[] methodlist = clsProvider.getDeclaredMethods();
					for (Method m : methodlist) {
						if (m.isAnnotationPresent(ThirdPartyFactory.class)) {
							// The receiver argument is ignored when the factory is static. If a
							// class has several annotated methods, each one is invoked and each
							// put replaces the previous one at index i.
							ThirdPartyBase provider = (ThirdPartyBase) m.invoke(clsProvider, activity, i);
							providers.put(i, provider);
						}
					}
				}
			} catch (ClassNotFoundException e) {
			} catch (InvocationTargetException e) {
			} catch (IllegalAccessException e) {
			}
		}
		
	}
	
	/**
	 * 注销所有第三方登陆
	 * @param context
	 */
	public static void logoutAll(Context context) {
		int count = providers.size();
		ThirdPartyBase provider;
		int k;
		// Iterates by position with keyAt because the ids are sparse when some vendors are
		// missing.
		for (int i = 0; i < count; ++i) {
			k = providers.keyAt(i);
			provider = providers.get(k);
			if (provider != null) {
				provider.logout(context);
			}
		}
		
	}
	
	public static void login(int provider, Activity activity, ThirdPartyListener listener) {
		ThirdPartyBase tp = providers.get(provider);
		if (tp != null) {
			tp.login(activity, listener);
		}
		else if (listener != null) {
			// Unknown or unregistered id: code -1 with a null description.
			listener.onError(provider, -1, null);
		}
	}
	
	public static void share(int provider, Activity activity, ShareContent content, ThirdPartyListener listener) {
		ThirdPartyBase tp = providers.get(provider);
		if (tp != null) {
			tp.share(activity, content, listener);
		}
		else if (listener != null) {
			listener.onError(provider, -1, null);
		}
	}
	
	/**
	 * Broadcasts every result to every provider; each provider decides which request codes it acts
	 * on.
	 */
	public static void dispatchActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		int count = providers.size();
		ThirdPartyBase provider;
		int k;
		for (int i = 0; i < count; ++i) {
			k = providers.keyAt(i);
			provider = providers.get(k);
			if (provider != null) {
				provider.onActivityResult(activity, requestCode, resultCode, data);
			}
		}
	}
}
