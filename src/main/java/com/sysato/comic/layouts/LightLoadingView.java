/*
 * Plays a twelve-frame loading animation by drawing one bitmap at a time, centred in a fixed-size
 * area. Once the view is attached, FrameTicker runs every 33 ms: it picks the frame for
 * frameIndex, decoding it on a cache miss and keeping it through a soft reference, then requests a
 * redraw. onDraw paints that frame and advances frameIndex. Detaching stops the ticker, drops the
 * cache and rewinds to the first frame.
 */
package com.sysato.comic.layouts;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.SparseArray;

import androidx.appcompat.widget.AppCompatImageView;

import com.sysato.comic.base.ui.R;

import java.lang.ref.SoftReference;

/**
 * A light loading style animation view.
 */

public class LightLoadingView extends AppCompatImageView {
    public static final int[] LOADING_FRAMES = new int[]{
        R.drawable.base_ui_light_loading_one,
        R.drawable.base_ui_light_loading_two,
        R.drawable.base_ui_light_loading_three,
        R.drawable.base_ui_light_loading_four,
        R.drawable.base_ui_light_loading_five,
        R.drawable.base_ui_light_loading_six,
        R.drawable.base_ui_light_loading_seven,
        R.drawable.base_ui_light_loading_eight,
        R.drawable.base_ui_light_loading_nine,
        R.drawable.base_ui_light_loading_ten,
        R.drawable.base_ui_light_loading_eleven,
        R.drawable.base_ui_light_loading_twelve
    };

    public FrameTicker frameTicker = new FrameTicker();

    public Bitmap currentFrame;

    public Paint paint = new Paint();

    /**
     * Static, so every instance shares the frame size last read by a sizing constructor.
     */
    public static int bitmapWidth;

    public static int bitmapHeight;

    public int width;

    public int height;

    public int drawX;

    public int drawY;

    public int frameIndex;

    public SparseArray<SoftReference<Bitmap>> frameCache = new SparseArray<>();

    public LightLoadingView(Context context) {
        // Decodes the first frame only to read its size and then recycles it; the area is the
        // screen width by three frame heights.
        this(context, (AttributeSet)null);
        Bitmap frame = BitmapFactory.decodeResource(context.getResources(), R.drawable.base_ui_light_loading_one);
        bitmapWidth = frame.getWidth();
        bitmapHeight = frame.getHeight();
        if(!frame.isRecycled()){
            frame.recycle();
        }
        width = context.getResources().getDisplayMetrics().widthPixels;
        height = bitmapHeight * 3;
        // Halving the spare space centres the frame: width 1080 and a 120 px frame give drawX 480.
        drawX = ((width - bitmapWidth) >> 1);
        drawY = ((height - bitmapHeight) >> 1);
    }

    public LightLoadingView(Context context, int width, int height) {
        this(context, (AttributeSet)null);
        Bitmap frame = BitmapFactory.decodeResource(context.getResources(), R.drawable.base_ui_light_loading_one);
        bitmapWidth = frame.getWidth();
        bitmapHeight = frame.getHeight();
        if(!frame.isRecycled()){
            frame.recycle();
        }
        this.width = width;
        this.height = height;
        drawX = ((this.width - bitmapWidth) >> 1);
        drawY = ((this.height - bitmapHeight) >> 1);
    }

    /**
     * Used alone, this constructor leaves width and height at zero, so onMeasure reports 0 by 0.
     */
    public LightLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        post(frameTicker);
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if(frameCache != null){
            frameCache.clear();
        }
        removeCallbacks(frameTicker);
        frameIndex = 0;
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the parent's specs and reports the size chosen at construction.
        setMeasuredDimension(width, height);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(currentFrame != null && !currentFrame.isRecycled()){
            canvas.drawBitmap(currentFrame, drawX, drawY, paint);
            // The index advances only after a frame was actually drawn, so the ticker picks the
            // next frame on its following run.
            frameIndex++;
        }
    }

    private final class FrameTicker implements Runnable{

        @Override
        public final void run() {
            // frameIndex 13 maps to position 1, the second frame.
            int pos = frameIndex % LOADING_FRAMES.length;
            if(frameCache == null){
                frameCache = new SparseArray<SoftReference<Bitmap>>();
            }
            SoftReference<Bitmap> reference = frameCache.get(pos, null);
            if(reference != null){
                // A cleared soft reference yields null, which falls through to decoding the frame
                // again.
                currentFrame = reference.get();
            }else {
                currentFrame = null;
            }
            if(currentFrame == null){
                currentFrame = BitmapFactory.decodeResource(getResources(), LOADING_FRAMES[pos]);
                frameCache.put(pos, new SoftReference<>(currentFrame));
            }
            postInvalidate();
            // Reschedules itself, giving about 30 frames per second until removeCallbacks runs on
            // detach.
            postDelayed(frameTicker, 33);
        }
    }
}
