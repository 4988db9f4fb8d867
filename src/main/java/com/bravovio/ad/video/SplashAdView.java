/*
 * A full-screen view that requests a list of splash images in its constructor and shows them one
 * after another, each centered with a seconds countdown badge at the top right. The constructor
 * also posts a 2-second timeout; if no response arrives first, the view turns transparent, marks
 * itself dismissed and reports failure, and a later response only preloads the images. After a
 * good response, showItem displays an item, schedules the next one after that item's duration and
 * loads its bitmap, replacing it with an animated drawable when the cached file decodes. A click
 * opens the item's link or passes it to the listener, then stops both timers and reports the ad
 * closed.
 */
package com.bravovio.ad.video;

import ads.api.ApiSplashesResult;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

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

public class SplashAdView extends ViewGroup {

    /**
     * Runs the countdown and timeout runnables; nextRunnable instead goes through the view's own
     * queue, so it must be removed with the view's removeCallbacks.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    private ApiSplashesResult.SplashItem[] items;
    /**
     * showItem increments this before displaying, so it points one past currentItem.
     */
    private int itemIndex;
    /**
     * Seconds left to display; each tick shows the value, then decrements it.
     */
    private int countdown;
    private ApiSplashesResult.SplashItem currentItem;
    /**
     * Used only to give onMeasure the image's aspect ratio.
     */
    private Bitmap image;
    private GifImageView gifView;
    private final TextView countdownView;
    private final int rightMargin;
    private final int closeSize;

    private final int topMargin;

    /**
     * Once set by the timeout, a late response only preloads images and reports nothing.
     */
    private boolean dismissed;

    /**
     * Guards the once-per-view onAdShown call and first impression report.
     */
    private boolean shown;

    private AdListener adListener;

    private String adTag;

    private Runnable clickRunnable = new Runnable() {
        @Override
        public void run() {
            gifView.performClick();
        }
    };

    private Runnable countdownRunnable = new Runnable() {
        @Override
        public void run() {
            // Example: countdown 3 shows 3, 2, 1, 0 at one-second steps, then stops reposting at
            // -1.
            if (countdown >= 0) {
                countdownView.setVisibility(View.VISIBLE);
                countdownView.setText(getContext().getString(R.string.countdownFormat, countdown));
                countdown--;
                handler.postDelayed(this, 1000);
            } else {
                handler.removeCallbacks(this);
            }
        }
    };

    /**
     * Fires 2000 ms after construction unless the response callback removes it first.
     */
    private Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            setBackgroundColor(Color.TRANSPARENT);
            dismissed = true;
            if (adListener != null) {
                adListener.onAdFailed(0, 0);
            }
        }
    };

    /**
     * Advances to the next item when the current item's duration ends.
     */
    private Runnable nextRunnable = new Runnable() {
        @Override
        public void run() {
            showItem();
        }
    };

    public SplashAdView(Context context, String sourceUrl, boolean isSourceRef, String adTag) {
        super(context);

        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Converted from dp to pixels; for example, at density 2.0 the badge becomes 56 px square,
        // with a 36 px right and 18 px top margin.
        int countdownTextSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,12f, dm);
        rightMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 18, dm);
        closeSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 28, dm);
        topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 9, dm);

        this.adTag = adTag;

        gifView = new GifImageView(context);
        gifView.setScaleType(ImageView.ScaleType.FIT_XY);

        countdownView = new TextView(context);
        countdownView.setGravity(Gravity.CENTER);
        countdownView.setTextColor(Color.BLACK);
        countdownView.setTextSize(TypedValue.COMPLEX_UNIT_PX, countdownTextSize);
        countdownView.setBackgroundResource(R.drawable.countdownBackground);
        // Stays hidden until the first countdown tick; onLayout only places it when visible.
        countdownView.setVisibility(View.INVISIBLE);

        gifView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (currentItem != null && currentItem.clickUrl != null) {
                    // Urls prefixed with "out" are opened in an external app
                    if (currentItem.clickUrl.startsWith("outhttp")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(currentItem.clickUrl.substring(3)));
                        // NEW_TASK is needed because the view's context may not be an Activity; a
                        // failure to start, such as no handling app, is ignored.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        //noinspection EmptyCatchBlock
                        try {
                            getContext().startActivity(intent);
                        } catch (Exception e) {
                        }
                    } else if (adListener != null) {
                        adListener.onAdClicked(currentItem.clickUrl);
                    }

                    // The click is tracked in both branches.
                    TrackingUtils.trackClickTrack(getContext(), Integer.toString(currentItem.id), adTag);

                    // Stopping the next-item and countdown timers halts the sequence on the
                    // current item before closing is reported.
                    removeCallbacks(nextRunnable);
                    handler.removeCallbacks(countdownRunnable);
                    if (adListener != null) {
                        adListener.onAdClosed(0);
                    }

                    TrackingUtils.reportOthers(currentItem.clickImpressions);
                }
            }
        });

        addView(gifView);
        addView(countdownView);

        dismissed = false;

        AdQxunUtils.requestSplash(context, sourceUrl, isSourceRef, adTag, new ResponseCallback() {
            @Override
            public void onResponse(WebResponse response) {
                // Any response cancels the timeout, so it cannot mark the view dismissed after the
                // ad starts showing.
                handler.removeCallbacks(hideRunnable);
                if (response != null && response.data instanceof ApiSplashesResult) {
                    ApiSplashesResult result = (ApiSplashesResult) response.data;
                    if (dismissed) {
                        // Too late to show; only preload the images for next time
                        if (result.splashes != null) {
                            for (ApiSplashesResult.SplashItem item : result.splashes) {
                                if (item != null) {
                                    ImageTaskManager.loadBitmap(item.image);
                                }
                            }
                        }
                        return;
                    }
                    // Anything other than status "success" with a non-empty list falls through to
                    // the failure report below.
                    if ("success".equals(result.status) &&
                            result.splashes != null && result.splashes.length > 0) {
                        items = result.splashes;
                        itemIndex = 0;
                        showItem();
                        // A null currentItem means the first item had expired; showItem has
                        // already reported failure, so no countdown or onAdReceived follows.
                        if (currentItem == null) {
                            return;
                        }
                        handler.post(countdownRunnable);

                        if (adListener != null) {
                            adListener.onAdReceived(0);
                        }
                        return;
                    }
                }
                // Skipped when dismissed, because the timeout has already reported failure.
                if (adListener != null && !dismissed) {
                    adListener.onAdFailed(0, 0);
                }
            }
        });

        handler.postDelayed(hideRunnable, 2000);
    }

    /**
     * Zero means no bitmap yet, which leaves onMeasure sizing the image view to 0 by 0.
     */
    private int getImageHeight() {
        return image == null ? 0 : image.getHeight();
    }

    private int getImageWidth() {
        return image == null ? 0 : image.getWidth();
    }

    private void showItem() {
        if (items == null) {
            return;
        }
        // Past the last item, onAdStateChanged(0, true) signals that the sequence ended.
        if (itemIndex >= items.length) {
            if (adListener != null) {
                adListener.onAdStateChanged(0, true);
            }
            return;
        }
        ApiSplashesResult.SplashItem item = items[itemIndex];
        itemIndex++;
        // endAt is compared in epoch seconds; an expired item reports failure and ends the
        // sequence instead of moving on to the next one.
        if ((int)(System.currentTimeMillis() / 1000) > item.endAt) {
            if (adListener != null) {
                adListener.onAdFailed(0, 0);
            }
            return;
        }
        currentItem = item;
        // Duration is in milliseconds with a 3000 ms default; for example, 5000 gives a countdown
        // from 5 and the next item after 5 s.
        int duration = item.duration > 0 ? item.duration : 3 * 1000;
        countdown = duration / 1000;
        // The next item is scheduled before the bitmap loads, so a slow load shortens the time the
        // image is visible.
        postDelayed(nextRunnable, duration);
        ImageTaskManager.loadBitmapWithTarget(item.image, new ImageTaskManager.DisplayCallback() {
            @Override
            public void showPlaceholder(Object target, int maxSize) {
            }

            @Override
            public void showBitmap(Object target, Bitmap bitmap) {
                // Comparing with currentItem drops a bitmap that arrives after the sequence has
                // moved on.
                if (bitmap != null && currentItem == item) {
                    image = bitmap;
                    gifView.setImageBitmap(bitmap);

                    //noinspection EmptyCatchBlock
                    try {
                        // Replaces the static bitmap with an animated drawable from the cached
                        // file; if that throws IOException, the bitmap stays.
                        gifView.setImageDrawable(new GifDrawable(new File(DiskBitmapLoader.getCachePath(item.image))));
                    } catch (IOException e) {}

                    // onAdShown and impressions fire only once, for the first image displayed.
                    if (!shown) {
                        shown = true;
                        if (adListener != null) {
                            adListener.onAdShown(0);
                        }

                        TrackingUtils.reportOthers(item.impressions);
                    }
                    // These reports fire each time an item is displayed, unlike the one-time block
                    // above.
                    AdQxunUtils.reportShown(item.id);
                    TrackingUtils.trackShowTrack(getContext(), Integer.toString(item.id), adTag);
                }
            }
        }, gifView, -1);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int width = right - left;
        int height = bottom - top;

        int gifWidth = gifView.getMeasuredWidth();
        int gifHeight = gifView.getMeasuredHeight();
        // Centers the image view, which onMeasure may have made smaller than the view.
        gifView.layout((width - gifWidth) / 2, (height - gifHeight) / 2, (width + gifWidth) / 2, (height + gifHeight) / 2);

        int cRight = width - rightMargin;
        int cTop = topMargin;
        if (countdownView.getVisibility() == View.VISIBLE) {
            countdownView.layout(cRight - closeSize, cTop, cRight, cTop + closeSize);
        }
    }

    /**
     * When the view's size ratio differs from the image's by more than 1.5 times, the image keeps
     * its own ratio and fits one side; otherwise FIT_XY stretches it to fill. Example: a 1920x1080
     * image in a 1080x1920 view gives wh=1166400 and hw=3686400; since 1749600 < hw, the image
     * view becomes 1080x607.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        int w = getImageWidth();
        int h = getImageHeight();
        if (width > 0 && height > 0 && w > 0 && h > 0) {
            int wh = width * h;
            int hw = height * w;
            if (wh > (int) (hw * 1.5f)) {
                w = hw / h;
                h = height;
            } else if ((int) (wh * 1.5f) < hw) {
                h = wh / w;
                w = width;
            } else {
                w = width;
                h = height;
            }
        }
        gifView.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
        countdownView.measure(MeasureSpec.makeMeasureSpec(closeSize, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(closeSize, MeasureSpec.EXACTLY));
        // The view always takes the full size it is offered, whatever size the image gets.
        setMeasuredDimension(width, height);
    }

    /**
     * Every use of the listener is null-checked; callbacks fired before it is set are not
     * replayed.
     */
    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

}
