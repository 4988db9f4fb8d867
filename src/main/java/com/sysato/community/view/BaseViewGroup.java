/*
 * Base layout container whose constructors gather display size, action bar and status bar heights,
 * and shared padding dimensions, then call the subclass hooks. The hooks run in this order:
 * `onCreateWithBundle` (bundle constructor only), `onCreateContext`, `setupViews`, `initViews`.
 * Measuring is cached through the `measured` flag, and `forceRelayout` clears that flag through
 * the whole tree of nested instances. After each layout pass, a one-shot finish listener fires.
 * Foreground gravity, state, hotspot and drawing are handed to a `ForegroundHelper`, which paints
 * over the children.
 */
package com.sysato.community.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.bravovio.frame.R;

/**
 * Subclasses size their children in arrangeContent and place them in onLayoutContent.
 * arrangeContent reruns only when measured is false, the width or height changes, or
 * forceMeasure is set. A ForegroundHelper draws an optional foreground on top.
 */
public abstract class BaseViewGroup extends ViewGroup {
    /**
     * The padding values are static, so all instances share them; they are loaded once from
     * dimension resources.
     */
    protected static int paddingVerySmall;
    protected static int paddingSmall;
    protected static int paddingMiddle;
    protected static int paddingLarge;
    protected static int paddingLittleLarge;
    protected static int paddingXLarge;
    protected static int paddingXXLarge;
    protected static int paddingXXXLarge;
    /**
     * Field initializers run after the `ViewGroup` super constructor, so any override that
     * `View`'s constructor calls sees null here; the overrides below check for null.
     */
    private final ForegroundHelper foregroundHelper = new ForegroundHelper(this);
    /**
     * True once `arrangeContent` has run for the current width and height.
     */
    protected boolean measured = false;
    /**
     * While true, `arrangeContent` runs on every measure pass, even when the size has not changed.
     */
    private boolean forceMeasure = false;
    public int screenWidth = 0;
    public int screenHeight = 0;
    /**
     * Static and rewritten by every constructor, so the last instance created sets the value for
     * all.
     */
    public static int actionBarHeight = 0;
    public static int statusBarHeight = 0;
    public int measuredWidth = 0;
    public int measuredHeight = 0;
    /**
     * Held for one layout pass only; it is cleared after it fires.
     */
    private OnFinishLayoutListener finishLayoutListener;
    protected Context context;

    public BaseViewGroup(Context context) {
        super(context);
        this.initForeground(context, null, 0);
        this.context = context;
        DisplayMetrics metrics = this.getResources().getDisplayMetrics();
        // In code-built instances the width holds the shorter display side and the height the
        // longer. The XML constructor and onConfigurationChanged store the actual width and height.
        this.screenWidth = Math.min(metrics.heightPixels, metrics.widthPixels);
        this.screenHeight = Math.max(metrics.heightPixels, metrics.widthPixels);
        BaseViewGroup.actionBarHeight = this.getResources().getDimensionPixelSize(R.dimen.app_action_bar_height);
        BaseViewGroup.statusBarHeight = this.getStatusBarHeight();
        // A `paddingMiddle` of zero marks the paddings as not loaded yet; if that dimension
        // resolves to zero, all eight are read again on each construction.
        if (BaseViewGroup.paddingMiddle == 0) {
            BaseViewGroup.paddingVerySmall = getResources().getDimensionPixelSize(R.dimen.padding_very_small);
            BaseViewGroup.paddingSmall = getResources().getDimensionPixelSize(R.dimen.padding_small);
            BaseViewGroup.paddingMiddle = getResources().getDimensionPixelSize(R.dimen.padding_middle);
            BaseViewGroup.paddingLittleLarge = getResources().getDimensionPixelSize(R.dimen.padding_little_large);
            BaseViewGroup.paddingLarge = getResources().getDimensionPixelSize(R.dimen.padding_large);
            BaseViewGroup.paddingXLarge = getResources().getDimensionPixelSize(R.dimen.padding_x_large);
            BaseViewGroup.paddingXXLarge = getResources().getDimensionPixelSize(R.dimen.padding_xx_large);
            BaseViewGroup.paddingXXXLarge = getResources().getDimensionPixelSize(R.dimen.padding_xxx_large);
        }
        // The hooks run after the screen and padding values are set, so subclasses can use them in
        // `setupViews` and `initViews`.
        this.onCreateContext(this.context);
        this.setupViews();
        this.initViews();
    }

    public BaseViewGroup(Context context, Bundle bundle) {
        super(context);
        this.initForeground(context, null, 0);
        this.context = context;
        DisplayMetrics metrics = this.getResources().getDisplayMetrics();
        this.screenWidth = Math.min(metrics.heightPixels, metrics.widthPixels);
        this.screenHeight = Math.max(metrics.heightPixels, metrics.widthPixels);
        BaseViewGroup.actionBarHeight = this.getResources().getDimensionPixelSize(R.dimen.app_action_bar_height);
        BaseViewGroup.statusBarHeight = this.getStatusBarHeight();
        if (BaseViewGroup.paddingMiddle == 0) {
            BaseViewGroup.paddingVerySmall = getResources().getDimensionPixelSize(R.dimen.padding_very_small);
            BaseViewGroup.paddingSmall = getResources().getDimensionPixelSize(R.dimen.padding_small);
            BaseViewGroup.paddingMiddle = getResources().getDimensionPixelSize(R.dimen.padding_middle);
            BaseViewGroup.paddingLittleLarge = getResources().getDimensionPixelSize(R.dimen.padding_little_large);
            BaseViewGroup.paddingLarge = getResources().getDimensionPixelSize(R.dimen.padding_large);
            BaseViewGroup.paddingXLarge = getResources().getDimensionPixelSize(R.dimen.padding_x_large);
            BaseViewGroup.paddingXXLarge = getResources().getDimensionPixelSize(R.dimen.padding_xx_large);
            BaseViewGroup.paddingXXXLarge = getResources().getDimensionPixelSize(R.dimen.padding_xxx_large);
        }
        // The bundle hook runs first, so state restored from the bundle is available to
        // `setupViews` and `initViews`.
        this.onCreateWithBundle(context, bundle);
        this.onCreateContext(this.context);
        this.setupViews();
        this.initViews();
    }

    public BaseViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initForeground(context, attrs, 0);
        this.context = context;
        DisplayMetrics metrics = this.getResources().getDisplayMetrics();
        // Unlike the code constructors, this one stores the width and height in their current
        // orientation, without swapping them.
        this.screenHeight = metrics.heightPixels;
        this.screenWidth = metrics.widthPixels;
        BaseViewGroup.actionBarHeight = this.getResources().getDimensionPixelSize(R.dimen.app_action_bar_height);
        BaseViewGroup.statusBarHeight = this.getStatusBarHeight();
        if (BaseViewGroup.paddingMiddle == 0) {
            BaseViewGroup.paddingVerySmall = getResources().getDimensionPixelSize(R.dimen.padding_very_small);
            BaseViewGroup.paddingSmall = getResources().getDimensionPixelSize(R.dimen.padding_small);
            BaseViewGroup.paddingMiddle = getResources().getDimensionPixelSize(R.dimen.padding_middle);
            BaseViewGroup.paddingLittleLarge = getResources().getDimensionPixelSize(R.dimen.padding_little_large);
            BaseViewGroup.paddingLarge = getResources().getDimensionPixelSize(R.dimen.padding_large);
            BaseViewGroup.paddingXLarge = getResources().getDimensionPixelSize(R.dimen.padding_x_large);
            BaseViewGroup.paddingXXLarge = getResources().getDimensionPixelSize(R.dimen.padding_xx_large);
            BaseViewGroup.paddingXXXLarge = getResources().getDimensionPixelSize(R.dimen.padding_xxx_large);
        }
        this.onCreateContext(this.context);
        this.setupViews();
        this.initViews();
    }

    public void setupViews() {

    }

    public void onCreateContext(Context context) {

    }

    public void onCreateWithBundle(Context context, Bundle bundle) {

    }

    /**
     * 获取状态栏高度
     *
     * @return int 单位:px
     */
    public int getStatusBarHeight() {
        int result = 0;
        // Looks up the platform's status bar height dimension by name; an id of 0 means it was not
        // found, and the height then stays 0.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    private void initForeground(Context context, AttributeSet attrs, int defStyle) {
        this.foregroundHelper.initAttrs(context, attrs, defStyle);
    }

    public void setOnFinishLayoutListener(OnFinishLayoutListener listener) {
        this.finishLayoutListener = listener;
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        DisplayMetrics metrics = this.getResources().getDisplayMetrics();
        // The screen size is refreshed for the new configuration before forcing a full
        // re-arrangement.
        this.screenHeight = metrics.heightPixels;
        this.screenWidth = metrics.widthPixels;
        this.forceRelayout();
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A width or height change resets measured.
        final int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        final int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        // For example, a pass of 1080x1920 after one of 1920x1080 clears `measured`, so
        // `arrangeContent` runs again.
        if (widthSize != this.measuredWidth || heightSize != this.measuredHeight) {
            // 如果宽高变化了，重新做布局
            this.measured = false;
        }
        this.measuredWidth = widthSize;
        this.measuredHeight = heightSize;
        // After the first pass, arrangeContent runs again only after forceRelayout, a size
        // change, or while forceMeasure is set.
        if (!this.measured || this.forceMeasure) {
            this.arrangeContent();
            this.measured = true;
        }

        // `onPostMeasure` runs on every pass, cached or not. `super.onMeasure` then sets this
        // view's own size from the specs.
        this.onPostMeasure();
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    protected void onPostMeasure() {

    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (this.foregroundHelper != null) {
            this.foregroundHelper.setNeedsLayout(changed);
        }
        // `onLayoutContent` runs when the bounds moved or the content has been arranged; after any
        // `onMeasure` that holds.
        if (changed || this.measured) {
            this.onLayoutContent(changed, left, top, right, bottom);
        }
        if (this.finishLayoutListener != null) {
            // The listener is cleared after firing, so it sees exactly one finished layout.
            this.finishLayoutListener.onFinish();
            this.finishLayoutListener = null;
        }
    }

    /**
     * 强制重新布局
     */
    public void forceRelayout() {
        // Child `BaseViewGroup`s are reset too, so the whole nested tree re-arranges on the next
        // pass.
        this.measured = false;
        int childrenCount = this.getChildCount();
        for (int index = 0; index < childrenCount; ++index) {
            View child = this.getChildAt(index);
            if (child instanceof BaseViewGroup) {
                ((BaseViewGroup) child).forceRelayout();
            }
        }
        this.requestLayout();
    }

    protected void layoutView(View view, Rect rect) {
        view.layout(rect.left, rect.top, rect.right, rect.bottom);
    }

    protected void measureView(View view, int width, int height) {
        // Both dimensions are forced exactly; `measureView(v, 100, 40)` gives a child measured at
        // exactly 100x40.
        view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    protected static void measureUnspecified(View view) {
        // Unspecified specs let the child pick its natural size, which is then read from
        // `getMeasuredWidth` and `getMeasuredHeight`.
        view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
    }

    @Override
    public int getForegroundGravity() {
        return this.foregroundHelper != null ? this.foregroundHelper.getGravity() : Gravity.FILL;
    }

    @Override
    public void setForegroundGravity(int gravity) {
        if (this.foregroundHelper != null) {
            this.foregroundHelper.setGravity(gravity);
        }
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        // The foreground must count as a drawable of this view, or its invalidations and
        // animations would not redraw the view.
        return super.verifyDrawable(who) ||
                (this.foregroundHelper != null && this.foregroundHelper.isForegroundDrawable(who));
    }

    @Override
    public void jumpDrawablesToCurrentState() {
        super.jumpDrawablesToCurrentState();
        if (this.foregroundHelper != null) {
            this.foregroundHelper.jumpToCurrentState();
        }
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        if (this.foregroundHelper != null) {
            this.foregroundHelper.updateDrawableState();
        }
    }

    @Override
    public void setForeground(Drawable foreground) {
        if (this.foregroundHelper != null) {
            this.foregroundHelper.setForegroundDrawable(foreground);
        }
    }

    @Override
    public Drawable getForeground() {
        return this.foregroundHelper.getForegroundDrawable();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (this.foregroundHelper != null) {
            this.foregroundHelper.markNeedsLayout();
        }
    }

    @Override
    public void draw(Canvas canvas) {
        // The foreground is drawn after `super.draw`, so it appears above the background and the
        // children.
        super.draw(canvas);
        if (this.foregroundHelper != null) {
            this.foregroundHelper.drawForeground(canvas);
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (this.foregroundHelper != null) {
            // Moves the foreground's touch hotspot before normal touch handling.
            this.foregroundHelper.updateHotspot(event);
        }
        return super.onTouchEvent(event);
    }

    public abstract void arrangeContent();

    public abstract void onLayoutContent(boolean changed, int left, int top, int right, int bottom);

    public abstract void initViews();

    public interface OnFinishLayoutListener {
        void onFinish();
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findView(int resId) {
        // Unchecked cast: a wrong `T` at the call site throws `ClassCastException` there.
        return (T) findViewById(resId);
    }
}
