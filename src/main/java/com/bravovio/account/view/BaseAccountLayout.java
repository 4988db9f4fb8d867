/*
 * Serves as an abstract ViewGroup base that caches child measurement and draws a foreground
 * drawable through a helper. The constructor reads the screen size, the bar heights and shared
 * static dimensions, then runs onContextReady, setupViews and createRects in that order. onMeasure
 * calls measureChildren only when the cache is stale, and onLayout calls layoutChildren only when
 * the bounds changed or the cache is valid. requestRelayout and configuration changes clear the
 * cache down the tree of nested layouts of this type. Foreground drawing, state, hotspot and
 * gravity are handed to the helper.
 */
package com.bravovio.account.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import app.ui.tvauth.ForegroundDrawableHelper;
import com.bravovio.account.R;

abstract class BaseAccountLayout extends ViewGroup {
    /**
     * The field initializer runs after the superclass constructor, so an override called while
     * that constructor runs would see null; the null checks below cover that case.
     */
    private final ForegroundDrawableHelper foregroundDelegate = new ForegroundDrawableHelper(this);
    protected Context context;
    /**
     * Static fields are shared by every instance; topBarHeight and statusBarHeight are rewritten
     * by each constructor, and the rest only while itemSpacing is still 0.
     */
    public static int topBarHeight;
    public static int statusBarHeight;
    protected static int titleTextSize;
    protected static int subTitleTextSize;
    protected static int itemSpacing;
    protected static int iconSize;
    protected static int sectionSpacing;
    protected static int avatarSize;
    protected static int buttonHeight;
    protected static int dividerHeight;
    /**
     * True once measureChildren has filled the cached sizes; cleared by a height change or by
     * requestRelayout.
     */
    protected boolean measured = false;
    /**
     * When true, onMeasure runs measureChildren even when the cache is valid.
     */
    private boolean relayoutRequested = false;
    public int screenWidth = 0;
    public int screenHeight = 0;

    /**
     * Spec sizes from the last onMeasure; a subclass's measureChildren may overwrite them with its
     * own size.
     */
    public int measuredWidth = 0;
    public int measuredHeight = 0;

    public BaseAccountLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initForegroundDelegate(context, attrs, 0);
        this.context = context;
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        screenHeight = getResources().getDisplayMetrics().heightPixels;
        topBarHeight = getResources().getDimensionPixelSize(R.dimen.top_bar_height);
        statusBarHeight = getStatusBarHeight();
        // The shared dimensions are read only once
        if (itemSpacing == 0) {
            titleTextSize = getResources().getDimensionPixelSize(R.dimen.title_text_size);
            subTitleTextSize = getResources().getDimensionPixelSize(R.dimen.sub_title_text_size);
            itemSpacing = getResources().getDimensionPixelSize(R.dimen.item_spacing);
            sectionSpacing = getResources().getDimensionPixelSize(R.dimen.section_spacing);
            iconSize = getResources().getDimensionPixelSize(R.dimen.icon_size);
            avatarSize = getResources().getDimensionPixelSize(R.dimen.avatar_size);
            buttonHeight = getResources().getDimensionPixelSize(R.dimen.button_height);
            dividerHeight = getResources().getDimensionPixelSize(R.dimen.divider_height);
        }
        // These hooks run inside the superclass constructor of any subclass, before that
        // subclass's field initializers and constructor body, so they cannot rely on views the
        // subclass inflates.
        onContextReady(context);
        setupViews();
        createRects();
    }

    private void initForegroundDelegate(Context context, AttributeSet attrs, int defStyleAttr) {
        foregroundDelegate.init(context, attrs, defStyleAttr);
    }

    /**
     * UNSPECIFIED in both directions lets the view choose its own size.
     */
    protected static void measureUnbounded(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
    }

    public void setOnFinishLayoutListener(BaseAccountLayout.OnFinishLayoutListener listener) {
    }

    public void setupViews() {
    }

    public void onContextReady(Context context) {
    }

    protected void layoutView(View view, Rect rect) {
        view.layout(rect.left, rect.top, rect.right, rect.bottom);
    }

    /**
     * Called once from the constructor; implementations allocate the rects that layoutChildren
     * fills.
     */
    public abstract void createRects();

    public abstract void layoutChildren(boolean changed, int left, int top, int right, int bottom);

    public abstract void measureChildren();

    @Override
    public void draw(Canvas canvas) {
        // The foreground is drawn after the view and its children, so it appears on top.
        super.draw(canvas);
        ForegroundDrawableHelper foregroundDrawableHelper = foregroundDelegate;
        if (foregroundDrawableHelper != null) {
            foregroundDrawableHelper.draw(canvas);
        }
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        ForegroundDrawableHelper foregroundDrawableHelper = foregroundDelegate;
        if (foregroundDrawableHelper != null) {
            foregroundDrawableHelper.updateState();
        }
    }

    protected void measureExactly(View view, int width, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
    }

    @Override
    public Drawable getForeground() {
        return foregroundDelegate.getDrawable();
    }

    @Override
    public int getForegroundGravity() {
        ForegroundDrawableHelper foregroundDrawableHelper = foregroundDelegate;
        if (foregroundDrawableHelper != null) {
            return foregroundDrawableHelper.getGravity();
        }
        // Fallback used when the helper is not set.
        return Gravity.FILL;
    }

    public int getStatusBarHeight() {
        // Looks up the platform's status bar dimension by name; an identifier of 0 means no such
        // resource, and the height then counts as 0.
        int identifier = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (identifier > 0) {
            return getResources().getDimensionPixelSize(identifier);
        }
        return 0;
    }

    /**
     * A hook that runs on every measure pass, after any measureChildren call and before
     * super.onMeasure.
     */
    protected void onPreMeasure() {
    }

    @Override
    public void jumpDrawablesToCurrentState() {
        super.jumpDrawablesToCurrentState();
        ForegroundDrawableHelper foregroundDrawableHelper = foregroundDelegate;
        if (foregroundDrawableHelper != null) {
            foregroundDrawableHelper.refreshState();
        }
    }

    /**
     * Clears the cache here and, through recursion, in each direct child of this type and in its
     * children; a layout of this type nested under another ViewGroup is not reached.
     */
    public void requestRelayout() {
        measured = false;
        int childCount = getChildCount();
        for (int i = 0; i < childCount; ++i) {
            View childView = getChildAt(i);
            if (childView instanceof BaseAccountLayout) {
                ((BaseAccountLayout) childView).requestRelayout();
            }
        }

        requestLayout();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        // The screen size is refreshed before requestRelayout so the next measureChildren sees the
        // new dimensions.
        this.screenWidth = getResources().getDisplayMetrics().widthPixels;
        this.screenHeight = getResources().getDisplayMetrics().heightPixels;
        requestRelayout();
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        ForegroundDrawableHelper foregroundDrawableHelper = foregroundDelegate;
        if (foregroundDrawableHelper != null) {
            foregroundDrawableHelper.setDirtyIf(changed);
        }
        // Example: after requestRelayout clears measured, a layout pass with unchanged bounds and
        // no measure pass before it skips layoutChildren and keeps the old rects.
        if (changed || measured) {
            layoutChildren(changed, left, top, right, bottom);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only the height decides whether the cache is stale; the width is stored on each pass but
        // a width change alone reuses the cached sizes.
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
        // A new height invalidates the cached child sizes
        if (heightSize != measuredHeight) {
            measured = false;
        }
        measuredHeight = heightSize;
        if (!measured || relayoutRequested) {
            measureChildren();
            measured = true;
        }
        onPreMeasure();
        // The inherited onMeasure records dimensions derived from the specs; subclasses may
        // replace them afterwards.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        ForegroundDrawableHelper foregroundDrawableHelper = foregroundDelegate;
        if (foregroundDrawableHelper != null) {
            foregroundDrawableHelper.markDirty();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        ForegroundDrawableHelper foregroundDrawableHelper = foregroundDelegate;
        if (foregroundDrawableHelper != null) {
            // Passes the touch position to the helper before the default handling.
            foregroundDrawableHelper.setHotspot(event);
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void setForeground(Drawable drawable) {
        ForegroundDrawableHelper foregroundDrawableHelper = foregroundDelegate;
        if (foregroundDrawableHelper != null) {
            foregroundDrawableHelper.setDrawable(drawable);
        }
    }

    @Override
    public void setForegroundGravity(int gravity) {
        ForegroundDrawableHelper foregroundDrawableHelper = foregroundDelegate;
        if (foregroundDrawableHelper != null) {
            foregroundDrawableHelper.setGravity(gravity);
        }
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        // Accepts a drawable the superclass already knows or the helper's current foreground, so
        // that drawable's invalidations redraw this view.
        if (!super.verifyDrawable(who)) {
            ForegroundDrawableHelper foregroundDrawableHelper = foregroundDelegate;
            if ((foregroundDrawableHelper == null) || (!foregroundDrawableHelper.isCurrentDrawable(who))) {
                return false;
            }
        }
        return true;
    }

    public interface OnFinishLayoutListener {
    }
}
