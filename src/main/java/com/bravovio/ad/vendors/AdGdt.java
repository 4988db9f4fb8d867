/*
 * Wraps the com.qq.e ad SDK's banner, interstitial, splash and native ads behind AdBaseView and
 * registers a factory for them under vendor key 7. The factory picks the ad form from the source
 * number. The constructor then splits the id string, builds the matching SDK object and subscribes
 * this instance as its listener. SDK callbacks become AdListener events, and an interstitial
 * readiness flag feeds canShow and isReady.
 */
package com.bravovio.ad.vendors;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.qq.e.ads.banner.ADSize;
import com.qq.e.ads.banner.BannerADListener;
import com.qq.e.ads.banner.BannerView;
import com.qq.e.ads.interstitial.InterstitialAD;
import com.qq.e.ads.interstitial.InterstitialADListener;
import com.qq.e.ads.nativ.NativeAD;
import com.qq.e.ads.nativ.NativeADDataRef;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.bravovio.ad.AdBaseView;
import com.bravovio.ad.AdListener;
import com.bravovio.ad.AdManager;
import com.bravovio.ad.AdNativeInfo;
import com.bravovio.ad.AdVendor;
import com.bravovio.ad.gdt.R;

import java.util.List;

public class AdGdt extends AdBaseView implements BannerADListener, InterstitialADListener, SplashADListener {

	private static class AdGdtFactory extends AdVendor {

		public boolean supportsType(int type) {
			// Sources 1 (banner), 3 and 7 (interstitial), 4 (splash) and 5 (native) are accepted;
			// any other source makes createAdView return null.
			return type == 1 || type == 3
					|| type == 4 || type == 5
					|| type == 7;
		}

		@Override
		public AdBaseView createAdView(int source, String adId, Bundle extras, Activity activity, ViewGroup container,
                             AdListener listener) {
			if (supportsType(source)) {
				return new AdGdt(adId, activity, container, listener, source);
			}
			return null;
		}
	}
	
	static {
		AdManager.registerVendor(AdManager.getVendorKey(7), new AdGdtFactory());
	}
	
	/**
	 * Sizes the banner to a 32:5 width-to-height box placed at the top-left corner; width and
	 * height carry the measured result from onMeasure to onLayout.
	 */
	private static class AdGdtContainer extends ViewGroup {
		
        int width, height;
        BannerView bannerView;
        
		public AdGdtContainer(Context context, BannerView bannerView) {
			super(context);
			this.bannerView = bannerView;
			addView(bannerView);
		}
		
		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			int w = MeasureSpec.getSize(widthMeasureSpec);
			// The height limit follows from the parent width: a 640-pixel width gives 640 * 5 / 32
			// = 100.
			int h = w * 5 / 32;
			bannerView.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.AT_MOST),
					MeasureSpec.makeMeasureSpec(h, MeasureSpec.AT_MOST));
            width = bannerView.getMeasuredWidth();
            height = bannerView.getMeasuredHeight();
            // A banner measured wider than 32:5 has its width cut to match its height and is
            // measured again; for 640 by 80, 3200 > 2560, so width becomes 80 * 32 / 5 = 512.
            if (width * 5 > height * 32) {
            	width = height * 32 / 5;
            	bannerView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST),
    					MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
                width = bannerView.getMeasuredWidth();
                height = bannerView.getMeasuredHeight();
            }
            setMeasuredDimension(width, height);
		}
		
		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b) {
			bannerView.layout(0, 0, width, height);
		}
	}
	
	private InterstitialAD interstitialAd;
	private NativeADDataRef nativeAdData;
	private boolean interstitialReady;
	private Activity activity;
	
	private AdNativeInfo adInfo;
	private int adType;
	
	private Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Scheduled only for source 7; it reports error code 0 using the base class's adType, since
	 * this class declares its own adType field for the native position.
	 */
	private Runnable timeoutTask = new Runnable() {
		
		@Override
		public void run() {
			handler.removeCallbacks(this);
			if (listener != null) {
				listener.onAdFailed(AdGdt.super.adType, 0);
			}
		}
	};
	
	private AdGdt(String adId, Activity activity, ViewGroup container, AdListener listener, int source) {
		super(7, listener);
		// The id string needs at least two comma-separated parts, or no SDK object is created and
		// no listener event is ever sent; source 5 also reads a third part and parses the first as
		// an integer.
		String[] ids = adId.split(",");
		if (ids.length >= 2) {
			this.activity = activity;
			if (source == 1) {
				BannerView bannerView = new BannerView(activity, ADSize.BANNER, ids[0], ids[1]);
				bannerView.setRefresh(30);
				bannerView.loadAD();
				bannerView.setADListener(this);
				view = new AdGdtContainer(activity, bannerView);
			} else if (source == 3) {
				interstitialAd = new InterstitialAD(activity, ids[0], ids[1]);
				interstitialAd.setADListener(this);
				interstitialReady = false;
				interstitialAd.loadAD();
			} else if (source == 7) {
				interstitialAd = new InterstitialAD(activity, ids[0], ids[1]);
				interstitialAd.setADListener(this);
				interstitialReady = false;
				interstitialAd.loadAD();
				// Gives the interstitial 10000 ms to load; onADReceive and onNoAD remove the task
				// so only one outcome is reported.
				handler.postDelayed(timeoutTask, 10000);
			} else if (source == 4) {
				container.setVisibility(View.VISIBLE);
				new SplashAD(activity, container, ids[0], ids[1], this);
			} else if (source == 5) {
				adType = Integer.valueOf(ids[0]);
				NativeAD nativeAd = new NativeAD(activity, ids[1], ids[2], new NativeAD.NativeAdListener() {
					
					@Override
					public void onADStatusChanged(NativeADDataRef ad) {
						
					}
					
					@Override
					public void onADLoaded(List<NativeADDataRef> list) {
						// A null or empty list returns silently, so the listener hears neither
						// success nor failure for this load.
						if (list == null || list.size() == 0) {
							return;
						}
						// Only the first ad is kept: its data fill the payload returned by
						// getPayload, and the reference is held so a later click can be forwarded.
						NativeADDataRef ad = list.get(0);
						adInfo = new AdNativeInfo();
						adInfo.position = adType;
						adInfo.iconUrl = ad.getIconUrl();
						adInfo.title = ad.getTitle();
						adInfo.desc = ad.getDesc();
						nativeAdData = ad;
						AdGdt.this.listener.onAdReceived(AdGdt.super.adType);
					}
					
					@Override
					public void onADError(NativeADDataRef ad, int errorCode) {
						AdGdt.this.listener.onAdFailed(AdGdt.super.adType, errorCode);
					}
					
					@Override
					public void onNoAD(int errorCode) {
						AdGdt.this.listener.onAdFailed(AdGdt.super.adType, errorCode);
					}
				});
				nativeAd.loadAD(4);
			}
		}
	}
	
	@Override
	public void release() {
		interstitialAd = null;
		super.release();
	}
	
	/* NativeAd Methods Begin */
	
	@Override
	public Object getPayload() {
		return adInfo;
	}
	
	@Override
	public void addToLayout(final FrameLayout contentView, Object payload) {
		if (contentView != null) {
			View.OnClickListener listener = new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					AlertDialog.Builder builder = new AlertDialog.Builder(activity);
					builder.setMessage(R.string.dialog_message);
					builder.setTitle(R.string.dialog_title);
					builder.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							nativeAdData.onClicked(contentView);
						}
					});
					builder.setNegativeButton(R.string.dialog_cancel, null);
					AlertDialog alterDialog = builder.create();
					alterDialog.show();
				}
			};
			
			contentView.setOnClickListener(listener);
		}
	}
	
	/* NativeAd Methods End */
	
	/* InterstitialAd Methods Begin*/
	
	@Override
	public boolean canShow() {
		// Showing is a side effect here: a true result means show() has already been called on the
		// interstitial.
		boolean result = interstitialAd != null && interstitialReady;
		if (result) {
			interstitialAd.show();
		}
		return result;
	}

	@Override
	public boolean isReady() {
		return interstitialAd != null && interstitialReady;
	}
	
	/* InterstitialAd Methods End*/
	
	
	/* BannerADListener Methods Begin*/

	@Override
	public void onNoAD(int error) {
		// Cancels the source-7 timeout first so the timer cannot report a second failure after
		// this one.
		handler.removeCallbacks(timeoutTask);
		if (listener != null) {
			listener.onAdFailed(super.adType, error);
		}
	}

	@Override
	public void onADReceiv() {
		if (listener != null) {
			listener.onAdReceived(super.adType);
		}
	}

	@Override
	public void onADExposure() {
		if (listener != null) {
			listener.onAdShown(super.adType);
		}
	}

	@Override
	public void onADClosed() {
		if (listener != null) {
			listener.onAdStateChanged(super.adType, true);
		}
	}

	@Override
	public void onADClicked() {
		if (listener != null) {
			listener.onAdClosed(super.adType);
		}
	}

	@Override
	public void onADLeftApplication() {
		if (listener != null) {
			listener.onAdStateChanged(super.adType, true);
		}
	}
	
	/* BannerADListener Methods End*/


	/* InterstitialADListener Methods Begin*/
	@Override
	public void onADOpenOverlay() {
	}
	
	@Override
	public void onADCloseOverlay() {
	}

	@Override
	public void onADReceive() {
		// The flag is set before the listener is told, so a listener that calls isReady or canShow
		// from onAdReceived sees the ad as ready.
		interstitialReady = true;
		handler.removeCallbacks(timeoutTask);
		if (listener != null) {
			listener.onAdReceived(super.adType);
		}
	}
	/* InterstitialADListener Methods End*/


	/* SplashADListener Methods Begin*/
	@Override
	public void onADOpened() {
	}

	@Override
	public void onADDismissed() {
		// A dismissed splash is reported as a state change with true, the same event that
		// onADClosed and onADLeftApplication send.
		if (listener != null) {
			listener.onAdStateChanged(super.adType, true);
		}
	}

	@Override
	public void onADPresent() {
		if (listener != null) {
			listener.onAdShown(super.adType);
		}
	}
	/* SplashADListener Methods End*/
}
