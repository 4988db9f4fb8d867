/*
 * Places children at fixed pixel rectangles looked up by each child's id, in static tables keyed
 * by the concrete subclass's canonical name. Every instance of one subclass therefore shares the
 * same rects and measurement cache. onMeasure asks the subclass's measureContent for the container
 * size and caches it together with the specs that produced it. It then measures each child exactly
 * to its rect, and onLayout puts children at those same rects. A static screen width and height
 * pair is shared by all instances and reordered to match orientation on construction and on
 * configuration change.
 */
package com.sysato.comic.apps.player;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;

import androidx.collection.SparseArrayCompat;

/**
 * 提供不可变且固定的布局容器，支持绝对像素布局
 *
 */
public abstract class FixedLayout extends ViewGroup {

    /**
     * Both maps are static, so entries outlive any single view and are shared by all instances of
     * the same subclass.
     */
    public static final HashMap<String, MeasureCache> sMeasureCaches = new HashMap<>();
    public static final HashMap<String, SparseArrayCompat<Rect>> sLayoutRects = new HashMap<>();

    /**
     * Screen size in pixels. The first instance reads it from display metrics; after that it is
     * only reordered to match orientation.
     */
    public static int sScreenWidth;
    public static int sScreenHeight;

    public FixedLayout(Context context) {
        this(context, null);
    }

    public FixedLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (sScreenWidth == 0) {
            sScreenWidth = getResources().getDisplayMetrics().widthPixels;
            sScreenHeight = getResources().getDisplayMetrics().heightPixels;
        } else {
            // Later instances reuse the stored pair instead of re-reading metrics. Landscape takes
            // the larger value as width and portrait the smaller, and height gets the other one.
            // Example: a stored 1080 and 2340 in landscape gives width 2340 and height
            // 1080+2340-2340 = 1080.
            final int newWidth;
            final int newHeight;
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                newWidth = sScreenHeight > sScreenWidth ? sScreenHeight : sScreenWidth;
            } else {
                newWidth = sScreenHeight < sScreenWidth ? sScreenHeight : sScreenWidth;
            }
            newHeight = sScreenWidth + sScreenHeight - newWidth;
            sScreenWidth = newWidth;
            sScreenHeight = newHeight;
        }
    }

    /**
     * Subclasses must set the measured dimension here, because onMeasure reads getMeasuredWidth
     * and getMeasuredHeight right after this call. A zero in either makes the container measure as
     * 0 by 0.
     */
    public abstract void measureContent();

    public static final class MeasureCache {
        public int lastWidthSpec;
        public int lastHeightSpec;
        public int measuredWidth;
        public int measuredHeight;
    }


    /**
     * Applies the same reordering as the constructor, using the current resources' orientation, so
     * the static pair swaps on rotation while its sum stays the same.
     */
    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        final int newWidth;
        final int newHeight;
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            newWidth = sScreenHeight > sScreenWidth ? sScreenHeight : sScreenWidth;
        } else {
            newWidth = sScreenHeight < sScreenWidth ? sScreenHeight : sScreenWidth;
        }
        newHeight = sScreenWidth + sScreenHeight - newWidth;
        sScreenWidth = newWidth;
        sScreenHeight = newHeight;
    }

    @Override
    public final void onLayout(boolean changed, int l, int t, int r, int b) {
        // Rect coordinates are relative to this container. Children with no rect entry for their
        // id are skipped and keep their previous position.
        final String key = getClass().getCanonicalName();
        SparseArrayCompat<Rect> rects = sLayoutRects.get(key);
        if (rects == null) {
            rects = new SparseArrayCompat<>();
            sLayoutRects.put(key, rects);
        }
        final int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View view = getChildAt(i);
            if (view == null) continue;
            Rect rect = rects.get(view.getId(), null);
            if (rect == null) continue;
            view.layout(rect.left, rect.top, rect.right, rect.bottom);
        }
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final String key = getClass().getCanonicalName();
        MeasureCache cache = sMeasureCaches.get(key);
        if (cache == null) {
            cache = new MeasureCache();
            sMeasureCaches.put(key, cache);
        }
        // measureContent runs only when the cached size is zero or either spec differs from the
        // cached pair. Otherwise the cached size is reused as it stands.
        if (cache.measuredWidth == 0 || cache.measuredHeight == 0
                || cache.lastWidthSpec != widthMeasureSpec
                || cache.lastHeightSpec != heightMeasureSpec) {
            cache.lastWidthSpec = widthMeasureSpec;
            cache.lastHeightSpec = heightMeasureSpec;

            final int widthSize = MeasureSpec.getSize(widthMeasureSpec);
            final int heightSize = MeasureSpec.getSize(heightMeasureSpec);
            measureContent();
            cache.measuredWidth = getMeasuredWidth();
            cache.measuredHeight = getMeasuredHeight();
            // On a zero result the method returns before measuring any child, and the zero stays
            // cached, so the next pass calls measureContent again.
            if (cache.measuredWidth == 0 || cache.measuredHeight == 0) {
                setMeasuredDimension(0, 0);
                return;
            }
        }
        final String key2 = getClass().getCanonicalName();
        SparseArrayCompat<Rect> rects = sLayoutRects.get(key2);
        if (rects == null) {
            rects = new SparseArrayCompat<>();
            sLayoutRects.put(key2, rects);
        }
        final int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View view = getChildAt(i);
            if (view == null) continue;
            // Each child that has a rect is measured EXACTLY to the rect's width and height,
            // matching what onLayout will give it.
            Rect rect = rects.get(view.getId(), null);
            if (rect == null) continue;
            view.measure(
                    MeasureSpec.makeMeasureSpec(rect.width(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(rect.height(), MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(cache.measuredWidth, cache.measuredHeight);
    }

    @Override
    public final LayoutParams generateLayoutParams(AttributeSet attrs)
    {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    public final LayoutParams generateLayoutParams(LayoutParams p)
    {
        return new MarginLayoutParams(p);
    }

    @Override
    public final boolean checkLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }

    @Override
    public final LayoutParams generateDefaultLayoutParams() {
        // Children added without params get match_parent in both directions. Placement still comes
        // only from the fixed rects.
        return new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }
}
