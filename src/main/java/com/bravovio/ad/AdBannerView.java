/*
 * Shows a single banner ad, which stays hidden until a loader reports success. Attaching to a
 * window calls loadAd. loadAd picks a vendor config, has that vendor build a loader, adds the
 * loader's view centered, and arms a 10-second timeout that reports an error. An error from the
 * current vendor adds it to the tried list and, unless positionKey pins a vendor index, posts a
 * retry. Detaching or disabling releases the loader.
 */
package com.bravovio.ad;

import ac.LogTags;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import me.AdRegistry;

public class AdBannerView extends AdAbsView {

	static {
		LogTags.register(AdBannerView.class);
	}
	

	private static abstract class TimeoutTask implements Runnable {}
	public TimeoutTask timeoutTask = new TimeoutTask() {
		@Override
		public final void run() {
			AdRegistry.getVendorName(AdRegistry.getVendorType(vendorConfig));
			onAdError(AdRegistry.getVendorType(vendorConfig), 0);
		}
	};

	private static abstract class RevealTask implements Runnable {}
	public RevealTask revealTask = new RevealTask() {
		@Override
		public final void run() {
			// The flags are checked when the task runs, so a hide or setDisabled call made after
			// the post still keeps the banner hidden.
			if (!disabled && loaded && visibleAllowed) {
				setVisibility(View.VISIBLE);
			}
		}
	};
	
	public int videoId = -1;
	
    public int retryCount = 0;
	private static abstract class RetryTask implements Runnable {}
	public RetryTask retryTask = new RetryTask() {
		@Override
		public final void run() {
			// Only the loader: release() would also drop the Activity that loadAd needs.
			destroyLoader();
			removeAllViews();
			if (getLastActivity() != null) {
				// retryCount lasts for the view's life. The first and second failures each start a
				// new load, and the third ends with markFinished, giving three loads in all.
				if (++retryCount < 3) {
					loadAd();
				} else {
					markFinished();
				}
			}
		}
	};

	public String positionKey;
    
    public boolean disabled = false;
    public boolean attached = false;
    public boolean loaded = false;
    public boolean visibleAllowed = true;
    
	public AdBannerView(Context context) {
		this(context, null);
	}

	public AdBannerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setVisibility(View.GONE);
	}

	@Override
	public int getAdViewType() {
		return 1;
	}

	@Override
	public final void onAttachedToWindow() {
		super.onAttachedToWindow();
		// attached must be set before loadAd runs, because loadAd returns early when it is false.
		attached = true;
		loadAd();
	}

	@Override
	public final void onDetachedFromWindow() {
		release();
		attached = false;
		super.onDetachedFromWindow();
	}

	@Override
	public final void onAdLoaded(int vendorType) {
		AdRegistry.getVendorName(vendorType);
		
		removeCallbacks(timeoutTask);
		
		super.onAdLoaded(vendorType);
		
		loaded = true;
		post(revealTask);
		
		//自动更新状态
		markLoaded();
	}

	@Override
	public final void onAdError(int vendorType, int errorCode) {
		AdRegistry.getVendorName(vendorType);
		super.onAdError(vendorType, errorCode);
		// An error from any other vendor type is only forwarded and recorded by the base class.
		if (vendorType == AdRegistry.getVendorType(vendorConfig)) {
			removeCallbacks(timeoutTask);
			loaded = false;
			addVendorConfig(vendorConfig);
			if (AdRegistry.getVendorIndex(positionKey) < 0) {
				post(retryTask);
			}
		}
	}

	public final void hide() {
		// Nothing in this class sets visibleAllowed back to true, so the banner stays hidden
		// through later loads.
		visibleAllowed = false;
		setVisibility(View.GONE);
	}

	public final void loadAd() {
		if (getLastActivity() == null || !attached || disabled) {
			return;
		}
		
		markLoading();

		removeAllViews();

		// A non-negative index pins one vendor config. Otherwise nextVendorConfig chooses with the
		// help of vendorHistory.
		int vendorIndex = AdRegistry.getVendorIndex(positionKey);
		if (vendorIndex >= 0) {
			vendorConfig = AdRegistry.getVendorConfig(adKey, getAdViewType(),
					vendorIndex);
		} else {
			vendorConfig = AdRegistry.nextVendorConfig(adKey, getAdViewType(),
					vendorHistory);
		}
		if (vendorConfig == null) {
			markFinished();
			return;
		}
		
		final String vendor = vendorConfig.vendor;
		loaded = false;
		
		Bundle args = new Bundle();
		args.putInt("video_id", videoId);
        args.putString("extra_position", getPosition());
        args.putBoolean("extra_big_banner", false);

        adLoader = AdRegistry.getVendor(vendorConfig).createLoader(getAdViewType(), vendorConfig.key, args, getLastActivity(), this);
        if (adLoader != null) {
            View bannerView = adLoader.adView;
            if (bannerView != null) {
                ViewGroup.LayoutParams whlp = bannerView.getLayoutParams();
                FrameLayout.LayoutParams lp;
                if (whlp != null && whlp instanceof FrameLayout.LayoutParams) {
                    lp = (FrameLayout.LayoutParams) whlp;
                } else {
                    lp = new FrameLayout.LayoutParams(-2, -2);
                }
                lp.gravity = Gravity.CENTER;
                addView(bannerView, lp);
            }
        }
		
		// Clearing first keeps one timeout pending. It is armed even when no loader was created,
		// so that case also becomes an error after 10 seconds.
		removeCallbacks(timeoutTask);
		postDelayed(timeoutTask, 10000L);
	}

	public void setDisabled(boolean disabled){
		this.disabled = disabled;
		// Enabling shows and reloads only when the last load succeeded and hide was not called;
		// otherwise it changes nothing.
		if(disabled){
			setVisibility(View.GONE);
			release();
		}else if(loaded&&visibleAllowed){
			setVisibility(View.VISIBLE);
			loadAd();
		}
	}
}
