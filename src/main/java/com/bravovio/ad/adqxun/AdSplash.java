/*
 * Shows a full-screen splash ad and notifies an AdListener2 of its outcome. The constructor builds
 * the image and countdown views, then posts a JSON request listing the splash rows stored in the
 * local database, and starts a two-second timeout. A response that arrives in time fills the
 * splash queue, and showNext then displays each item in turn until the queue runs out. A late
 * response only preloads images. The main-thread handler and the view itself share countdown,
 * index, current and timedOut between the response callback, the scheduled runnables and the click
 * listener.
 */
package com.bravovio.ad.adqxun;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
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

import com.android.billingclient.api.c0_2;
import com.bravovio.ad.R;
import com.bravovio.ad.modules.ApiSplashesResult;
import com.bravovio.web.HttpRequest;

import http.HttpClient;
import http.HttpResponse2;
import http.ResponseCallback;
import com.bravovio.image.ImageLoader;
import me.AdListener2;
import me.AdTracker;
import me.DeviceInfo;

import pl.droidsonroids.gif.GifImageView;

@SuppressLint("ViewConstructor")
public class AdSplash extends ViewGroup {
    /**
     * Items from the last successful response, shown in array order by showNext.
     */
    public ApiSplashesResult.TCApiSplashesResultItem[] splashes;
    /**
     * index is the position of the next item showNext will take, not the item on screen; countdown
     * is the number of seconds the badge shows next.
     */
    public int index, countdown;
    public Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Redraws the badge once a second and counts down. With countdown 3 the badge shows 3, 2, 1
     * and 0, and then the task stops at -1.
     */
    public Runnable countdownTask = new Runnable() {
        @Override
        public final void run() {
            if (countdown >= 0) {
                countdownView.setVisibility(VISIBLE);
                countdownView.setText(getContext().getString(R.string.ad_countdown_num, countdown));
                countdown--;
                handler.postDelayed(this, 1000);
            } else {
                handler.removeCallbacks(this);
            }
        }
    };
    /**
     * Runs only if no response has arrived within two seconds, because onResponse removes it
     * first. It clears the background and reports failure.
     */
    public Runnable timeoutTask = new Runnable() {
        @Override
        public final void run() {
            setBackgroundColor(Color.TRANSPARENT);
            // Read by onResponse so that a late result is only preloaded and never shown or
            // reported.
            timedOut = true;
            AdListener2 listener = AdSplash.this.listener;
            if (listener != null) {
                listener.onFailed(0, 0);
            }
        }
    };
    public Runnable showNextTask = new Runnable() {
        @Override
        public final void run() {
            showNext(AdSplash.this);
        }
    };
    public AdListener2 listener;
    public boolean timedOut;
    public String position;
    public Bitmap bitmap;
    public GifImageView imageView;
    public final TextView countdownView;
    public ApiSplashesResult.TCApiSplashesResultItem current;
    /**
     * Pixel sizes converted from dp: the badge's offset from the top and right edges and its
     * square side length.
     */
    public final int marginTop, marginRight, countSize;

    public AdSplash(Context context, String key, boolean isVip, String position) {
        super(context);
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        final int countTextSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,12,metrics);
        marginRight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 18, metrics);
        countSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 28, metrics);
        marginTop = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 9, metrics);
        this.position = position;

        imageView = new GifImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        countdownView = new TextView(context);
        countdownView.setGravity(Gravity.CENTER);
        countdownView.setTextColor(Color.BLACK);
        countdownView.setTextSize(TypedValue.COMPLEX_UNIT_PX, countTextSize);
        countdownView.setBackgroundResource(R.drawable.ad_splash_count_bg);
        // Hidden until countdownTask first runs, which happens only after an item has been shown.
        countdownView.setVisibility(INVISIBLE);
        //add listener to GifImageView
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                if (current != null) {
                    if (current.click_url != null) {
                        // Links with this prefix go to an external app. substring(3) drops the
                        // three-letter "out" so the rest, starting with "http", is opened; other
                        // links go to the listener instead.
                        if (current.click_url.startsWith("outhttp")) {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(current.click_url.substring(3)));
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            try {
                               getContext().startActivity(intent);
                            } catch (Exception e) {
                                // no activity can open the link
                            }
                        } else {
                            if (listener != null) {
                                listener.onLinkClick(current.click_url);
                            }
                        }
                        // The click is tracked and reported even when no activity could open the
                        // external link.
                        AdTracker.trackSplashEvent(getContext(), "click_track", Integer.toString(current.id), AdSplash.this.position);

                        if (listener != null) {
                            listener.onClicked(0);
                        }
                        AdTracker.trackImpressions(current.click_impressions);
                    }
                }
            }
        });
        addView(imageView);
        addView(countdownView);

        timedOut = false;
        //send request
        ResponseCallback callback = new ResponseCallback() {
            @Override
            public final void onResponse(HttpResponse2 response) {
                handler.removeCallbacks(timeoutTask);
                Object data = response.data;
                if (data instanceof ApiSplashesResult) {
                    ApiSplashesResult result = (ApiSplashesResult) data;
                    // Too late to show: the images are only warmed in the loader's cache, and no
                    // second failure is reported because timeoutTask already sent one.
                    if (timedOut) {
                        if (result.splashes != null) {
                            for (ApiSplashesResult.TCApiSplashesResultItem splash : result.splashes) {
                                if (splash != null) {
                                    ImageLoader.preload(splash.image);
                                }
                            }
                        }
                        return;
                    }
                    // Any other status, a null or empty splash list, or a non-ApiSplashesResult
                    // payload falls through to the failure report below.
                    if ("success".equals(result.status) && result.splashes != null && result.splashes.length > 0) {
                        splashes = result.splashes;
                        index = 0;
                        showNext(AdSplash.this);
                        // A null current means the first item had already expired; showNext has
                        // then reported onFailed, so no countdown or onLoaded follows.
                        if (current == null) {
                            return;
                        }
                        handler.post(countdownTask);
                        if (listener != null) {
                            listener.onLoaded(0);
                        }
                        return;
                    }
                }
                if (listener != null && !timedOut) {
                    listener.onFailed(0, 0);
                }
            }
        };
        // The shared helper is created lazily from the application context, so it does not hold on
        // to this view's context.
        if (AdQxunUtils.databaseHelper == null) {
            AdQxunUtils.databaseHelper = new AdQxunUtils.DatabaseHelper(context.getApplicationContext());
        }
        HttpRequest request = HttpRequest.create("https://adserver.example/api/splashes");
        // The request body is hand-built JSON: device info, key, VIP flag, position, the array of
        // earlier shows, and a timestamp. key and position are inserted without escaping.
        StringBuilder builder = new StringBuilder()
                .append("{")
                .append("\"device\":").append(DeviceInfo.getDevice(context)).append(",")
                .append("\"key\":\"").append(key).append("\",")
                .append("\"is_vip\":").append(isVip).append(",")
                .append("\"position\":\"").append(position).append("\",")
                .append("\"shows\":[");
        SQLiteOpenHelper databaseHelper = AdQxunUtils.databaseHelper;
        if (databaseHelper == null) {
            throw new IllegalArgumentException("AdDataUtils call init first");
        }
        SQLiteDatabase db = databaseHelper.getReadableDatabase();
        // Reads every stored show row, oldest first by created_at.
        Cursor cursor = db.query("splash", null,
                null, null, null, null, "created_at ASC");

        int idIndex = cursor.getColumnIndex("item_id");
        int createdIndex = cursor.getColumnIndex("created_at");
        while (cursor.moveToNext()) {
            builder.append("{")
                    .append("\"item_id\":").append(cursor.getInt(idIndex)).append(",")
                    .append("\"created_at\":").append(cursor.getInt(createdIndex))
                    .append("}");
            // Adds commas only between objects. An empty table gives "shows":[], and three rows
            // give three objects separated by two commas.
            if(!cursor.isLast()) {
                builder.append(",");
            }
        }
        cursor.close();
        // The timestamp is in Unix seconds, cast to int.
        builder.append("],")
                .append("\"timestamp\":").append((int) (System.currentTimeMillis() / 1000))
                .append("}");

        // The body string passes through c0_2.b before sending, and the response reaches callback
        // wrapped in PersonCenterWatchedRepository.
        HttpClient.send(request.setBody(c0_2.b(builder.toString())), ApiSplashesResult.class,
                new PersonCenterWatchedRepository(callback), 0, null);
        // time out when no response arrives within two seconds
        handler.postDelayed(timeoutTask, 2000);
    }

    public void setAdListener(AdListener2 listener) {
        this.listener = listener;
    }

    private int getImageWidth() {
        return bitmap != null ? bitmap.getWidth() : 0;
    }

    private int getImageHeight() {
        return bitmap != null ? bitmap.getHeight() : 0;
    }

    /**
     * Advances to the next splash. It does nothing until splashes is set, reports onClosed once
     * index passes the end, and stops with onFailed at an expired item.
     */
    public static void showNext(AdSplash splash) {
        if (splash.splashes != null) {
            if (splash.index >= splash.splashes.length) {
                if (splash.listener != null) {
                    splash.listener.onClosed(0, true);
                }
            } else {
                splash.current = splash.splashes[splash.index];
                splash.index++;

                int now = (int) (System.currentTimeMillis() / 1000);
                // end_at is compared in Unix seconds. An expired item clears current and ends the
                // sequence with onFailed, even if later items are still valid.
                if (now > splash.current.end_at) {
                    splash.current = null;
                    if (splash.listener != null) {
                        splash.listener.onFailed(0, 0);
                    }
                    return;
                }
                // duration is in milliseconds and defaults to 3000 when zero or negative. 2500
                // gives countdown 2, because integer division drops the half second.
                int duration = splash.current.duration > 0 ? splash.current.duration : 3000;
                splash.countdown = duration / 1000;
                // Schedules the following item on the view's own queue; the image is requested
                // after the timer is already set.
                splash.postDelayed(splash.showNextTask, duration);
                ImageLoader.load(splash.current.image, null, new ApiResult2(splash, splash.current), splash.imageView, -1);
            }
        }
    }

    @Override
    public final void onLayout(boolean changed, int l, int t, int r, int b) {
        // Centres the image inside this view using the size measured in onMeasure.
        final int width = r - l;
        final int height = b - t;
        int childWidth = imageView.getMeasuredWidth();
        int childHeight = imageView.getMeasuredHeight();
        int childLeft = (width - childWidth) / 2;
        int childTop = (height - childHeight) / 2;
        imageView.layout(childLeft, childTop, (width + childWidth) / 2, (height + childHeight) / 2);

        // The badge's right edge sits marginRight in from the right side and its top sits
        // marginTop down. It gets bounds only while visible, so the first layout after it appears
        // places it.
        childLeft = width - marginRight;
        childTop = marginTop;
        if(countdownView.getVisibility() == VISIBLE){
            countdownView.layout(childLeft - countSize, childTop, childLeft, childTop + countSize);
        }
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Always takes the full size offered by the parent and sizes only the image child to fit
        // within it.
        final int viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        final int viewHeight = MeasureSpec.getSize(heightMeasureSpec);
        final int imageWidth = getImageWidth();
        final int imageHeight = getImageHeight();

        int width, height;
        // With no bitmap, or a zero-size spec, the image is measured at the bitmap's own size,
        // which is 0x0 when bitmap is null.
        if (viewWidth <= 0 || viewHeight <= 0 || imageWidth <= 0 || imageHeight <= 0) {
            width = imageWidth;
            height = imageHeight;
        } else if (viewWidth * imageHeight > (int) (viewHeight * imageWidth * 1.5f)) {
            //image much taller than view, fit height
            width = viewHeight * imageWidth / imageHeight;
            height = viewHeight;
        } else if ((int) (viewWidth * imageHeight * 1.5f) < viewHeight * imageWidth) {
            //image much wider than view, fit width
            width = viewWidth;
            height = viewWidth * imageHeight / imageWidth;
        } else {
            width = viewWidth;
            height = viewHeight;
        }
        // For a 1080x1920 view and a 1080x1080 bitmap, the first test (1166400 > 3110400) fails
        // and the second (1749600 < 2073600) holds, so the image is 1080x1080. Ratios within a
        // factor of 1.5 simply stretch to the whole view.
        int childWidth = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        int childHeight = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        imageView.measure(childWidth, childHeight);

        childWidth = MeasureSpec.makeMeasureSpec(countSize, MeasureSpec.EXACTLY);
        childHeight = MeasureSpec.makeMeasureSpec(countSize, MeasureSpec.EXACTLY);
        countdownView.measure(childWidth, childHeight);
        setMeasuredDimension(viewWidth, viewHeight);
    }
}
