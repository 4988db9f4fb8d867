/*
 * Interstitial (type 3) ad container that stays hidden until showIfReady finds a provider ready.
 * show() reloads only when forced or when the interval for adKey has elapsed, then re-lays out the
 * view after the current message. loadAd takes either a fixed vendorKey's entry or a weighted pick
 * filtered by format and fill flags, and has that vendor create the view with this view as
 * container and listener. The attached flag gates layout, and detaching cancels retries.
 */
package com.bravovio.ad;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

// Interstitial view.
public class InterstitialAdView extends BaseAdView {
	private String vendorKey;
	/**
	 * Passed to the vendor as video_id.
	 */
	private int videoId = -1;
	private boolean attached;
	private boolean allowSmallFormat = true;
	private boolean allowLargeFormat = true;
	private boolean allowNonPreloaded = true;
	private boolean requirePreloaded = false;
	private int retryCount;
	private boolean autoShow = false;
	private boolean forceLoad;
	private boolean closeButtonEnabled = true;

//----------------------------------------------------------------------------------
	public InterstitialAdView(Context context) {
		this(context, null);
	}

	public InterstitialAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setVisibility(View.GONE);
	}

	@Override
	protected int getAdViewType() {
		return 3;
	}

//----------------------------------------------------------------------------------
	public InterstitialAdView setVendorKey(String key) {
		vendorKey = key;
		return this;
	}

	public InterstitialAdView setAutoShow(boolean autoShow) {
		this.autoShow = autoShow;
		return this;
	}

	public InterstitialAdView setForceLoad(boolean force) {
		forceLoad = force;
		return this;
	}

	public InterstitialAdView setVideoId(int videoId) {
		this.videoId = videoId;
		return this;
	}

	public InterstitialAdView setAllowSmallFormat(boolean enable) {
		allowSmallFormat = enable;
		return this;
	}

	public InterstitialAdView setAllowLargeFormat(boolean enable) {
		allowLargeFormat = enable;
		return this;
	}

	public InterstitialAdView setRequirePreloaded(boolean enable) {
		requirePreloaded = enable;
		return this;
	}

//----------------------------------------------------------------------------------
	// Show view manually.
	public boolean showIfReady() {
		// Only an ad actually made visible counts for interval throttling.
		if (adProvider != null && adProvider.canShow() &&
			getLastActivity() != null) {
			setVisibility(View.VISIBLE);
			AdManager.saveLastShowTime(getLastActivity(), adKey, 3);
			return true;
		}
		return false;
	}

	public void show() {
		if (getLastActivity() == null) {
			return;
		}

		// Resets the retry budget. Without forceLoad and an elapsed interval, the current provider
		// is kept and only re-laid out.
		retryCount = 0;
		if (forceLoad ||
			AdManager.isIntervalElapsed(getLastActivity(), adKey, 3)) {
			// Only the provider: releaseAd would also drop the Activity that loadAd needs.
			releaseProvider();
			loadAd();
			markAdRequested();
		}

		post(showRunnable);
	}

	public String getAdVendor() {
		return (adItem != null ? adItem.vendor : null);
	}
	
//----------------------------------------------------------------------------------
	@Override
	public void onAdReceived(final int adViewType) {
		new StringBuilder().append("AdInterstitial onReceiveAd ").append(AdManager.getVendorKey(adViewType));
		super.onAdReceived(adViewType);

		markAdShown();
	}

	@Override
	public void onAdFailed(final int adViewType, final int error) {
		new StringBuilder().append("AdInterstitial onReceiveAdFailed ").append(AdManager.getVendorKey(adViewType));
		super.onAdFailed(adViewType, error);
		addAdKey(adItem);

		// Only weighted picks retry; a known vendorKey always resolves to the same entry.
		if (AdManager.indexOfVendor(vendorKey) < 0) {
			post(retryRunnable);
		}
	}

//----------------------------------------------------------------------------------
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();

		// Laying out now makes the posted showRunnable redundant.
		removeCallbacks(showRunnable);
		attached = true;
		layoutAdView();
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(retryRunnable);
		releaseAd();
		attached = false;

		super.onDetachedFromWindow();
	}

	@Override
	public boolean performClick() {
		if (adProvider != null && adProvider.view != null) {
			return adProvider.view.performClick();
		}
		return super.performClick();
	}

//----------------------------------------------------------------------------------
	private Runnable showRunnable = new Runnable() {
		@Override
		public void run() {
			layoutAdView();
		}
	};
	
	private Runnable retryRunnable = new Runnable() {
		@Override
		public void run() {
			// Only the provider: releaseAd would also drop the Activity that loadAd needs.
			releaseProvider();
			if (getLastActivity() != null) {
				retryCount++;
				// After the first load fails, reloads run at counts 1 to 4, and the failure that
				// follows the fourth reaches count 5 and marks the ad failed.
				if (retryCount < 5) {
					loadAd();
					layoutAdView();
				} else {
					markAdFailed();
				}
			}
		}
	};

	private void layoutAdView() {
		// Waits for attachment, a provider and an entry; onAttachedToWindow calls this again.
		if (getLastActivity() != null && adProvider != null && adItem != null && attached) {
			removeAllViews();
			new StringBuilder().append("AdInterstitial load ").append(adItem.vendor);
			if (adProvider.getView() != null) {
				View adView = adProvider.getView();
				FrameLayout.LayoutParams lp;
				ViewGroup.LayoutParams _lp = adView.getLayoutParams();
				if (_lp != null && (_lp instanceof FrameLayout.LayoutParams)) {
					lp = (FrameLayout.LayoutParams)_lp;
				} else {
					lp = new FrameLayout.LayoutParams(
								 FrameLayout.LayoutParams.WRAP_CONTENT,
								 FrameLayout.LayoutParams.WRAP_CONTENT);
				}
				lp.gravity = Gravity.CENTER;
				addView(adView, lp);
			}
		}
	}

	private void loadAd() {
		if (getLastActivity() == null) {
			return;
		}

		// A key found in vendorKeys picks that vendor's entry directly, bypassing weights,
		// eligibility and flags.
		int adIndex = AdManager.indexOfVendor(vendorKey);
		if (adIndex >= 0) {
			adItem = AdManager.findEntryByName(adKey, 3, adIndex);
		} else {
			// Take ad format into account.
			int flags = 0;
			// Only large allowed sets 2 (landscape required), and only small sets 1 (portrait);
			// both or neither apply no filter.
			if (allowLargeFormat && !allowSmallFormat) {
				flags |= 2;
			} else if (!allowLargeFormat && allowSmallFormat) {
				flags |= 1;
			}

			// Take ad filling types into account.
			if (requirePreloaded && !allowNonPreloaded) {
				flags |= 0x10;
			} else if (!requirePreloaded && allowNonPreloaded) {
				flags |= 0x20;
			}

			// adKeys serves as the exclusion list for this pick.
			adItem = AdManager.pickEntryByNameAt(adKey, 3, adKeys, flags);
		}

		if (adItem != null) {
			new StringBuilder().append("AdInterstitial init ").append(adItem.vendor);
			Bundle args = new Bundle();
			args.putInt("video_id", videoId);
			args.putBoolean("auto_show", autoShow);
			args.putBoolean("close_btn_enable", closeButtonEnabled);
			args.putString("extra_position", getPosition());

			adProvider = AdManager.getVendorByEntry(adItem).createAdView(
							 3, adItem.key, args,
							 getLastActivity(), this, this);
		} else {
			markAdFailed();
		}
	}

	// Release ad.
	public void destroyAd() {
		// Closes the provider but leaves adProvider set.
		if (adProvider != null) {
			adProvider.close();
		}
	}
}
// vi: ai nowrap tabstop=4 shiftwidth=4
