package com.bravovio.ad.adqxun;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.android.billingclient.api.c0_2;
import com.bravovio.ad.modules.ApiBannerResult;
import com.bravovio.web.HttpRequest;

import ads.AdListener2;
import network.HttpClient;
import network.HttpResponse2;
import network.ResponseCallback;

@SuppressLint("ViewConstructor")
public class AdBanner extends ViewGroup {
	public WebView webView;

	/**
	 * Smaller of the display's width and height, so the banner is never wider than the screen's
	 * short side, even in landscape.
	 */
	public int screenSize;
	/**
	 * Lets onAdShown fire once, even if the page sends ready-to-show again.
	 */
	public boolean shown;
	
	public AdListener2 adListener;

	public AdBanner(Context context, String placementId, int adType, String adId) {
		super(context);
		
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		screenSize = Math.min(dm.widthPixels, dm.heightPixels);
		shown = false;
		
		setVisibility(GONE);
		
		webView = new WebView(context);
		AdQxunUtils.initWebView(context, webView);
		
		// The loaded page reports its state through tcad:// URLs
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (!TextUtils.isEmpty(url)) {
					if (url.equals("tcad://ready-to-show")) {
						setVisibility(VISIBLE);
						
						if (!shown) {
							shown = true;
							if (adListener != null) {
								adListener.onAdShown(0);
							}
						}
						
						// Returning true stops the WebView loading the tcad URL itself. Any other
						// URL returns false and loads normally.
						return true;
					}
					
					else if (url.startsWith("tcad://clicked/")) {
						String clickUrl = url.substring("tcad://clicked/".length());
						// A target starting with outhttp has its out prefix stripped and is opened
						// by another app. Any other target goes to the listener unchanged.
						if (clickUrl.startsWith("outhttp")) {
							Intent jumpIntent = new Intent(Intent.ACTION_VIEW);
							jumpIntent.setData(Uri.parse(clickUrl.substring("out".length())));
							// NEW_TASK lets a non-Activity context start the activity. Any
							// exception, such as no app handling the URI, is dropped.
							jumpIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							try {
								getContext().startActivity(jumpIntent);
							} catch (Exception e) {}
						} else {
							if (adListener != null) {
								adListener.onAdOpenUrl(clickUrl);
							}
						}
						
						return true;
					}
					
					else if (url.startsWith("tcad://no-ad-to-show")) {
						if (adListener != null) {
							adListener.onAdFailed(0, 0);
						}
						
						return true;
					}
				}
				
				return false;
			}
		});
		
		addView(webView);
		
		
		ResponseCallback callback = new ResponseCallback() {
			@Override
			public void onResponse(HttpResponse2 response) {
				// A non-success status, an empty URL or another response type all end in
				// onAdFailed(0, 0).
				if (response.data instanceof ApiBannerResult) {
					ApiBannerResult result = (ApiBannerResult) response.data;
					if ("success".equals(result.status) &&
						!TextUtils.isEmpty(result.url)) {
						webView.loadUrl(result.url);
						
						if (adListener != null) {
							// Reported as soon as loading starts, before the page sends
							// ready-to-show.
							adListener.onAdLoaded(0);
						}
						
						return;
					}
				}
				
				if (adListener != null) {
					adListener.onAdFailed(0, 0);
				}
			}
		};
		
		
		HttpRequest request = HttpRequest.create("https://ads.example/api/app/banner/request")
		.setBody(c0_2.b(AdQxunUtils.buildParams(context, placementId, adType, adId)));
		HttpClient.enqueue(request, ApiBannerResult.class, callback, 0, null);
	}
	
    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    	int width = MeasureSpec.getSize(widthMeasureSpec);
    	if (width > screenSize) {
    		width = screenSize;
    	}
    	// Width to height is 6.4 to 1: a width of 720 gives 720 * 0.5 * 0.3125 = 112.5, truncated
    	// to 112.
    	int height = (int)(width * 0.5F * 0.3125F);

    	webView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
		    			MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));

    	setMeasuredDimension(width, height);
    }

    @Override
    public final void onLayout(boolean changed, int left, int top, int right, int bottom) {
    	webView.layout(0, 0, right - left, bottom - top);
    }

	public void setAdListener(AdListener2 listener) {
		adListener = listener;		
	}
}
