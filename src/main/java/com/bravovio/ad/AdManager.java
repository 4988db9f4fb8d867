/*
 * Chooses which ad vendor serves each ad type and placement from waterfall configs, and tracks
 * when each type was last shown. vendorKeys and vendorClassNames are parallel arrays, and the
 * static block records for each index whether that class carries Preloadable. Callers register
 * AdVendor instances by key and set configs, which starts background preloading. They then take
 * either a weighted random eligible entry from pickEntry* or a fixed vendor's entry from
 * findEntryByName, and getVendorByEntry maps that entry to its registered vendor. saveLastShowTime
 * and isIntervalElapsed share one Preferences key scheme: the position prefix followed by a
 * per-type key.
 */
package com.bravovio.ad;

import android.content.Context;
import android.text.TextUtils;

import ads.api.AdWaterfallConfig;
import annotation.Preloadable;
import app.storage.Preferences;
import com.bravovio.ad.vendors.AdQxun;

import java.util.HashMap;
import java.util.List;
import java.util.Random;

// The ad helper class.
public abstract class AdManager {
	/**
	 * Vendor keys as they appear in config entries. A key's position is the vendor index used by
	 * indexOfVendor, getVendorKey and findEntryByName, and it must line up with vendorClassNames,
	 * because vendorAnnotated is filled by class-name position but read by key position. Entry 0
	 * is exempt from the availability check in isEligible.
	 */
	final private static String[] vendorKeys = {
		"1kxun",
		"admob",
		"adinmobi",
		"mmedia",
		"duomeng",
		"baidu",
		"mobisage",
		"gdtmob",
		"vpon",
		"pixelmedia",
		"pixelmedia-pre",
		"vdopia",
		"ad2iction",
		"adnovo",
		"waystorm",
		"adwo",
		"smaato",
		"mobvista",
		"youmi",
		"yahoo-pre",
		"alimama",
		"provider",
		"yahoo",
		"vungle",
		"brightroll",
		"adsense-video",
		"adcolony",
		"adcolony-pre",
		"facebook",
		"appcoach",
		"appcoach-pre",
		"advast",
		"adview",
		"starapp",
		"admob-reward",
		"oneway",
		"unity-ads",
		"appnext",
		"ima-pre",
		"youappi",
		"dangbei",
		"facebook-reward",
		"batmobi",
		"mozoo",
		"mozoo-reward",
		"applovin",
		"applovin-reward",
		"batmobi-reward",
		"adtiming",
		"admob-native-banner",
		"mobpower",
		"mobpower-reward",
		"fyber",
		"snmi",
		"adtiming-reward",
		"yomob",
		"salesfrontier-doubleclick",
		"salesfrontier-doubleclick-reward",
		"adtrue-admob",
		"adtrue-admob-reward",
		"dap",
		"torvanix",
		"torvanix-reward",
		"pollfish",
		"batmobi-tomato",
		"uparpuqianxun",
		"uparpuqianxun-reward",
		"torvanix-native-banner",
		"pollfish-universal",
		"adtiming-interactive",
		"solomath-offine",
		"adbert",
		"Smaato",
		"topon",
		"topon-reward",
	};

	/**
	 * Class names paired by position with vendorKeys and used only to probe for Preloadable; a
	 * repeated name gives several keys the same result.
	 */
	final private static String[] vendorClassNames = {
		"com.bravovio.ad.vendors.AdQxun",
		"com.bravovio.ad.vendors.AdMob",
		"com.bravovio.ad.vendors.AdInMobi",
		"com.bravovio.ad.vendors.MMedia",
		"com.bravovio.ad.vendors.Domob",
		"com.bravovio.ad.vendors.AdBaidu",
		"com.bravovio.ad.vendors.AdMobiSage",
		"com.bravovio.ad.vendors.AdGdt",
		"com.bravovio.ad.vendors.Vpon",
		"com.bravovio.ad.vendors.AdPixel",
		"com.bravovio.ad.vendors.AdPixelPre",
		"com.bravovio.ad.vendors.Vdopia",
		"com.bravovio.ad.vendors.Ad2iction",
		"com.bravovio.ad.vendors.AdNovo",
		"com.bravovio.ad.vendors.AdWs",
		"com.bravovio.ad.vendors.AdWo",
		"com.bravovio.ad.vendors.Smaato",
		"com.bravovio.ad.vendors.AdMobVista",
		"com.bravovio.ad.vendors.AdYoumi",
		"com.bravovio.ad.vendors.AdYahooPre",
		"com.bravovio.ad.vendors.Alimama",
		"com.bravovio.ad.vendors.Provider",
		"com.bravovio.ad.vendors.Yahoo",
		"com.bravovio.ad.vendors.AdVungle",
		"com.bravovio.ad.vendors.AdBrightRoll",
		"com.bravovio.ad.vendors.AdSensePre",
		"com.bravovio.ad.vendors.AdColony",
		"com.bravovio.ad.vendors.AdColonyPre",
		"com.bravovio.ad.vendors.AdFacebook",
		"com.bravovio.ad.vendors.AdAppcoach",
		"com.bravovio.ad.vendors.AdAppcoachPre",
		"com.bravovio.ad.vendors.AdVast",
		"com.bravovio.ad.vendors.AdView",
		"com.bravovio.ad.vendors.AdStartApp",
		"com.bravovio.ad.vendors.AdMobReward",
		"com.bravovio.ad.vendors.OneWay",
		"com.bravovio.ad.vendors.UnityAd",
		"com.bravovio.ad.vendors.AdAppNext",
		"com.bravovio.ad.vendors.AdImaPre",
		"com.bravovio.ad.vendors.AdYouAppi",
		"com.bravovio.ad.vendors.AdDangBei",
		"com.bravovio.ad.vendors.AdFacebookReward",
		"com.bravovio.ad.vendors.Batmobi",
		"com.bravovio.ad.vendors.AdMozoo",
		"com.bravovio.ad.vendors.AdMozooReward",
		"com.bravovio.ad.vendors.AdAppLovin",
		"com.bravovio.ad.vendors.AdAppLovinReward",
		"com.bravovio.ad.vendors.BatmobiReward",
		"com.bravovio.ad.vendors.AdTiming",
		"com.bravovio.ad.vendors.AdMobNativeBanner",
		"com.bravovio.ad.vendors.AdMobPower",
		"com.bravovio.ad.vendors.AdMobPowerReward",
		"com.bravovio.ad.vendors.AdFyber",
		"com.bravovio.ad.vendors.AdSnmi",
		"com.bravovio.ad.vendors.AdTimingReward",
		"com.bravovio.ad.vendors.AdYomob",
		"com.bravovio.ad.vendors.AdMobDoubleClick",
		"com.bravovio.ad.vendors.AdMobRewardDoubleClick",
		"com.bravovio.ad.vendors.AdMobAdtrue",
		"com.bravovio.ad.vendors.AdMobRewardAdtrue",
		"com.bravovio.ad.vendors.AdDap",
		"com.bravovio.ad.vendors.AdTorvaNix",
		"com.bravovio.ad.vendors.AdTorvaNixReward",
		"com.bravovio.ad.vendors.AdPollFish",
		"com.bravovio.ad.vendors.Tomato",
		"com.bravovio.ad.vendors.AdTorvaNix",
		"com.bravovio.ad.vendors.AdTorvaNixReward",
		"com.bravovio.ad.vendors.AdTorvanixNativeBanner",
		"com.bravovio.ad.vendors.AdPollFishUniversal",
		"com.bravovio.ad.vendors.AdTimingInteractive",
		"com.bravovio.ad.vendors.SoloMathOffline",
		"com.bravovio.ad.vendors.Adbert",
		"com.bravovio.ad.vendors.Smaato",
		"com.bravovio.ad.vendors.AdTopon",
		"com.bravovio.ad.vendors.AdToponReward",
	};

	/**
	 * Vendor key to AdVendor, filled only by registerVendor, which rejects nulls and replaces any
	 * earlier vendor under the same key.
	 */
	final private static HashMap vendors = new HashMap();
	/**
	 * True at an index when that class loaded and carries Preloadable; a class that cannot be
	 * found counts as false.
	 */
	final private static boolean[] vendorAnnotated = new boolean[vendorClassNames.length];
	private static boolean initialized;

	static {
		for (int i = 0; i < vendorAnnotated.length; i++) {
			Class c = loadVendorClass(vendorClassNames[i]);
			vendorAnnotated[i] = (c != null && c.isAnnotationPresent(Preloadable.class));
		}
		initialized = false;
	}

//----------------------------------------------------------------------------------
	final static private String SAVEKEY_LAST_BANNER_TIME = "last_banner_time";
	final static private String SAVEKEY_LAST_INTERSTITIAL_TIME = "last_interstitial_time";
	final static private String SAVEKEY_LAST_SPLASH_TIME = "last_splash_time";
	final static private String SAVEKEY_LAST_MINI_INTERSTITIAL_TIME = "last_mini_interstitial_time";
	final static private String SAVEKEY_LAST_TRANSITION_TIME = "last_transition_time";

	/**
	 * Used when position is null; configs holds the other positions and is created on the first
	 * non-null one.
	 */
	static private AdWaterfallConfig defaultConfig;
	static private HashMap configs;
	/**
	 * Passed to isAvailable and onPreload; null until setContext is called.
	 */
	static private Context appContext;
	static private Random random;
	
//----------------------------------------------------------------------------------
	static public void setContext(Context context) {
		appContext = context;
	}

	static AdVendor getVendorByIndex(int index) {
		AdVendor vendor = (AdVendor)vendors.get(getVendorKey(index));
		// An out-of-range index gives a null key, and since registerVendor never stores a null key
		// this falls back to AdQxun.getFactory() like any unregistered key.
		return (vendor == null ? AdQxun.getFactory() : vendor);
	}

	static AdVendor getVendorByEntry(AdWaterfallConfig.Vendor entry) {
		AdVendor vendor = (entry != null ? (AdVendor)vendors.get(entry.vendor) : null);
		return (vendor == null ? AdQxun.getFactory() : vendor);
	}

	/**
	 * A null config stored here makes getConfig return null for that position. When vendors are
	 * present, a new thread preloads every interstitial (type 3) and mini-interstitial (type 7)
	 * entry, and the vendors get appContext as it is when that thread runs.
	 */
	static public void setConfig(String position, final AdWaterfallConfig config) {
		if (position == null) {
			defaultConfig = config;
		} else {
			if (configs == null) {
				configs = new HashMap();
			}
			configs.put(position, config);
		}

		if (config != null && config.vendors != null) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					// Preload ads.
					preloadVendors(3, config.vendors.interstitial);
					preloadVendors(7, config.vendors.miniInterstitial);
				}
			}).start();
		}
	}

	static public AdWaterfallConfig getConfig(String position) {
		AdWaterfallConfig config = null;
		if (position == null) {
			config = defaultConfig;
		} else if (configs != null) {
			config = (AdWaterfallConfig)configs.get(position);
		}
		return config;
	}

	static public int getPriorBitrate() {
		return Preferences.getInt("qx_cinema_prior_bitrate", 700);
	}

	/**
	 * Uses the default config and no mode bits; pickEntryByNameAt adds the orientation and fill
	 * bits that isEligible reads.
	 */
	final static AdWaterfallConfig.Vendor pickEntry(int type, List exceptVendors) {
		return pickFromConfig(defaultConfig, type, exceptVendors, 0);
	}

	final static AdWaterfallConfig.Vendor pickEntryByName(String position, int type, List exceptVendors) {
		return pickFromConfig(getConfig(position), type, exceptVendors, 0);
	}

	final static AdWaterfallConfig.Vendor pickEntryByNameAt(String position, int type, List exceptVendors, int modes) {
		return pickFromConfig(getConfig(position), type, exceptVendors, modes);
	}

	/**
	 * Type 1 is banner, 3 interstitial, 4 splash, 5 native, 7 mini-interstitial and 8 transition;
	 * any other type, a missing config, or no eligible weight gives null.
	 */
	private static AdWaterfallConfig.Vendor pickFromConfig(AdWaterfallConfig config, int type, List exceptVendors, int modes) {
		if (config == null || config.vendors == null) {
			return null;
		}
		if (type == 1) {
			return pickWeighted(type, config.vendors.banner, exceptVendors, modes);
		}
		if (type == 3) {
			return pickWeighted(type, config.vendors.interstitial, exceptVendors, modes);
		}
		if (type == 4) {
			return pickWeighted(type, config.vendors.splash, exceptVendors, modes);
		}
		if (type == 5) {
			return pickWeighted(type, config.vendors.nativeAd, exceptVendors, modes);
		}
		if (type == 7) {
			return pickWeighted(type, config.vendors.miniInterstitial, exceptVendors, modes);
		}
		if (type == 8) {
			return pickWeighted(type, config.vendors.transition, exceptVendors, modes);
		}
		return null;
	}

	static AdWaterfallConfig.Vendor findEntryByName(String position, int type, int index) {
		return findEntry(getConfig(position), type, index);
	}

	/**
	 * Returns the first entry of the type's array whose key is at the given vendorKeys index,
	 * ignoring weight and eligibility; a negative index gives null.
	 */
	private static AdWaterfallConfig.Vendor findEntry(AdWaterfallConfig config, int type, int index) {
		if (index < 0 || config == null || config.vendors == null) {
			return null;
		}
		if (type == 1) {
			return findEntryByIndex(config.vendors.banner, index);
		}
		if (type == 3) {
			return findEntryByIndex(config.vendors.interstitial, index);
		}
		if (type == 4) {
			return findEntryByIndex(config.vendors.splash, index);
		}
		if (type == 5) {
			return findEntryByIndex(config.vendors.nativeAd, index);
		}
		if (type == 7) {
			return findEntryByIndex(config.vendors.miniInterstitial, index);
		}
		if (type == 8) {
			return findEntryByIndex(config.vendors.transition, index);
		}
		return null;
	}

//----------------------------------------------------------------------------------
	static public void saveLastShowTime(Context context, String position, int adViewType) {
		String key = null;
		switch (adViewType) {
			case 1: key = SAVEKEY_LAST_BANNER_TIME; break;
			case 3: key = SAVEKEY_LAST_INTERSTITIAL_TIME; break;
			case 4: key = SAVEKEY_LAST_SPLASH_TIME; break;
			case 7: key = SAVEKEY_LAST_MINI_INTERSTITIAL_TIME; break;
			case 8: key = SAVEKEY_LAST_TRANSITION_TIME; break;
			default: return;
		}
		if (position != null) {
			key = position + key;
		}
		Preferences.putInt(key, (int)(System.currentTimeMillis() / 1000));
	}

	/**
	 * True only when the config defines a non-negative interval for the type and more than that
	 * many seconds have passed since the time saved under the same key. With interval 60 and a
	 * stored 1000, it turns true at 1061, not at 1060. A type never saved reads 0, so the check
	 * passes. A missing config, type 5, unknown types and negative intervals all give false.
	 */
	static public boolean isIntervalElapsed(Context context, String position, int adViewType) {
		AdWaterfallConfig config = getConfig(position);
		if (config == null || config.intervals == null) {
			return false;
		}

		int interval = -1;
		String key = null;
		switch (adViewType) {
			case 1:
				interval = config.intervals.banner; key = SAVEKEY_LAST_BANNER_TIME;
				break;
			case 3:
				interval = config.intervals.interstitial; key = SAVEKEY_LAST_INTERSTITIAL_TIME;
				break;
			case 4:
				interval = config.intervals.splash; key = SAVEKEY_LAST_SPLASH_TIME;
				break;
			case 7:
				interval = config.intervals.miniInterstitial; key = SAVEKEY_LAST_MINI_INTERSTITIAL_TIME;
				break;
			case 8:
				interval = config.intervals.transition; key = SAVEKEY_LAST_TRANSITION_TIME;
				break;
			default: break;
		}
		if (interval < 0) {
			return false;
		}

		if (position != null) {
			key = position + key;
		}
		int lastTime = Preferences.getInt(key, 0);
		return ((int)(System.currentTimeMillis() / 1000) - lastTime > interval);
	}

//----------------------------------------------------------------------------------
	final static private AdWaterfallConfig.Vendor pickWeighted(int adViewType, AdWaterfallConfig.Vendor[] entries, List exceptVendors, int modes) {
		int weight = totalWeight(adViewType, entries, exceptVendors, modes);
		if (weight > 0) {
			if (random == null) {
				random = new Random();
			}
			int r = random.nextInt(weight);
			for (AdWaterfallConfig.Vendor entry: entries) {
				if (isEligible(adViewType, exceptVendors, modes, entry)) {
					if (entry.weight > r) {
						return entry;
					}
					r -= entry.weight;
				}
			}
		}
		return null;
	}

	/**
	 * Null or empty arrays give 0, which makes pickWeighted return null.
	 */
	final static private int totalWeight(int adViewType, AdWaterfallConfig.Vendor[] entries, List exceptVendors, int modes) {
		int weight = 0;
		if (entries != null && entries.length > 0) {
			for (AdWaterfallConfig.Vendor entry: entries) {
				if (isEligible(adViewType, exceptVendors, modes, entry)) {
					weight += entry.weight;
				}
			}
		}
		return weight;
	}

	/**
	 * Unregistered keys reach onPreload of the AdQxun.getFactory() vendor.
	 */
	final static private void preloadEntries(int adViewType, AdWaterfallConfig.Vendor[] entries) {
		if (entries == null) {
			return;
		}
		for (AdWaterfallConfig.Vendor entry: entries) {
			AdVendor vendor = getVendorByEntry(entry);
			if (vendor != null) {
				vendor.onPreload(appContext, adViewType, entry.key);
			}
		}
	}

	/**
	 * Exact, case-sensitive match; a null list never matches and null items are skipped.
	 */
	final static private boolean listContains(List list, String vendor) {
		if (list != null) {
			int size = list.size();
			for (int i = 0; i < size; i++) {
				String item = (String)list.get(i);
				if (item != null && item.equals(vendor)) {
					return true;
				}
			}
		}
		return false;
	}

	static public boolean isInitialized() {
		return initialized;
	}

	static public String getVendorKey(int index) {
		return (index < 0 || index >= vendorKeys.length ? null : vendorKeys[index]);
	}

	/**
	 * Exact, case-sensitive match returning the first index; null, empty or unknown keys give -1.
	 */
	static public int indexOfVendor(String vendor) {
		if (!TextUtils.isEmpty(vendor)) {
			for (int i = 0; i < vendorKeys.length; i++) {
				if (vendorKeys[i].equals(vendor)) {
					return i;
				}
			}
		}
		return -1;
	}

	// Add/update static vendor.
	static public void registerVendor(String vendor, AdVendor adVendor) {
		if (vendor != null && adVendor != null) {
			vendors.put(vendor, adVendor);
		}
	}

	// Is vendor class annotated with Preloadable.
	final static private boolean isAnnotatedVendor(AdWaterfallConfig.Vendor entry) {
		// Unknown keys count as not annotated.
		boolean isAnnotated = 
			entry.vendor.endsWith("-vast-pre") ||
			entry.vendor.endsWith("-ima-pre");
		if (!isAnnotated) {
			int index = indexOfVendor(entry.vendor);
			isAnnotated = (index >= 0 && vendorAnnotated[index]);
		}
		return isAnnotated;
	}
	
	/**
	 * entry.vendor is dereferenced, so any non-null entry needs a vendor key. Filters apply in
	 * order: availability, then exclusion, then mode bits.
	 */
	final static private boolean isEligible(int adViewType, List exceptVendors, int modes, AdWaterfallConfig.Vendor entry) {
		if (entry == null) {
			return false;
		}

		// Availability of vendors.
		if (!vendorKeys[0].equals(entry.vendor) &&
			!entry.vendor.endsWith("-vast-pre") &&
			!entry.vendor.endsWith("-ima-pre") &&
			!entry.vendor.endsWith("-doubleclick") &&
			!entry.vendor.endsWith("-doubleclick-reward")) {
			// Keys with the listed suffixes skip this check, and -doubleclick-reward needs its own
			// test because it does not end with -doubleclick. All other keys need a registered
			// vendor whose isAvailable accepts this type and key.
			AdVendor vendor = (AdVendor)vendors.get(entry.vendor);
			if (vendor == null || !vendor.isAvailable(appContext, adViewType, entry.key)) {
				return false;
			}
		}

		// Excepted vendors.
		if (listContains(exceptVendors, entry.vendor)) {
			return false;
		}

		// Fill modes.
		switch (modes & 0x30) {
			// 0x10 keeps only Preloadable vendors and 0x20 only the others; 0 or 0x30 applies no
			// fill filter.
			case 0x10:
				if (!isAnnotatedVendor(entry)) {
					return false;
				}
				break;
			case 0x20:
				if (isAnnotatedVendor(entry)) {
					return false;
				}
				break;
			default: break;
		}

		// Prefer orientation.
		switch (modes & 3) {
			// 1 requires portrait and 2 landscape; 0 or 3 accept either. For example, modes 0x21
			// keeps non-Preloadable, portrait-capable entries.
			case 1:
				if (!entry.isPortraitSupport) {
					return false;
				}
				break;
			case 2:
				if (!entry.isLandscapeSupport) {
					return false;
				}
				break;
			default: break;
		}

		return true;
	}
	
	final static private AdWaterfallConfig.Vendor findEntryByIndex(AdWaterfallConfig.Vendor[] entries, int index) {
		if (entries != null) {
			for (AdWaterfallConfig.Vendor entry: entries) {
				if (indexOfEntry(entry) == index) {
					return entry;
				}
			}
		}
		return null;
	}

	final static private void preloadVendors(int adViewType, AdWaterfallConfig.Vendor[] entries) {
		preloadEntries(adViewType, entries);
	}

	static int indexOfEntry(AdWaterfallConfig.Vendor entry) {
		return (entry != null ? indexOfVendor(entry.vendor) : -1);
	}

	private static Class loadVendorClass(String className) {
		Class c = null;
		try {
			c = Class.forName(className);
		} catch (ClassNotFoundException e) {
		}
		return c;
	}
}
// vi: ai sw=4 ts=4 nowrap
