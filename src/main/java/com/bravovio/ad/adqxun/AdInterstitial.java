/*
 * Shows an interstitial image ad. The constructor posts a request and, on a successful reply with
 * an image URL, stores the reply in result and hands the image to ImageLoader for the GIF view.
 * The image and the close button both start invisible, and the close button shows its icon at
 * reduced alpha while pressed. Clicking the image opens or reports its click URL and sends click
 * impressions, while the close button hides both views and reports the close. onMeasure sizes the
 * image from the reply or the bitmap, shrunk to fit, and onLayout centres it with the button at
 * its top-right corner.
 */
package com.bravovio.ad.adqxun;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.billingclient.api.c0_2;
import com.bravovio.ad.R;
import com.bravovio.ad.modules.ApiInterstitialResult;
import com.bravovio.web.HttpRequest;

import ads.AdListener2;
import ads.AdTracker;
import com.bravovio.image.ImageLoader;
import network.HttpClient;
import network.HttpResponse2;
import network.ResponseCallback;

import pl.droidsonroids.gif.GifImageView;

@SuppressLint("ViewConstructor")
public class AdInterstitial extends ViewGroup {
	public String adId;
	public GifImageView gifView;
	public ImageView closeButton;

	public boolean dismissed;
	public boolean closeBtnEnabled = true;
	public ApiInterstitialResult result;

	public Bitmap image;

	public AdListener2 adListener;
	
	@SuppressLint("SetJavaScriptEnabled")
	public AdInterstitial(Context context, String placementId, int adType, String adId) {
		super(context);

		this.adId = adId;
		
		dismissed = false;
		
		gifView = new GifImageView(context);
		gifView.setVisibility(INVISIBLE);
		gifView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
		    	// Clicks do nothing until a successful reply has set result with a click URL.
		    	if (result != null) {
		    		if (result.click_url != null) {
				    	// outhttp targets lose their out prefix and open in another app, and
				    	// others go to the listener. Either way onAdClicked fires and the click
				    	// impressions are sent.
				    	if (result.click_url.startsWith("outhttp")) {
				    		Intent jumpIntent = new Intent(Intent.ACTION_VIEW);
				    		jumpIntent.setData(Uri.parse(result.click_url.substring("out".length())));
				    		jumpIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							try {
								getContext().startActivity(jumpIntent);
							} catch (Exception e) {}
				    	} else {
							if (adListener != null) {
								adListener.onAdOpenUrl(result.click_url);
							}
				    	}
				    	
						if (adListener != null) {
							adListener.onAdClicked(0);
						}
						
						AdTracker.sendImpressions(result.click_impressions);
		    		}
		    	}
			}
		});
		
		addView(gifView);
		
		closeButton = new ImageView(context);
		closeButton.setImageDrawable(StateListDrawableWithOpacity(context.getResources(), R.drawable.ad_close_btn, 127));
		closeButton.setVisibility(INVISIBLE);
		closeButton.setOnClickListener(new OnClickListener() {
		    @Override
		    public void onClick(View v) {
		    	// Only the two child views are hidden. This view stays in place, and onAdClosed is
		    	// sent with true.
		    	gifView.setVisibility(INVISIBLE);
		    	closeButton.setVisibility(INVISIBLE);
		    	
				if (adListener != null) {
					adListener.onAdClosed(0, true);
				}
		    }
		});
		
		addView(closeButton);
		
		ResponseCallback callback = new ResponseCallback() {
			@Override
			public void onResponse(HttpResponse2 response) {
				if (response.data instanceof ApiInterstitialResult) {
					ApiInterstitialResult result = (ApiInterstitialResult) response.data;
					if ("success".equals(result.status) &&
						!TextUtils.isEmpty(result.image)) {
						// The local result shadows the field, so the field is set through
						// AdInterstitial.this before the image load, letting onMeasure use the
						// reply's size.
						AdInterstitial.this.result = result;
						ImageLoader.loadImage(result.image, null, new InterstitialImageCallback(AdInterstitial.this), gifView, -1);
						
						if (adListener != null) {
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
		
		HttpRequest request = HttpRequest.create("https://ads.example/api/app/interstitial_ad2/request")
		.setBody(c0_2.b(AdQxunUtils.buildParams(context, placementId, adType, adId)));
		HttpClient.enqueue(request, ApiInterstitialResult.class, callback, 0, null);
		
		setBackgroundResource(R.color.background_color);
	}

	@Override
	public final void onLayout(boolean changed, int left, int top, int right, int bottom) {
		int rcWidth = right - left;
		int rcHeight = bottom - top;
	
		int realWidth = gifView.getMeasuredWidth();
		int realHeight = gifView.getMeasuredHeight();
	
		int imageLeft = (rcWidth - realWidth)/2;
		// Centres the image: in a view 1080 wide with an image 540 wide, imageLeft is (1080 - 540)
		// / 2 = 270 and imageRight is 810.
		int imageToop = (rcHeight - realHeight)/2;
		int imageRight = (rcWidth + realWidth)/2;
		int imageBottom = (rcHeight + realHeight)/2;
		
		gifView.layout(imageLeft, imageToop, imageRight, imageBottom);
		
		int buttomWidth = closeButton.getMeasuredWidth();
		int buttomHeight = closeButton.getMeasuredHeight();
	
		// The close button's right and top edges line up with the image's top-right corner.
		int buttomLeft = imageRight - buttomWidth;
		int buttomTop = imageToop;
		int buttomRight = imageRight;
		int buttomBottom = imageToop + buttomHeight;
		
		closeButton.layout(buttomLeft, buttomTop, buttomRight, buttomBottom);	
	}

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    	int width = MeasureSpec.getSize(widthMeasureSpec);
    	int height = MeasureSpec.getSize(heightMeasureSpec);
    	
    	// Convert dp to pixels
    	float scale = getResources().getDisplayMetrics().density;
    	
    	int realWidth;
    	int realHeight;
    	// Reply sizes are in dp and are used when both are positive. Otherwise the bitmap's pixel
    	// size is used, also multiplied by density. Height is scaled once below, for both
    	// branches.
    	if (result != null && result.width > 0 && result.height > 0) {
        	realWidth = (int)(result.width * scale);
        	realHeight = result.height;
    	} else {
        	realWidth = (int)(getImageWidth() * scale);
        	realHeight = getImageHeight();
    	}
    	realHeight = (int)(realHeight * scale);
    	
    	// Scale the image down to fit, keeping its aspect ratio
    	if (realWidth > width || realHeight > height) {
    		// Comparing cross products picks the binding side without dividing. For example, a 300
    		// by 250 reply at density 2 gives 600 by 500. In a 540 by 960 view, 540 * 500 = 270000
    		// is not more than 960 * 600 = 576000, so the width binds and the height becomes 540 *
    		// 500 / 600 = 450.
    		if (width * realHeight > height * realWidth) {
    			realWidth = height * realWidth / realHeight;
    			realHeight = height;
    		} else {
    			realHeight = width * realHeight / realWidth;
    			realWidth = width;
    		}
    	}

    	gifView.measure(MeasureSpec.makeMeasureSpec(realWidth, MeasureSpec.EXACTLY),
		    			MeasureSpec.makeMeasureSpec(realHeight, MeasureSpec.EXACTLY));

    	// UNSPECIFIED lets the close button take its drawable's natural size.
    	int closeBtnWidth = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
    	int closeBtnHeight = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
    	closeButton.measure(closeBtnWidth, closeBtnHeight);

    	// The interstitial takes the full sizes from its parent's specs, whatever the image size.
    	setMeasuredDimension(width, height);
    }
	
	private int getImageWidth() {
		// Zero with no bitmap, so without reply sizes the image is measured at zero.
		return image != null ? image.getWidth() : 0;
	}

	private int getImageHeight() {
		return image != null ? image.getHeight() : 0;
	}
	
	public void setAdListener(AdListener2 listener) {
		adListener = listener;
	}
	
	public void setCloseBtnEnable(boolean enable) {
		closeBtnEnabled = enable;
	}

	// Pressed state shows the same bitmap drawn with the given alpha
	@SuppressWarnings("deprecation")
	private static StateListDrawable StateListDrawableWithOpacity(Resources res, int drawableResId, int opacity) {
		Drawable normal = res.getDrawable(drawableResId);
		Drawable pressed = null;
		// Only a BitmapDrawable is copied with reduced alpha. For any other drawable, the pressed
		// state gets null.
		if (normal instanceof BitmapDrawable) {
	        Paint paint = new Paint();
	        paint.setAlpha(opacity);
	        Bitmap drawable = ((BitmapDrawable)normal).getBitmap();
	        
	        // A new ARGB_8888 bitmap of the same size receives the source drawn with the paint's
	        // alpha, 127 of 255 from the caller.
	        Bitmap bitmap = Bitmap.createBitmap(drawable.getWidth(), drawable.getHeight(), Bitmap.Config.ARGB_8888);
	        
	        Canvas canvas = new Canvas(bitmap);
	        canvas.drawBitmap(drawable, 0, 0, paint);

	        pressed = new BitmapDrawable(res, bitmap);
		}
		
		StateListDrawable stateList = new StateListDrawable();
		// Pressed is added before the empty state set because a StateListDrawable uses the first
		// matching entry, and the empty set matches every state.
		stateList.addState(new int[] { android.R.attr.state_pressed }, pressed);
		stateList.addState(new int[] {  }, normal);
		return stateList;
	}
}
