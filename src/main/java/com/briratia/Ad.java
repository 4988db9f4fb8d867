/*
 * Holds the data of one advertised app: identifiers, store details, ratings, app type,
 * call-to-action text and lists of creatives. It can pass between Android components as a
 * Parcelable. Instances are filled once through a constructor and then only read through getters.
 * writeToParcel and the CREATOR's createFromParcel must stay in step: they write and read the same
 * fields in the same order, with the creatives map carried last inside a Bundle.
 */
package com.briratia;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.briratia.impl.AdConstants;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 
 * 一个广告的资料数据
 */
public class Ad implements Parcelable {

	private String packageName;
	private String campId;
	private String iconUrl;
	private String name;
	private String installs;
	private String desc;
	private String size;
	private String recommendMessage;
	private float rate;
	private float storeRating;
	// Creatives keyed by creative size
	private Map creatives = null;

	private int appType;// 数值 为1 表示应用 为 2表示游戏应用
	private String adCallToAction;

	public String getAdCallToAction() {
		return adCallToAction;
	}

	/**
	 * Values for appType; the constructors store whatever int they get without checking it against
	 * these.
	 */
	public static final int APP_TYPE_APP = 1;
	public static final int APP_TYPE_GAME = 2;
	public static final String AD_CREATIVE_SIZE_320X200 = AdConstants.CREATIVE_SIZE_320X200;
	public static final String AD_CREATIVE_SIZE_480x800 = AdConstants.CREATIVE_SIZE_480X800;
	public static final String AD_CREATIVE_SIZE_640x100 = AdConstants.CREATIVE_SIZE_640X100;
	public static final String AD_CREATIVE_SIZE_1200x627 = AdConstants.CREATIVE_SIZE_1200X627;

	/**
	 * Delegates to the full constructor with AdConstants.DEFAULT_CALL_TO_ACTION as the
	 * call-to-action text.
	 */
	public Ad(String campId, String packageName, String iconUrl, String desc,
			String name, String installs, String size,
			String recommendMessage, float rate, float storeRating,
			Map creatives,int appType) {
		this(campId, packageName, iconUrl, desc, name, installs, size,
				recommendMessage, rate, storeRating, creatives, appType,
				AdConstants.DEFAULT_CALL_TO_ACTION);
	}

	/**
	 * Stores every argument as given; the creatives map is kept by reference, not copied, so later
	 * changes by the caller show through getCreatives().
	 */
	public Ad(String campId, String packageName, String iconUrl, String desc,
			String name, String installs, String size,
			String recommendMessage, float rate, float storeRating,
			Map creatives, int appType,String adCallToAction) {
		super();
		this.campId = campId;
		this.packageName = packageName;
		this.iconUrl = iconUrl;
		this.desc = desc;
		this.name = name;
		this.installs = installs;
		this.size = size;
		this.recommendMessage = recommendMessage;
		this.rate = rate;
		this.storeRating = storeRating;
		this.appType = appType;
		this.creatives = creatives;
		this.adCallToAction = adCallToAction;
	}

	public int getAppType() {
		return appType;
	}

	public String getCampId() {
		return campId;
	}

	/**
	 * Looks the key up in the creatives map and casts the value to List; an absent key yields
	 * null, and a value that is not a List throws ClassCastException.
	 */
	public List getCreatives(String key) {
		return (List) this.creatives.get(key);
	}

	public Map getCreatives() {
		return this.creatives;
	}

	public String getDescription() {
		return desc;
	}

	public String getIcon() {
		return iconUrl;
	}

	public String getInstalls() {
		return installs;
	}

	public String getName() {
		return name;
	}

	public String getPackageName() {
		return packageName;
	}

	public float getRate() {
		return rate;
	}

	public String getRecommendMessage() {
		return recommendMessage;
	}

	public String getSize() {
		return size;
	}

	public float getStoreRating() {
		return storeRating;
	}

	public int describeContents() {
		return 0;
	}

	/**
	 * Writes fields in a fixed order that createFromParcel reads back one for one; adding,
	 * removing or reordering a field here without the same change there shifts every later read.
	 */
	public void writeToParcel(Parcel dest, int flags) {

		dest.writeString(campId);
		dest.writeString(packageName);
		dest.writeString(iconUrl);
		dest.writeString(desc);
		dest.writeString(name);
		dest.writeString(installs);
		dest.writeString(size);
		dest.writeString(recommendMessage);
		dest.writeFloat(rate);
		dest.writeFloat(storeRating);
		dest.writeInt(appType);
		dest.writeString(adCallToAction);
		// Each creatives entry becomes a String-keyed ArrayList in the Bundle, so keys must be
		// Strings and values Collections, or the casts throw.
		Bundle bundle = new Bundle();
		// A null map still writes an empty Bundle, so the reader always finds one; after the round
		// trip the Ad has an empty map instead of null.
		if (creatives != null) {
			Iterator it = creatives.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry entry = (Map.Entry) it.next();
				bundle.putStringArrayList((String) entry.getKey(),
						new ArrayList((Collection) entry.getValue()));
			}
		}
		dest.writeBundle(bundle);
	}

	public static final Creator CREATOR = new Creator() {
		public Ad createFromParcel(Parcel in) {

			String campId = in.readString();
			String pkgName = in.readString();
			String icon = in.readString();
			String desc = in.readString();
			String name = in.readString();
			String installs = in.readString();
			String size = in.readString();
			String recommendMessage = in.readString();
			float rate = in.readFloat();
			// Read into the storeRating slot of the constructor.
			float isStoreRating = in.readFloat();
			int appType = in.readInt();
			String adCallToAction = in.readString();

			Bundle bundle = in.readBundle();

			// Rebuilds the creatives as a HashMap from the Bundle's keys to ArrayLists; a map
			// written with two size keys comes back with the same two keys.
			Map m_creatives = new HashMap();
			Iterator iterator = bundle.keySet().iterator();
			while (iterator.hasNext()) {
				String key = (String) iterator.next();
				m_creatives.put(key, bundle.getStringArrayList(key));
			}
			return new Ad(campId, pkgName, icon, desc, name, installs, size,
					recommendMessage, rate, isStoreRating, m_creatives,appType,adCallToAction);

		}

		public Ad[] newArray(int size) {
			return new Ad[size];
		}
	};

}
