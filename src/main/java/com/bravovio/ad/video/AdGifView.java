/*
 * Requests an image ad as soon as the view is built, downloads the image, and shows it centered
 * with a close button when asked. The response callback stores the result and starts loadImage,
 * and its bitmap callback sets adShown, which gates isAdReady and show. show makes both children
 * visible and sends shown and impression reports; close hides them and reports a state change. A
 * click opens an external link or passes the URL to the listener, then reports closure and click
 * tracking. onMeasure sizes the image from the declared ad size or the bitmap, scaled by density
 * and fitted into the view.
 */
package com.bravovio.ad.video;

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

import ads.api.ApiAdImageResult;
import com.bravovio.ad.AdListener;
import com.bravovio.ad.TrackingUtils;
import com.bravovio.ad.base.R;
import com.bravovio.web.ResponseCallback;
import com.bravovio.web.WebResponse;
import image.loader.DiskBitmapLoader;
import image.loader.ImageTaskManager;
import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

import java.io.File;
import java.io.IOException;

public class AdGifView extends ViewGroup {
    private AdListener adListener;
    private ApiAdImageResult adInfo;
    /**
     * Set only after a non-null bitmap arrives. isAdReady returns it, and show does nothing while
     * it is false.
     */
    private boolean adShown;
    private boolean closeButtonEnabled = true;
    private ImageView closeButton;
    private Runnable clickTask = new Runnable() {
        @Override
        public void run() {
            gifView.performClick();
        }
    };
    private GifImageView gifView;
    private Bitmap imageBitmap;
    private String slotId;

    /**
     * The ad request starts here, so receipt and failure callbacks reach adListener only if it is
     * set before the response is handled. The image and close button start invisible and are the
     * only two children, which onMeasure and onLayout position.
     */
    public AdGifView(final Context context, String placement, int globalOrder, String slotId) {
        super(context);
        this.slotId = slotId;
        this.adShown = false;
        this.gifView = new GifImageView(context);
        this.gifView.setVisibility(View.INVISIBLE);
        this.gifView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adInfo != null && adInfo.clickUrl != null) {
                    // A URL made of "out" followed by an http link loses its first three
                    // characters, leaving the http link. Any exception from starting the activity,
                    // such as no app able to handle it, is ignored.
                    if (adInfo.clickUrl.startsWith("outhttp")) {
                        // Strip the "out" prefix and open the link outside the app.
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(adInfo.clickUrl.substring(3)));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        try {
                            getContext().startActivity(intent);
                        } catch (Exception e) {
                        }
                    } else if (adListener != null) {
                        adListener.onAdClicked(adInfo.clickUrl);
                    }
                    // Runs after either branch whenever the ad has a click URL. It reports
                    // onAdClosed and sends the click tracking even when no activity was started.
                    if (AdGifView.this.adListener != null) {
                        AdGifView.this.adListener.onAdClosed(0);
                    }
                    TrackingUtils.reportOthers(adInfo.clickImpressions);
                }
            }
        });
        addView(this.gifView);
        this.closeButton = new ImageView(context);
        this.closeButton.setImageDrawable(createPressedDrawable(context, R.drawable.a));
        this.closeButton.setVisibility(View.INVISIBLE);
        this.closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                AdGifView.this.close();
            }
        });
        addView(this.closeButton);
        AdQxunUtils.loadAd(context, placement, globalOrder, slotId, new ResponseCallback() {
            @Override
            public void onResponse(WebResponse response) {
                // Only a "success" status with a non-empty image counts as received. A null
                // response, another data type or any other status falls through to onAdFailed.
                if (response != null && (response.data instanceof ApiAdImageResult)) {
                    ApiAdImageResult result = (ApiAdImageResult) response.data;
                    if ("success".equals(result.status) && !TextUtils.isEmpty(result.image)) {
                        adInfo = result;
                        loadImage();
                        if (AdGifView.this.adListener != null) {
                            AdGifView.this.adListener.onAdReceived(0);
                        }
                        return;
                    }
                }
                if (AdGifView.this.adListener != null) {
                    AdGifView.this.adListener.onAdFailed(0, 0);
                }
            }
        });
        setBackgroundResource(R.color.b);
    }

    private int getImageHeight() {
        if (this.imageBitmap != null) {
            return this.imageBitmap.getHeight();
        }
        return 0;
    }

    private int getImageWidth() {
        if (this.imageBitmap != null) {
            return this.imageBitmap.getWidth();
        }
        return 0;
    }

    /**
     * Copies the bitmap into a new ARGB_8888 bitmap through a paint with the alpha clamped to
     * 0..255, leaving the source bitmap unchanged. It returns null for anything that is not a
     * BitmapDrawable.
     */
    private static Drawable withAlpha(Resources resources, Drawable originDrawable, int alpha) {
        if (originDrawable == null || !(originDrawable instanceof BitmapDrawable)) {
            return null;
        }
        if (alpha < 0) {
            alpha = 0;
        }
        if (alpha > 255) {
            alpha = 255;
        }
        Paint paint = new Paint();
        paint.setAlpha(alpha);
        Bitmap bitmap = ((BitmapDrawable) originDrawable).getBitmap();
        Bitmap alphaBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        new Canvas(alphaBitmap).drawBitmap(bitmap, 0.0f, 0.0f, paint);
        return new BitmapDrawable(resources, alphaBitmap);
    }

    /**
     * Order matters: StateListDrawable uses the first entry that matches, and the empty state set
     * matches every state, so the pressed entry has to be added first.
     */
    private static StateListDrawable createPressedDrawable(Context context, int imageResId) {
        Resources resources = context.getResources();
        StateListDrawable drawable = new StateListDrawable();
        Drawable normal = resources.getDrawable(imageResId);
        // Half-transparent copy for the pressed state.
        drawable.addState(new int[]{android.R.attr.state_pressed}, withAlpha(resources, normal, 127));
        drawable.addState(new int[0], normal);
        return drawable;
    }

    private void loadImage() {
        if (this.adInfo == null) {
            return;
        }
        // The image view is passed as the target, which is why showBitmap casts the target back to
        // GifImageView.
        ImageTaskManager.loadBitmapWithTarget(this.adInfo.image, new ImageTaskManager.DisplayCallback() {
            @Override
            public void showPlaceholder(Object target, int defaultResId) {
                // A placeholder here means the load failed: adShown stays false and the listener
                // gets onAdFailed.
                if (AdGifView.this.adListener != null) {
                    AdGifView.this.adListener.onAdFailed(0, 0);
                }
            }

            @Override
            public void showBitmap(Object target, Bitmap bitmap) {
                if (bitmap != null) {
                    AdGifView.this.imageBitmap = bitmap;
                    GifImageView gvImage = (GifImageView) target;
                    // The still bitmap is set first. If the file cached for the image URL decodes
                    // as a GIF, the animated drawable replaces it; otherwise the IOException is
                    // ignored and the still image remains.
                    gvImage.setImageBitmap(bitmap);
                    try {
                        gvImage.setImageDrawable(new GifDrawable(new File(DiskBitmapLoader.getCachePath(adInfo.image))));
                    } catch (IOException ioe) {
                    }
                    // The ad counts as ready even when the GIF could not be decoded.
                    AdGifView.this.adShown = true;
                }
            }
        }, this.gifView, -1);
    }

    public void close() {
        this.gifView.setVisibility(View.INVISIBLE);
        this.closeButton.setVisibility(View.INVISIBLE);
        if (this.adListener != null) {
            this.adListener.onAdStateChanged(0, true);
        }
    }

    public boolean isAdReady() {
        return this.adShown;
    }

    /**
     * Does nothing until the image has loaded. Every call that passes this check reports the
     * impression again.
     */
    public void show() {
        if (this.adShown) {
            this.gifView.setVisibility(View.VISIBLE);
            if (this.closeButtonEnabled) {
                this.closeButton.setVisibility(View.VISIBLE);
            }
            if (this.adListener != null) {
                this.adListener.onAdShown(0);
            }
            if (this.adInfo != null) {
                AdQxunUtils.reportImpression(getContext(), this.adInfo.key, this.slotId);
                TrackingUtils.reportOthers(this.adInfo.impressions);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int width = right - left;
        int height = bottom - top;
        int gifWidth = this.gifView.getMeasuredWidth();
        int gifHeight = this.gifView.getMeasuredHeight();
        // Centers the image. For a 600x800 view and a 600x93 image, the bounds are 0,353 to
        // 600,446.
        int gifLeft = (width - gifWidth) / 2;
        int gifTop = (height - gifHeight) / 2;
        int gifRight = (width + gifWidth) / 2;
        this.gifView.layout(gifLeft, gifTop, gifRight, (height + gifHeight) / 2);
        // Close button sits in the top-right corner of the image.
        int buttonWidth = this.closeButton.getMeasuredWidth();
        this.closeButton.layout(gifRight - buttonWidth, gifTop, gifRight, gifTop + this.closeButton.getMeasuredHeight());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        float scale = getResources().getDisplayMetrics().density;
        int displayWidth = -1;
        int displayHeight = -1;
        // The declared ad size is used when both sides are positive. Otherwise the bitmap size is
        // used, which is 0x0 until a bitmap has loaded.
        if (this.adInfo == null || this.adInfo.width <= 0 || this.adInfo.height <= 0) {
            displayWidth = (int) (((float) getImageWidth()) * scale);
            displayHeight = (int) (((float) getImageHeight()) * scale);
        } else {
            displayWidth = (int) (((float) this.adInfo.width) * scale);
            displayHeight = (int) (((float) this.adInfo.height) * scale);
        }
        // Shrink to fit while keeping the aspect ratio.
        if (displayWidth > width || displayHeight > height) {
            // Compares aspect ratios by cross-multiplying. Example at density 2: a declared 320x50
            // ad becomes 640x100 in a 600x800 view. Since 600*100 = 60000 is not above 800*640,
            // the width is fitted: height = 100*600/640 = 93, width = 600.
            if (width * displayHeight > height * displayWidth) {
                displayWidth = (displayWidth * height) / displayHeight;
                displayHeight = height;
            } else {
                displayHeight = (displayHeight * width) / displayWidth;
                displayWidth = width;
            }
        }
        this.gifView.measure(MeasureSpec.makeMeasureSpec(displayWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(displayHeight, MeasureSpec.EXACTLY));
        // The close button keeps the natural size of its drawable.
        this.closeButton.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        // The view takes the full size carried by the specs, whatever the image size.
        setMeasuredDimension(width, height);
    }

    public void setAdListener(AdListener listener) {
        this.adListener = listener;
    }

    public void setCloseBtnEnable(boolean enable) {
        this.closeButtonEnabled = enable;
    }
}
