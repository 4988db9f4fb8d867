/*
 * Hosts ad content in a frame with a close button above it, and keeps the ad's aspect ratio inside
 * whatever space the parent grants. Measuring and layout both first take the frame's natural size,
 * then shrink it to fit if it is too large. The frame is centred and the close button is pinned to
 * its top-right corner. The layout consumes every touch itself. The close image fades to about
 * half opacity while pressed.
 */
package com.bravovio.ad.vendors;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bravovio.ad.R;

@SuppressLint("ViewConstructor")
public class CloseableAdLayout extends ViewGroup {
	public ImageView closeButton;
	public FrameLayout contentFrame;

	@SuppressLint("SetJavaScriptEnabled")
	public CloseableAdLayout(Context context) {
		super(context);
		contentFrame = new FrameLayout(context);
		addView(contentFrame);

		closeButton = new ImageView(context);
		closeButton.setImageDrawable(createStateDrawable(context, R.drawable.ad_close_btn));
		addView(closeButton);

		setBackgroundResource(R.color.background_color);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning true claims every touch, so taps on empty space around the content never reach
		// views beneath the ad.
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int maxWidth = MeasureSpec.getSize(widthMeasureSpec);
		int maxHeight = MeasureSpec.getSize(heightMeasureSpec);

		measureToZero(contentFrame);
		int childWidth = contentFrame.getMeasuredWidth();
		int childHeight = contentFrame.getMeasuredHeight();
		// Scaling happens only when the natural size overflows, and the cross-multiplied
		// comparison picks the tighter axis. For example, with max 1000x500 and child 2000x500,
		// 500000 is not greater than 1000000, so height becomes 500*1000/2000 = 250 and width
		// 1000.
		if (childWidth > maxWidth || childHeight > maxHeight) {
			if (maxWidth * childHeight > maxHeight * childWidth) {
				childWidth = childWidth * maxHeight / childHeight;
				childHeight = maxHeight;
			} else {
				childHeight = childHeight * maxWidth / childWidth;
				childWidth = maxWidth;
			}
		}
		int childWidthSpec = MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY);
		int childHeightSpec = MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY);
		contentFrame.measure(childWidthSpec, childHeightSpec);

		// The button keeps its natural size, and onLayout reads that measured size to place it.
		measureToZero(closeButton);

		// The layout fills the full spec sizes in every measure mode.
		setMeasuredDimension(maxWidth, maxHeight);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		int width = right - left;
		int height = bottom - top;

		// This repeats the fit against the actual bounds rather than relying on the measured size,
		// so the placement matches the space really given.
		measureToZero(contentFrame);
		int childWidth = contentFrame.getMeasuredWidth();
		int childHeight = contentFrame.getMeasuredHeight();
		if (childWidth > width || childHeight > height) {
			if (width * childHeight > height * childWidth) {
				childWidth = childWidth * height / childHeight;
				childHeight = height;
			} else {
				childHeight = childHeight * width / childWidth;
				childWidth = width;
			}
		}
		// Halving the sums and differences centres the frame and leaves equal margins.
		contentFrame.layout((width - childWidth) / 2, (height - childHeight) / 2,
				(width + childWidth) / 2, (height + childHeight) / 2);
		int closeWidth = closeButton.getMeasuredWidth();
		int closeHeight = closeButton.getMeasuredHeight();
		// The right edge of the close button lines up with the frame's right edge, and its top
		// with the frame's top.
		closeButton.layout((width + childWidth) / 2 - closeWidth, (height - childHeight) / 2,
				(width + childWidth) / 2, (height - childHeight) / 2 + closeHeight);
	}

	/**
	 * An UNSPECIFIED spec lets the view report its natural, unconstrained size.
	 */
	protected static void measureToZero(View v) {
		int childWidthSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		int childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		v.measure(childWidthSpec, childHeightSpec);
	}

	private static StateListDrawable createStateDrawable(Context context, int resId) {
		Resources res = context.getResources();
		StateListDrawable stateDrawable = new StateListDrawable();

		Drawable normalDrawable = res.getDrawable(resId);
		// An alpha of 127 is roughly half of 255, so the image looks dimmed when pressed.
		Drawable pressedDrawable = applyAlpha(res, normalDrawable, 127);
		stateDrawable.addState(new int[] {android.R.attr.state_pressed}, pressedDrawable);
		// An empty state set matches any state, and StateListDrawable uses the first match, so
		// this default entry must come after the pressed one.
		stateDrawable.addState(new int[] { }, normalDrawable);

		return stateDrawable;
	}

	private static Drawable applyAlpha(Resources res, Drawable d, int alpha) {
		Drawable ad;
		// Only bitmap drawables can be faded here; any other drawable yields null.
		if (d == null || !(d instanceof BitmapDrawable)) {
			ad = null;
		} else {
			// Clamps alpha to the 0..255 range that Paint accepts.
			if (alpha < 0) {
				alpha = 0;
			}

			if (alpha > 255) {
				alpha = 255;
			}

			Paint alphaPaint = new Paint();
			alphaPaint.setAlpha(alpha);

			Bitmap bitmap = ((BitmapDrawable) d).getBitmap();

			// The bitmap is redrawn into a new ARGB_8888 copy, so the alpha applies to the copy
			// and not to the source drawable's bitmap.
			Bitmap alphaBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas bitmapCanvas = new Canvas(alphaBitmap);
			bitmapCanvas.drawBitmap(bitmap, 0.0f, 0.0f, alphaPaint);
			ad = new BitmapDrawable(res, alphaBitmap);
		}

		return ad;
	}
}
