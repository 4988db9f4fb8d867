/*
 * Base ViewGroup for views that size and place their own children. Subclasses cache child sizes in
 * computeSizes, create their rectangles in allocateRects, fill them in layoutContent, and then lay
 * out the children themselves. onLayout runs layoutContent and a one-shot finish listener. A
 * ForegroundHelper draws a foreground drawable over the children, receiving this view's state,
 * size, draw and touch events. Shared padding sizes are loaded into static fields on the first
 * construction.
 */
package com.sysato.comic.layouts.feed;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.sysato.comic.R;

/**
 * ViewGroup that works out child sizes itself. Subclasses fill computeSizes, allocateRects and
 * layoutContent. Sizes are cached until the measured size changes or resetMeasured is called.
 */
public abstract class ForegroundLayout extends ViewGroup {

    /**
     * Assigned only after the ViewGroup constructor returns, which is why the overrides below
     * check for null: any of them reached during that constructor would see this field unset.
     */
    private final ForegroundHelper foregroundHelper = new ForegroundHelper(this);

    /**
     * Static, so loaded once and shared by every instance; the paddingMiddle == 0 check in the
     * constructor guards the load.
     */
    protected static int paddingVerySmall;
    protected static int paddingSmall;
    protected static int paddingMiddle;
    protected static int paddingLittleLarge;
    protected static int paddingLarge;
    protected static int paddingXLarge;
    protected static int paddingXXLarge;
    protected static int paddingXXXLarge;

    /**
     * Static, yet reassigned by every constructor call.
     */
    public static int actionBarHeight;
    public static int statusBarHeight;

    /**
     * Cleared by resetMeasured or a size change and set after computeSizes runs.
     */
    protected boolean measured = false;
    private boolean forceRemeasure = false;

    public interface LayoutFinishListener {
        public void onLayoutFinished();
    }

    private LayoutFinishListener finishLayoutListener;

    /**
     * The constructor sets these to the shorter and longer display sides whatever the orientation;
     * onConfigurationChanged replaces them with the current width and height as they are.
     */
    public int screenWidth = 0;
    public int screenHeight = 0;

    /**
     * The size last given by the parent's measure specs; subclasses compute child widths from
     * measuredWidth.
     */
    public int measuredWidth = 0;
    public int measuredHeight = 0;

    protected Context context;


    /**
     * Looks up the platform status bar height by resource name. getIdentifier returns 0 when no
     * such resource exists, and the result is then 0.
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Runs before any subclass constructor body or field initializer, so onContextReady,
     * onInitialize and allocateRects cannot rely on state the subclass sets itself.
     */
    public ForegroundLayout(Context context) {
        super(context);
        // With no attribute set and no default style, only values from the theme can reach the
        // helper.
        loadForegroundAttributes(context, null, 0);
        this.context = context;
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        screenWidth = Math.min(displayMetrics.heightPixels, displayMetrics.widthPixels);
        screenHeight = Math.max(displayMetrics.heightPixels, displayMetrics.widthPixels);
        actionBarHeight = getResources().getDimensionPixelSize(R.dimen.app_action_bar_height);
        statusBarHeight = getStatusBarHeight();

        if(paddingMiddle == 0) {
            paddingVerySmall = getResources().getDimensionPixelSize(R.dimen.padding_very_small);
            paddingSmall = getResources().getDimensionPixelSize(R.dimen.padding_small);
            paddingMiddle = getResources().getDimensionPixelSize(R.dimen.padding_middle);
            paddingLittleLarge = getResources().getDimensionPixelSize(R.dimen.padding_little_large);
            paddingLarge = getResources().getDimensionPixelSize(R.dimen.padding_large);
            paddingXLarge = getResources().getDimensionPixelSize(R.dimen.padding_x_large);
            paddingXXLarge = getResources().getDimensionPixelSize(R.dimen.padding_xx_large);
            paddingXXXLarge = getResources().getDimensionPixelSize(R.dimen.padding_xxx_large);
        }

        onContextReady(this.context);

        onInitialize();
        allocateRects();
    }

    //////////////////////////////////////////////////////////////////////////////
    // Foreground
    /////////////////////////////////////////////////////////////////////////////
    private void loadForegroundAttributes(Context context, AttributeSet attrs,
                                          int defStyle) {
        foregroundHelper.loadAttributes(context, attrs, defStyle);
    }

    public void setOnFinishLayoutListener(LayoutFinishListener onFinishLayoutListener) {
        this.finishLayoutListener = onFinishLayoutListener;
    }

    /**
     * Clearing the cache makes the next measure pass recompute the sizes for the new
     * configuration.
     */
    @Override
    protected void onConfigurationChanged(Configuration configuration) {
        int h = getResources().getDisplayMetrics().heightPixels;
        int w = getResources().getDisplayMetrics().widthPixels;

        screenHeight = h;
        screenWidth = w;

        resetMeasured();
        super.onConfigurationChanged(configuration);
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    /**
     * Hook called on every measure pass, whether or not computeSizes ran.
     */
    protected void onSizesComputed() {

    }

    public abstract void computeSizes();

    /**
     * Constructor hooks, called in the order onContextReady, onInitialize, then allocateRects.
     */
    public void onInitialize() { }

    public void onContextReady(Context context) { }

    /**
     * computeSizes runs only on the first pass, after resetMeasured, or when the width or height
     * changes.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Only the sizes in the specs are compared, so a mode change with the same size keeps the
        // cached sizes.
        int h = MeasureSpec.getSize(heightMeasureSpec);
        int w = MeasureSpec.getSize(widthMeasureSpec);

        if(w != measuredWidth || h != measuredHeight) {
            measured = false;
        }
        measuredWidth = w;
        measuredHeight = h;

        // computeSizes sees measuredWidth and measuredHeight already updated for this pass.
        if(!measured || forceRemeasure) {
            computeSizes();
            measured = true;

        }

        onSizesComputed();
        // ViewGroup's default sets this view's measured size from the specs without measuring the
        // children. Subclasses measure the children and may replace that size afterward.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public abstract void allocateRects();

    public abstract void layoutContent(boolean changed, int left, int top, int right, int bottom);

    /**
     * A changed frame marks the foreground bounds for recomputing before the next draw.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {

        if (foregroundHelper != null) {
            foregroundHelper.setNeedsBoundsUpdate(changed);
        }

        // measured stays true after computeSizes, so layoutContent is skipped only when the frame
        // is unchanged and the cache was reset with no measure in between.
        if(changed || measured) {
            layoutContent(changed, left, top, right, bottom);
        }

        // The listener fires once and is then dropped, so callers must register again for later
        // layouts.
        if(this.finishLayoutListener != null) {
            finishLayoutListener.onLayoutFinished();
            this.finishLayoutListener = null;
        }
    }

    /**
     * Recurses into direct children that are also ForegroundLayout, and each of those recurses in
     * turn. requestLayout schedules the measure pass that recomputes the sizes.
     */
    public void resetMeasured() {
        measured = false;

        int n = getChildCount();
        for(int i = 0; i < n; i++) {
            View view = getChildAt(i);
            if(view instanceof ForegroundLayout) {
                ((ForegroundLayout)view).resetMeasured();
            }
        }

        requestLayout();
    }

    /**
     * Describes how the foreground is positioned.
     *
     * @return foreground gravity.
     *
     */
    @Override public int getForegroundGravity() {
        return foregroundHelper != null ? foregroundHelper.getGravity() : Gravity.FILL;
    }

    /**
     * Describes how the foreground is positioned. A missing horizontal or vertical
     * gravity defaults to START and TOP.
     *
     * @param gravity See {@link android.view.Gravity}
     *
     */
    @Override public void setForegroundGravity(int gravity) {
        if (foregroundHelper != null) {
            foregroundHelper.setGravity(gravity);
        }
    }

    @Override protected boolean verifyDrawable(Drawable who) {
        // Accepting the foreground lets it invalidate and schedule animation frames on this view
        // after setCallback.
        return super.verifyDrawable(who) || (foregroundHelper != null
                && foregroundHelper.isOwnDrawable(who));
    }

    @Override public void jumpDrawablesToCurrentState() {
        super.jumpDrawablesToCurrentState();
        if (foregroundHelper != null) {
            foregroundHelper.jumpDrawableToCurrentState();
        }
    }

    @Override protected void drawableStateChanged() {
        super.drawableStateChanged();
        if (foregroundHelper != null) {
            foregroundHelper.drawableStateChanged();
        }
    }


    @Override public void setForeground(Drawable drawable) {
        if (foregroundHelper != null) {
            foregroundHelper.setForeground(drawable);
        }
    }

    @Override public Drawable getForeground() {
        return foregroundHelper.getForeground();
    }


    @Override protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (foregroundHelper != null) {
            foregroundHelper.markNeedsBoundsUpdate();
        }
    }

    /**
     * Painted after super.draw, so the foreground covers the children.
     */
    @Override public void draw(Canvas canvas) {
        super.draw(canvas);
        if (foregroundHelper != null) {
            foregroundHelper.drawForeground(canvas);
        }
    }

    @TargetApi(21)
    @Override public boolean onTouchEvent(MotionEvent event) {
        if (foregroundHelper != null) {
            foregroundHelper.updateHotspot(event);
        }
        return super.onTouchEvent(event);
    }
}
