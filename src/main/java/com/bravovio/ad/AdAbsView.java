/*
 * Base class for the ad views. It receives the AdListener2 callbacks a loader reports and forwards
 * each one to an optional outside listener. It also turns them into statistics: show and click
 * rows go into SQLite through the helper AdStatistics gives for adKey, and load outcomes and
 * load-state changes are passed to AdStatistics. Subclasses supply getAdViewType and create
 * adLoader, which this class pauses, resumes and destroys. vendorHistory collects the vendors
 * already tried.
 */
package com.bravovio.ad;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.bravovio.ad.modules.ApiSitesResult;

import java.lang.ref.SoftReference;
import java.util.ArrayList;

import me.AdRegistry;
import me.AdListener2;
import me.AdStatistics;
import me.AdLoader;

public abstract class AdAbsView extends FrameLayout implements AdListener2 {

	public String adKey;
	public String position;
	public AdListener2 listener;

	public ApiSitesResult.TCApiSitesResultVendorConfigItem vendorConfig;
	public AdLoader adLoader;
	/**
	 * The state moves from -1 to 0 in markLoading, then from 0 to 1 or 2 in markLoaded or
	 * markFinished. Nothing here resets it, so each change is recorded at most once per view.
	 */
	public int loadState = -1;

	/**
	 * Being a soft reference, it does not stop the Activity from being collected. It is set only
	 * in the constructor, and only when the context is an Activity.
	 */
	public SoftReference<Activity> activityRef;

	public boolean shownReported = false;
	public boolean loadedReported = false;
	public int lastVendorType = -1;

	public boolean clickReported = false;

	public ArrayList<String> vendorHistory;

	public abstract int getAdViewType();

	public AdAbsView(Context context) {
		this(context, null);
	}

	public AdAbsView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public AdAbsView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		if (context instanceof Activity) {
			activityRef = new SoftReference<Activity>((Activity) context);
		}
	}

	public void setAdKey(String adKey) {
		this.adKey = adKey;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	public String getPosition() {
		return position;
	}

	public void setListener(AdListener2 l) {
		listener = l;
	}

	public AdListener2 getListener() {
		return listener;
	}

	@Override
	public void onAdShow(int vendorType) {
		if (listener != null) {
			listener.onAdShow(vendorType);
		}
		// The show row is written at most once per instance, because shownReported is never reset.
		// created_at is in whole seconds and uploaded starts at 0; a null helper skips the write.
		if (!shownReported) {
			shownReported = true;
			String vendor = AdRegistry.getVendorName(vendorType);
			int adViewType = getAdViewType();
			SQLiteOpenHelper helper = AdStatistics.getDbHelper(adKey);
			if (helper != null) {
				SQLiteDatabase db = helper.getWritableDatabase();
				ContentValues values = new ContentValues(6);
				values.put("vendor", vendor);
				values.put("type", adViewType);
				values.put("position", position);
				values.put("item_id", -1);
				values.put("created_at", (int) (System.currentTimeMillis() / 1000L));
				values.put("uploaded", 0);
				db.insert("ad_show", "_id", values);
			}
		}
	}

	@Override
	public void onAdResult(int vendorType, boolean success) {
		if (listener != null) {
			listener.onAdResult(vendorType, success);
		}
	}

	@Override
	public void onAdError(int vendorType, int errorCode) {
		if (listener != null) {
			listener.onAdError(vendorType, errorCode);
		}
		// A failure is recorded only when the vendor type differs from the last one recorded:
		// errors of types 3, 3, 5, 3 record three failures. lastVendorType starts at -1.
		if (lastVendorType != vendorType) {
			lastVendorType = vendorType;
			AdStatistics.recordLoadResult(adKey, AdRegistry.getVendorName(vendorType), getAdViewType(),
					position, false);
		}
	}

	@Override
	public void onAdLoaded(int vendorType) {
		if (listener != null) {
			listener.onAdLoaded(vendorType);
		}
		// Success is recorded once per instance, however many loads are reported.
		if (!loadedReported) {
			loadedReported = true;
			AdStatistics.recordLoadResult(adKey, AdRegistry.getVendorName(vendorType), getAdViewType(),
					position, true);
		}
	}

	@Override
	public final void onAdClick(int vendorType) {
		if (listener != null) {
			listener.onAdClick(vendorType);
		}
		// Uses the same row layout as onAdShow and is written once per instance, to ad_click.
		if (!clickReported) {
			clickReported = true;
			String vendor = AdRegistry.getVendorName(vendorType);
			int adViewType = getAdViewType();
			SQLiteOpenHelper helper = AdStatistics.getDbHelper(adKey);
			if (helper != null) {
				SQLiteDatabase db = helper.getWritableDatabase();
				ContentValues values = new ContentValues(6);
				values.put("vendor", vendor);
				values.put("type", adViewType);
				values.put("position", position);
				values.put("item_id", -1);
				values.put("created_at", (int) (System.currentTimeMillis() / 1000L));
				values.put("uploaded", 0);
				db.insert("ad_click", "_id", values);
			}
		}
	}

	@Override
	public final void onAdMessage(String message) {
		if (listener != null) {
			listener.onAdMessage(message);
		}
	}

	/**
	 * Appends the vendor name without a duplicate check. A null config is ignored, and the list is
	 * created on first use.
	 */
	public final void addVendorConfig(
			ApiSitesResult.TCApiSitesResultVendorConfigItem config) {
		if (config == null) {
			return;
		}
		if (vendorHistory == null) {
			vendorHistory = new ArrayList<String>();
		}
		vendorHistory.add(config.vendor);
	}

	/**
	 * Returns null when the context was not an Activity, after release, or once the reference has
	 * been collected.
	 */
	public Activity getLastActivity() {
		if (activityRef != null) {
			return activityRef.get();
		}
		return null;
	}

	public final boolean isAdReady() {
		return adLoader != null && adLoader.isReady();
	}
	
	public final void pause() {
		if (adLoader != null)
			adLoader.pause();
	}

	public final void resume() {
		if (adLoader != null)
			adLoader.resume();
	}

	public final void start() {
		// the loader has no start step
	}

	public final void stop() {
		// the loader has no stop step
	}

	/**
	 * Destroys only the loader: the Activity stays for the next load, as a retry needs.
	 */
	protected final void destroyLoader() {
		if (adLoader != null) {
			adLoader.destroy();
			adLoader = null;
		}
	}

	/**
	 * Once activityRef is cleared, getLastActivity returns null from then on, since only the
	 * constructor sets it.
	 */
	public final void release() {
		destroyLoader();
		vendorConfig = null;
		if (activityRef != null) {
			activityRef.clear();
		}
	}

	/**
	 * Only a load in progress, state 0, can finish; in any other state the call does nothing.
	 */
	public final void markFinished() {
		if (loadState != 0)
			return;
		loadState = 2;
		AdStatistics.recordLoadState(adKey, getAdViewType(),
				this instanceof AdPreCinemaView, position, loadState);
	}

	public final void markLoading() {
		if (loadState != -1)
			return;
		loadState = 0;
		AdStatistics.recordLoadState(adKey, getAdViewType(),
				this instanceof AdPreCinemaView, position, loadState);
	}

	public final void markLoaded() {
		if (loadState != 0)
			return;
		loadState = 1;
		AdStatistics.recordLoadState(adKey, getAdViewType(),
				this instanceof AdPreCinemaView, position, loadState);
	}

}
