/*
 * Lays out children from rectangles that a subclass computes in measureContent and registers with
 * setChildRect. The computed size and the rectangles live in static maps keyed by the subclass's
 * canonical name, so all instances of one subclass share one measurement and one set of child
 * rectangles, looked up by child view id. onMeasure reruns measureContent only when the cached
 * size is zero or the measure specs differ from the cached ones, then measures each child exactly
 * to its rectangle; onLayout places children at those rectangles. Screen width and height are also
 * kept in static fields and swapped to match the current orientation.
 */
package com.sysato.comic.apps.player;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import androidx.collection.LongSparseArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;

public abstract class ScreenSizeViewGroup extends ViewGroup {
	private static final int MATCH_PARENT = ViewGroup.LayoutParams.MATCH_PARENT;

	/**
	 * Shared by every instance of a subclass, so measuring one row also updates the size used by
	 * the others.
	 */
	private static final HashMap<String, MeasureCache> measureCache = new HashMap<String, MeasureCache>();
	private static final HashMap<String, LongSparseArray<Rect>> rectCache = new HashMap<String, LongSparseArray<Rect>>();

	protected static int screenWidth;
	protected static int screenHeight;
	private boolean needsMeasure;

	public ScreenSizeViewGroup(Context context) {
		this(context, null);
	}

	public ScreenSizeViewGroup(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Zero means the static size was never read; later constructions only reorder the stored
		// pair.
		if (screenWidth == 0) {
			screenWidth = getResources().getDisplayMetrics().widthPixels;
			screenHeight = getResources().getDisplayMetrics().heightPixels;
		} else {
			// Swap width and height so that they match the current orientation
			final int newW;
			// Example: stored 1080x1920 in landscape gives newW = 1920; the sum 3000 minus 1920
			// leaves height 1080, width 1920.
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
				newW = screenWidth > screenHeight ? screenWidth : screenHeight;
			else
				newW = screenWidth < screenHeight ? screenWidth : screenHeight;
			// Swaps the pair through their sum without a temporary variable.
			screenWidth += screenHeight;
			screenHeight = screenWidth - newW;
			screenWidth = newW;
		}
	}

	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Because newW is always the larger or smaller of the pair, repeating this for many
		// instances gives the same result.
		final int newW;
		if (
			getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
			newW = screenWidth > screenHeight ? screenWidth : screenHeight;
		else
			newW = screenWidth < screenHeight ? screenWidth : screenHeight;
		screenWidth += screenHeight;
		screenHeight = screenWidth - newW;
		screenWidth = newW;
	}

	@Override
	protected final void onMeasure(int widthMeasureSpec,
			int heightMeasureSpec) {
		MeasureCache cache = getMeasureCache(getClass().getCanonicalName());
		// Remeasures when the specs change or nothing valid has been cached for this subclass yet.
		if (this.needsMeasure || cache.measuredWidth == 0 || cache.measuredHeight == 0
			|| cache.specWidth != widthMeasureSpec || cache.specHeight != heightMeasureSpec) {
			cache.specWidth = widthMeasureSpec;
			cache.specHeight = heightMeasureSpec;
			measureContent(MeasureSpec.getSize(widthMeasureSpec),
					MeasureSpec.getSize(heightMeasureSpec));
			cache.measuredWidth = getMeasuredWidth();
			cache.measuredHeight = getMeasuredHeight();
			// A zero result is cached, so the next measure pass calls measureContent again;
			// children are not measured meanwhile.
			if (cache.measuredWidth == 0 || cache.measuredHeight == 0) {
				setMeasuredDimension(0, 0);
				return;
			}
			this.needsMeasure = false;
		}
		final LongSparseArray<Rect> rectCache = getRectCache(getClass()
				.getCanonicalName());
		final int count = getChildCount();
		for (int i = 0; i < count; i++) {
			final View child = getChildAt(i);
			if (child == null)
				continue;
			// Children whose id has no registered rectangle are neither measured nor laid out.
			final Rect rect = rectCache.get(child.getId());
			if (rect == null)
				continue;
			child.measure(
					MeasureSpec.makeMeasureSpec(rect.width(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(rect.height(), MeasureSpec.EXACTLY));
		}
		setMeasuredDimension(cache.measuredWidth, cache.measuredHeight);
	}

	@Override
	protected final void onLayout(boolean changed, int l, int t,
			int r, int b) {
		final LongSparseArray<Rect> rectCache = getRectCache(getClass()
				.getCanonicalName());
		final int count = getChildCount();
		for (int i = 0; i < count; i++) {
			final View child = getChildAt(i);
			if (child == null)
				continue;
			final Rect rect = rectCache.get(child.getId());
			if (rect == null)
				continue;
			child.layout(rect.left, rect.top, rect.right, rect.bottom);
		}
	}

	/**
	 * Implementations must call setMeasuredDimension and register a rectangle for each child id
	 * they want shown.
	 */
	protected abstract void measureContent(int widthSize, int heightSize);

	@Override
	public LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new MarginLayoutParams(getContext(), attrs);
	}

	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		return new MarginLayoutParams(MATCH_PARENT, MATCH_PARENT);
	}

	@Override
	protected boolean checkLayoutParams(LayoutParams p) {
		// Only MarginLayoutParams are accepted, matching what the generate methods create.
		return p instanceof MarginLayoutParams;
	}

	@Override
	protected LayoutParams generateLayoutParams(LayoutParams p) {
		return new MarginLayoutParams(p);
	}

	protected final void setChildRect(int id, int left, int top, int right,
			int bottom) {
		final LongSparseArray<Rect> rectList = getRectCache(getClass()
				.getCanonicalName());
		// An existing Rect is updated in place, so no new object is allocated on remeasure.
		Rect rect = rectList.get(id);
		if (rect != null) {
			rect.set(left, top, right, bottom);
			rectList.put(id, rect);
		} else
			rectList.put(id, new Rect(left, top, right, bottom));
	}

	/**
	 * Creates the cache entry the first time a subclass is measured.
	 */
	private static MeasureCache getMeasureCache(String className) {
		MeasureCache cache = measureCache.get(className);
		if (cache == null) {
			cache = new MeasureCache();
			measureCache.put(className, cache);
		}
		return cache;
	}

	private static LongSparseArray<Rect> getRectCache(String className) {
		LongSparseArray<Rect> rects = rectCache.get(className);
		if (rects == null) {
			rects = new LongSparseArray<Rect>();
			rectCache.put(className, rects);
		}
		return rects;
	}

	/**
	 * Last measure specs and resulting size for one subclass.
	 */
	private static class MeasureCache {
		public int specWidth;
		public int specHeight;
		public int measuredWidth;
		public int measuredHeight;
	}
}
