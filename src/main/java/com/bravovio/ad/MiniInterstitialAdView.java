/*
 * Mini-interstitial (type 7) ad container using the default config and an unprefixed interval key,
 * with no format or fill flags. show() loads a weighted pick only once the interval has elapsed.
 * Each failure posts an immediate reload, with adKeys as the exclusion list, and layout happens on
 * attach or after a reload.
 */
package com.bravovio.ad;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

// Mini-Interstitial view.
public class MiniInterstitialAdView extends BaseAdView {
	public MiniInterstitialAdView(Context context) {
		super(context);
		setVisibility(View.GONE);
	}

	@Override
	protected int getAdViewType() {
		return 7;
	}

//----------------------------------------------------------------------------------
	public boolean hasAdView() {
		return (adProvider != null);
	}

	public boolean showIfReady() {
		if (adProvider != null && adProvider.canShow() &&
			getLastActivity() != null) {
			setVisibility(View.VISIBLE);
			// The null position matches the key that show() checks with isIntervalElapsed.
			AdManager.saveLastShowTime(getLastActivity(), null, 7);
			return true;
		}
		return false;
	}

	public void show() {
		if (getLastActivity() == null) {
			return;
		}

		if (AdManager.isIntervalElapsed(getLastActivity(), null, 7)) {
			loadAd();
			markAdRequested();
		}
	}

//----------------------------------------------------------------------------------
	@Override
	public void onAdReceived(final int adViewType) {
		new StringBuilder().append("AdMiniInterstitial onReceiveAd ").append(AdManager.getVendorKey(adViewType));
		super.onAdReceived(adViewType);

		markAdShown();
	}

	@Override
	public void onAdFailed(final int adViewType, final int error) {
		new StringBuilder().append("AdMiniInterstitial onReceiveAdFailed ").append(AdManager.getVendorKey(adViewType));
		super.onAdFailed(adViewType, error);
		addAdKey(adItem);

		// There is no retry counter, so reloading continues while failures keep arriving and an
		// Activity is present.
		post(reloadRunnable);
	}

//----------------------------------------------------------------------------------
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();

		layoutAdView();
	}

	@Override
	protected void onDetachedFromWindow() {
		releaseAd();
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
	private Runnable reloadRunnable = new Runnable() {
		@Override
		public void run() {
			// Only the provider: releaseAd would also drop the Activity that loadAd needs.
			releaseProvider();
			if (getLastActivity() != null) {
				loadAd();
				layoutAdView();
			}
		}
	};

	private void layoutAdView() {
		if (getLastActivity() == null) {
			return;
		}

		// Clears children even without a provider view and, unlike the interstitial, does not wait
		// for attachment.
		removeAllViews();
		if (adProvider != null && adProvider.getView() != null) {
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

	private void loadAd() {
		if (getLastActivity() == null) {
			return;
		}

		// Passes adKeys as the exclusion list.
		adItem = AdManager.pickEntry(7, adKeys);
		if (adItem != null) {
			new StringBuilder().append("AdMiniInterstitial init ").append(adItem.vendor);
			// No argument Bundle is passed, unlike the interstitial.
			adProvider = AdManager.getVendorByEntry(adItem).createAdView(
							 7, adItem.key, null,
							 getLastActivity(), this, this);
		} else {
			markAdFailed();
		}
	}

	// Release ad.
	public void destroyAd() {
		if (adProvider != null) {
			adProvider.close();
		}
	}
}
// vi: ai nowrap tabstop=4 shiftwidth=4
