/*
 * Draws a fan control at the right edge of the view, or at the left edge when reverse is set, with
 * a fill level value from 0 to 1. A touch inside a circle of radius touchRadius around the fan
 * centre first makes the control visible. Once it is visible, touches set value from the touch
 * angle through calculateValue and notify FanListener. Releasing the touch schedules hideRunnable,
 * which hides the control after one second. setValue recomputes the source and destination rects
 * that crop the full bitmap over the empty one, so the filled part grows from the bottom. Bitmaps
 * are decoded on new threads started by onAttachedToWindow, setReverse and setIconImage, and
 * onDraw skips any that are still null.
 */
package com.sysato.comic.apps.player;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.sysato.comic.video.R;

/**
 * Displays Player Fan
 *
 */
public class PlayerFanView extends View {

    /**
     * Posted one second after a touch ends. It clears visible and requests a redraw, which then
     * paints nothing.
     */
    public Runnable hideRunnable = new Runnable() {
        @Override
        public final void run() {
            visible = false;
            invalidate();
        }
    };

    /**
     * Runs on a new thread. It decodes the background at the default view size and both fan images
     * at image size, mirrored when reverse is set. The fields are assigned without a redraw
     * request, so the images show up on the next invalidate.
     */
    public Runnable loadImagesRunnable = new Runnable() {
        @Override
        public final void run() {
            backgroundBitmap = decodeScaledBitmap(getResources(), R.drawable.video_player_fan_bg, defaultWidth, defaultHeight, reverse);
            emptyBitmap = decodeScaledBitmap(getResources(), R.drawable.video_player_fan_empty, imageWidth, imageHeight, reverse);
            fullBitmap = decodeScaledBitmap(getResources(), R.drawable.video_player_fan_full, imageWidth, imageHeight, reverse);
        }
    };

    public Runnable loadIconRunnable = new Runnable() {
        @Override
        public final void run() {
            iconBitmap = decodeScaledBitmap(getResources(), iconImageRes, iconWidth, iconHeight, false);
        }
    };

    /**
     * Pixel sizes converted from dp once in the constructor. defaultWidth and defaultHeight are
     * also the reference size that onMeasure scales against.
     */
    public int defaultWidth;
    public int defaultHeight;
    public int imageWidth;
    public int imageHeight;
    public int iconWidth;
    public int iconHeight;

    public int currentWidth;
    public int currentHeight;

    /**
     * Fan image size scaled in proportion to the current view size. touchRadius, 1.1 times
     * scaledWidth, is the radius of the hit circle and of the angle geometry.
     */
    public int scaledWidth;
    public int scaledHeight;
    public int touchRadius;  // scaledWidth * 1.1

    public Rect backgroundRect;
    public Rect fanRect;
    public Rect iconRect;
    public Path fanPath;
    public Rect fanDestRect;
    public Rect sourceRect;

    public boolean touching;
    /**
     * Holds the squared touch slop, so move distances can be compared without a square root.
     */
    public int touchSlopSquare;
    /**
     * Copy of the down event that began the current touch. Move distances are measured from it.
     */
    public MotionEvent lastDownEvent;
    public int iconImageRes;

    public Bitmap backgroundBitmap;
    public Bitmap emptyBitmap;
    public Bitmap fullBitmap;
    public Bitmap iconBitmap;

    public boolean reverse;
    public boolean visible;
    public boolean enabled;
    public float value;        // from 0f (empty) to 1f (full)

    public FanListener fanListener;

    public PlayerFanView(Context context) {
        this(context, null);
    }

    public PlayerFanView(Context context, AttributeSet attrs) {
        super(context, attrs);
        final DisplayMetrics dm = context.getResources().getDisplayMetrics();
        defaultWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 187.4f, dm);
        defaultHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 320f, dm);
        imageWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 86.7f, dm);
        imageHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 185.7f, dm);
        iconWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 36.7f, dm);
        iconHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 33.3f, dm);

        currentWidth = defaultWidth;
        currentHeight = defaultHeight;

        scaledWidth = imageWidth;
        scaledHeight = imageHeight;
        touchRadius = (int) (scaledWidth * 1.1f);

        // The initial rects assume the non-reversed layout, with fan and icon right-aligned and
        // vertically centred.
        backgroundRect = new Rect(0, 0, currentWidth, currentHeight);
        fanRect = new Rect(
                currentWidth - scaledWidth,
                (currentHeight - scaledHeight) / 2,
                currentWidth,
                (currentHeight + scaledHeight) / 2);
        iconRect = new Rect(
                currentWidth - iconWidth,
                (currentHeight - iconHeight) / 2,
                currentWidth,
                (currentHeight + iconHeight) / 2);
        fanPath = new Path();
        sourceRect = new Rect(0, 0, imageWidth, imageHeight);
        fanDestRect = new Rect(fanRect);

        touching = false;
        touchSlopSquare = ViewConfiguration.get(context).getScaledTouchSlop();
        touchSlopSquare *= touchSlopSquare;
        reverse = false;
        visible = false;
        enabled = true;
        // Builds the crop rects so the fan starts full.
        setValue(1f);
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Images are decoded off the UI thread on each attach, because detaching recycles them.
        new Thread(loadImagesRunnable).start();
    }

    @Override
    public final void onDetachedFromWindow() {
        recycleBitmaps();
        super.onDetachedFromWindow();
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn while hidden. The first touch inside the hit circle only sets visible.
        if (!visible) return;
        if (backgroundBitmap != null) {
            canvas.drawBitmap(backgroundBitmap, null, backgroundRect, null);
        }
        if (emptyBitmap != null) {
            canvas.drawBitmap(emptyBitmap, null, fanRect, null);
        }
        if (fullBitmap != null) {
            // Only the cropped bottom part of the full image is drawn, scaled into fanDestRect on
            // top of the whole empty image, which shows the fill level.
            canvas.drawBitmap(fullBitmap, sourceRect, fanDestRect, null);
        }
        if (iconBitmap != null) {
            canvas.drawBitmap(iconBitmap, null, iconRect, null);
        }
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Any mode other than EXACTLY, such as wrap_content, falls back to the default size.
        if (widthMode != MeasureSpec.EXACTLY) {
            width = defaultWidth;
        }
        final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if (heightMode != MeasureSpec.EXACTLY) {
            height = defaultHeight;
        }
        // Geometry is recomputed only when the size changes. Example: a default width of 562 px
        // and an image width of 260 px, measured at 281 px wide, give scaledWidth 260*281/562 =
        // 130 and touchRadius 143. Icon size is not scaled.
        if (currentWidth != width || currentHeight != height) {
            currentWidth = width;
            currentHeight = height;
            scaledWidth = imageWidth * width / defaultWidth;
            scaledHeight = imageHeight * height / defaultHeight;
            touchRadius = (int) (scaledWidth * 1.1f);
            backgroundRect.set(0, 0, currentWidth, currentHeight);
            if (reverse) {
                fanRect.set(0, (currentHeight - scaledHeight) / 2, scaledWidth, (currentHeight + scaledHeight) / 2);
                iconRect.set(0, (currentHeight - iconHeight) / 2, iconWidth, (currentHeight + iconHeight) / 2);
            } else {
                fanRect.set(currentWidth - scaledWidth, (currentHeight - scaledHeight) / 2, currentWidth, (currentHeight + scaledHeight) / 2);
                iconRect.set(currentWidth - iconWidth, (currentHeight - iconHeight) / 2, currentWidth, (currentHeight + iconHeight) / 2);
            }
            // Re-applying the current value rebuilds the crop rects against the new fanRect.
            setValue(value);
        }
        setMeasuredDimension(width, height);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        if (!enabled) return false;
        final int action = event.getAction();
        final float x = event.getX();
        final float y = event.getY();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Horizontal distance from the fan centre. The centre's x is scaledWidth -
                // touchRadius on the left side, or currentWidth - scaledWidth + touchRadius on the
                // right, and its y is currentHeight / 2. Because touchRadius exceeds scaledWidth,
                // the centre lies just outside the view edge.
                int distanceX = (int) (reverse ? x - scaledWidth + touchRadius : x + scaledWidth - touchRadius);
                if (!reverse) {
                    distanceX -= currentWidth;
                }
                int distanceY = (int) (y - currentHeight / 2);
                // Hit test against the circle of radius touchRadius around that centre.
                touching = distanceX * distanceX + distanceY * distanceY <= touchRadius * touchRadius;
                if (touching) {
                    // While hidden, a touch only reveals the control and leaves value unchanged.
                    // Once shown, a touch sets value straight away.
                    if (visible) {
                        setValue(calculateValue(x, y));
                        if (fanListener != null) {
                            fanListener.onValueChanged();
                        }
                    } else {
                        visible = true;
                        invalidate();
                    }
                    // The previous copy is recycled before a new one is obtained from the
                    // MotionEvent pool.
                    if(lastDownEvent != null){
                        lastDownEvent.recycle();
                    }
                    lastDownEvent = MotionEvent.obtain(event);
                    return true;
                }
                break;

            case MotionEvent.ACTION_MOVE:
                // Value updates only after the finger moves beyond touch slop from the down point,
                // so small jitter does not change it. The reference stays at the down point, so
                // once the slop is passed, later moves keep updating.
                if (touching) {
                    int dx = (int) (x - lastDownEvent.getX());
                    int dy = (int) (y - lastDownEvent.getY());
                    if (dx * dx + dy * dy > touchSlopSquare) {
                        setValue(calculateValue(x, y));
                        if (fanListener != null) {
                            fanListener.onValueChanged();
                        }
                    }
                    return true;
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Up and cancel are consumed even for touches that began outside the circle, and
                // they reschedule hiding each time. Removing the old callback first restarts the
                // one-second delay instead of stacking callbacks.
                touching = false;
                visible = true;
                removeCallbacks(hideRunnable);
                postDelayed(hideRunnable, 1000);
                return true;
        }
        // A down outside the circle, and any move that follows it, falls through to the default
        // handling.
        return super.onTouchEvent(event);
    }

    public void setIconImage(int res) {
        // The old icon is recycled and cleared. A new thread then decodes the new resource at the
        // fixed icon size, never mirrored.
        if(iconBitmap != null) {
            iconBitmap.recycle();
            iconBitmap = null;
        }
        iconImageRes = res;
        new Thread(loadIconRunnable).start();
    }

    public void setReverse(boolean reverse) {
        // If the flag is unchanged, the method returns early. Otherwise the bitmaps are recycled
        // and decoded again with the new mirroring, and the fan and icon rects move to the
        // opposite edge.
        if (this.reverse == reverse) return;
        this.reverse = reverse;
        recycleBitmaps();
        new Thread(loadImagesRunnable).start();

        if (reverse) {
            fanRect.set(0, (currentHeight - scaledHeight) / 2, scaledWidth, (currentHeight + scaledHeight) / 2);
            iconRect.set(0, (currentHeight - iconHeight) / 2, iconWidth, (currentHeight + iconHeight) / 2);
        } else {
            fanRect.set(currentWidth - scaledWidth, (currentHeight - scaledHeight) / 2, currentWidth, (currentHeight + scaledHeight) / 2);
            iconRect.set(currentWidth - iconWidth, (currentHeight - iconHeight) / 2, currentWidth, (currentHeight + iconHeight) / 2);
        }
        setValue(value);
    }

    public void setValue(float value) {
        // The input is clamped to 0..1 before it is stored.
        if (value < 0) value = 0;
        else if (value > 1) value = 1;
        this.value = value;

        fanPath.reset();

        if(reverse){
            final int top = (currentHeight - scaledHeight) / 2;
            fanPath.moveTo(
                    (float) (Math.cos((float) ((0.5 - value) * Math.PI)) * touchRadius + (scaledWidth - touchRadius)),
                    (float) (Math.sin((float) ((0.5 - value) * Math.PI)) * touchRadius + scaledHeight / 2) + top);
            fanPath.lineTo(
                    scaledWidth - touchRadius,
                    scaledHeight / 2 + top);
            fanPath.lineTo(
                    0,
                    scaledHeight / 2 + touchRadius + top);
            fanPath.close();
            RectF arcRectF = new RectF(
                    scaledWidth - touchRadius * 2,
                    (scaledHeight / 2 - touchRadius) + top,
                    scaledWidth,
                    (scaledHeight / 2 + touchRadius) + top);
            fanPath.addArc(arcRectF, 90, -value * 180f);
        } else {
            final int left = currentWidth - scaledWidth;
            final int top = (currentHeight - scaledHeight) / 2;
            fanPath.moveTo(
                    (float) (Math.cos((float) ((value + 0.5) * Math.PI)) * touchRadius + touchRadius) + left,
                    (float) (Math.sin((float) ((value + 0.5) * Math.PI)) * touchRadius + scaledHeight / 2) + top);
            fanPath.lineTo(
                    touchRadius + left,
                    scaledHeight / 2 + top);
            fanPath.lineTo(
                    scaledWidth + left,
                    scaledHeight / 2 + touchRadius + top);
            fanPath.close();
            RectF arcRectF = new RectF(
                    left,
                    (scaledHeight / 2 - touchRadius) + top,
                    (left + touchRadius * 2),
                    (scaledHeight / 2 + touchRadius) + top);
            fanPath.addArc(arcRectF, 90, value * 180f);
        }

        // The crop keeps the bottom fraction value of the full image. Example: value 0.25 and
        // imageHeight 400 give a source top of (1-0.25)*400 = 300. Rows 300 to 400 are then drawn
        // into the bottom quarter of fanRect.
        sourceRect.set(
                0,
                (int) ((1.0 - value) * imageHeight),
                imageWidth,
                imageHeight
        );
        fanDestRect.set(
                fanRect.left,
                fanRect.bottom - (int) (fanRect.height() * value),
                fanRect.right,
                fanRect.bottom
        );
        invalidate();
    }

    /**
     * Converts a touch point to a value from its angle around the fan centre. For the right-edge
     * fan dx is negated, so in both layouts positive dx points into the view. The value is 0.5 -
     * atan2(dy, dx)/π: level with the centre gives 0.5, straight above gives 1 and straight below
     * gives 0. Example: dx 100 and dy -100 give an angle of -π/4 and a value of 0.75. setValue
     * clamps results outside 0..1.
     */
    public final float calculateValue(float x, float y) {
        int dx = (int) (reverse ? x - scaledWidth + touchRadius : x + scaledWidth - touchRadius);
        if (!reverse) {
            dx -= currentWidth;
            dx *= -1;
        }
        int dy = (int) (y - currentHeight / 2);
        return 0.5f - (float) (Math.atan2(dy, dx) / Math.PI);
    }

    public final void recycleBitmaps() {
        // Each bitmap is recycled only if it is not already recycled. The field is then nulled, so
        // onDraw skips it.
        if (backgroundBitmap != null && !backgroundBitmap.isRecycled()) {
            backgroundBitmap.recycle();
        }
        backgroundBitmap = null;
        if (emptyBitmap != null && !emptyBitmap.isRecycled()) {
            emptyBitmap.recycle();
        }
        emptyBitmap = null;
        if (fullBitmap != null && !fullBitmap.isRecycled()) {
            fullBitmap.recycle();
        }
        fullBitmap = null;
    }

    public static Bitmap decodeScaledBitmap(Resources resources, int resId, int reqWidth, int reqHeight, boolean reverse) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // Decode bounds only to check dimensions
        options.inJustDecodeBounds = true;
        // Reads only the image bounds, then doubles the sample size while both halved dimensions
        // divided by it stay above the request. Example: an 800x1600 source with a 200x400 request
        // has halves of 400x800. 400 > 200 and 800 > 400, so the size becomes 2. Then 200 > 200
        // fails, giving a 400x800 decode.
        BitmapFactory.decodeResource(resources, resId, options);
        final int outHeight = options.outHeight;
        final int outWidth = options.outWidth;
        int inSampleSize = 1;
        if (outHeight > reqHeight || outWidth > reqWidth) {
            final int halfHeight = outHeight / 2;
            final int halfWidth = outWidth / 2;
            while ((halfHeight / inSampleSize) > reqHeight
                    && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }
        options.inSampleSize = inSampleSize;
        options.inJustDecodeBounds = false;
        // RGB_565 uses two bytes per pixel and keeps no alpha channel.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        Bitmap bitmap = BitmapFactory.decodeResource(resources, resId, options);
        if (reverse) {
            final int width = bitmap.getWidth();
            final int height = bitmap.getHeight();
            final Matrix matrix = new Matrix();
            // This matrix scales x by -1, so createBitmap returns a copy mirrored left to right.
            matrix.setValues(new float[] { -1, 0, 0, 0, 1, 0, 0, 0, 1 });
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
        }
        return bitmap;
    }

    public int getImageWidth() {
        return imageWidth;
    }

    public void setFanListener(FanListener fanListener) {
        this.fanListener = fanListener;
    }

    public void setTouchEnable(boolean enabled) {
        // When disabled, onTouchEvent returns false for every event, so no touch is consumed.
        this.enabled = enabled;
    }

    public interface FanListener {
        void onValueChanged();
    }
}
