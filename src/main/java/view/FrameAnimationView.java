/*
 * Plays a looping twelve-frame bitmap animation centred in a fixed-size area. Attaching to a
 * window posts frameTicker. Each tick picks frame frameIndex modulo 12, takes it from a
 * SparseArray of soft references or decodes it, invalidates the view and reposts itself 33 ms
 * later. onDraw draws that frame at the centring offsets and advances frameIndex. Detaching stops
 * the ticker, clears the cache and rewinds to frame 0. The size comes only from the constructor:
 * screen width by three frame heights, or the sizes passed in.
 */
package view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.SparseArray;

import androidx.appcompat.widget.AppCompatImageView;

import com.sysato.comic.base.ui.R;

import java.lang.ref.SoftReference;

public class FrameAnimationView extends AppCompatImageView {
    private Bitmap currentFrame;
    /**
     * The frame size is static, so every instance shares it, and each constructor that decodes
     * frame 0 overwrites it.
     */
    private static int frameHeight;
    private static final int[] frameIds = {
            R.drawable.P, R.drawable.V, R.drawable.T, R.drawable.N,
            R.drawable.M, R.drawable.R, R.drawable.Q, R.drawable.K,
            R.drawable.O, R.drawable.S, R.drawable.L, R.drawable.U,
    };
    private static int frameWidth;
    private int frameIndex;
    private Paint paint = new Paint();
    // Shows the next frame (decoded lazily, cached softly) and reschedules itself every 33 ms
    private Runnable frameTicker = new Runnable() {
        @Override
        public void run() {
            // The modulo wraps the count back into the array, e.g. frameIndex 13 gives frame 1.
            int index = frameIndex % frameIds.length;
            if (frameCache == null) {
                frameCache = new SparseArray<>();
            }
            // The system may clear a soft reference under memory pressure; get then returns null
            // and the frame is decoded again below.
            SoftReference r = (SoftReference) frameCache.get(index, null);
            if (r != null) {
                currentFrame = (Bitmap) r.get();
            } else {
                currentFrame = null;
            }
            if (currentFrame == null) {
                currentFrame = BitmapFactory.decodeResource(getResources(), frameIds[index]);
                frameCache.put(index, new SoftReference<>(currentFrame));
            }
            postInvalidate();
            // The ticker reposts itself whether or not anything was drawn, so it keeps running
            // until onDetachedFromWindow removes it.
            postDelayed(this, 33L);
        }
    };
    private SparseArray frameCache = new SparseArray<>();
    private int offsetX;
    private int offsetY;
    private int viewHeight;
    private int viewWidth;

    public FrameAnimationView(Context context) {
        this(context, null);
        // Frame 0 is decoded only to read its size and is then recycled.
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), frameIds[0]);
        frameWidth = bitmap.getWidth();
        frameHeight = bitmap.getHeight();
        if (!bitmap.isRecycled()) {
            bitmap.recycle();
        }
        DisplayMetrics metrics = context.getResources()
                .getDisplayMetrics();
        viewWidth = metrics.widthPixels;
        // With a height of three frame heights, the vertical offset works out to one frame height,
        // e.g. h = 100 gives viewHeight 300 and offsetY (300 - 100) >> 1 = 100.
        viewHeight = (frameHeight * 3);
        // Shifting right by one halves the spare width, e.g. 1080 wide and 200 frame width gives
        // 440. A frame wider than the view gives a negative offset, rounded down, e.g. -5 >> 1 =
        // -3.
        offsetX = ((viewWidth - frameWidth) >> 1);
        offsetY = ((viewHeight - frameHeight) >> 1);
    }

    public FrameAnimationView(Context context, int viewWidth, int viewHeight) {
        this(context, null);
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), frameIds[0]);
        frameWidth = bitmap.getWidth();
        frameHeight = bitmap.getHeight();
        if (!bitmap.isRecycled()) {
            bitmap.recycle();
        }
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
        offsetX = ((viewWidth - frameWidth) >> 1);
        offsetY = ((viewHeight - frameHeight) >> 1);
    }

    /**
     * This constructor sets no size, so viewWidth and viewHeight stay 0 and onMeasure reports 0 by
     * 0.
     */
    public FrameAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        post(frameTicker);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (frameCache != null) {
            frameCache.clear();
        }
        removeCallbacks(frameTicker);
        frameIndex = 0;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if ((currentFrame != null) &&
                (!currentFrame.isRecycled())) {
            canvas.drawBitmap(currentFrame, offsetX, offsetY, paint);
            // The index moves on only when a frame was drawn; if no draw happens between ticks,
            // the same frame is shown again.
            frameIndex += 1;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The measure specs are ignored; the size set in the constructor is always reported.
        setMeasuredDimension(viewWidth, viewHeight);
    }
}
