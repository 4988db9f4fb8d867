/*
 * A base view group whose subclasses build, measure and place their children by hand. Each
 * constructor loads the shared padding sizes once, then calls onPrepare, onSetup and initChildren.
 * onMeasure calls onMeasureChildren only after a spec size change or after forceRelayout clears
 * layoutPending. onLayout calls layoutChildren and then a one-shot finish listener. Foreground
 * work goes to a ForegroundHelper, with pendingForeground catching a drawable set before the
 * helper exists. A configuration change calls forceRelayout, which also resets nested instances,
 * so the whole tree is measured again.
 */
package com.sysato.community.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.sysato.comic.base.ui.R;


/**
 * Base for view groups that build children in initChildren, measure them in onMeasureChildren and
 * place them in layoutChildren. layoutPending records that the children have been measured for the
 * current size.
 */
public abstract class ManualViewGroup extends ViewGroup {
    /**
     * These are static, so every instance shares the padding sizes, which the first instance built
     * loads.
     */
    public static int paddingXxxLarge;
    public static int paddingLarge;
    public static int paddingMiddle;

    /**
     * Assigned only after super() returns; during the superclass constructor this is null, and
     * setForeground then falls back to pendingForeground.
     */
    public final ForegroundHelper foregroundHelper = new ForegroundHelper(this);

    // Holds a foreground set during super(). It has no initializer, so that value is kept.
    private Drawable pendingForeground;

    public Context context;

    /**
     * Cleared by a size change or by forceRelayout and set after onMeasureChildren; onLayout also
     * reads it.
     */
    public boolean layoutPending = false;

    /**
     * These hold the last spec sizes and are kept apart from View's getMeasuredWidth and
     * getMeasuredHeight.
     */
    public int measuredWidth = 0;
    public int measuredHeight = 0;

    /**
     * Called after the next layout and then cleared, so each registration fires once.
     */
    public OnFinishLayoutListener onFinishLayoutListener;

    public ManualViewGroup(Context context) {
        super(context);

        this.context = context;

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int width = Math.min(metrics.heightPixels, metrics.widthPixels);
        int height = Math.min(metrics.heightPixels, metrics.widthPixels);
        int actionBarHeight = getResources().getDimensionPixelSize(R.dimen.app_action_bar_height);
        int statusBarHeight = getStatusBarHeight();

        // paddingMiddle serves as the loaded flag: while it is 0 the block runs, so a resource
        // that really is 0 px makes every new instance reload the values.
        if (paddingMiddle == 0) {
            int paddingVerySmall = getResources().getDimensionPixelSize(R.dimen.base_res_padding_very_small);
            int paddingSmall = getResources().getDimensionPixelSize(R.dimen.base_res_padding_small);
            paddingMiddle = getResources().getDimensionPixelSize(R.dimen.base_res_padding_middle);
            int paddingLittleLarge = getResources().getDimensionPixelSize(R.dimen.base_res_padding_little_large);
            paddingLarge = getResources().getDimensionPixelSize(R.dimen.base_res_padding_large);
            int paddingXLarge = getResources().getDimensionPixelSize(R.dimen.base_res_padding_x_large);
            int paddingXxLarge = getResources().getDimensionPixelSize(R.dimen.base_res_padding_xx_large);
            paddingXxxLarge = getResources().getDimensionPixelSize(R.dimen.base_res_padding_xxx_large);
        }

        // These run inside the constructor, before any subclass field initializers, so subclass
        // fields read here still hold defaults such as null or 0.
        onPrepare();
        onSetup();
        initChildren();
    }

    public void onPrepare(){};

    public void onSetup(){};

    public ManualViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A setForeground call made during super() found no helper and parked its drawable here;
        // it is handed to the helper now.
        if (pendingForeground != null) {
            foregroundHelper.setForegroundDrawable(pendingForeground);
        }

        this.context = context;

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        int actionBarHeight = getResources().getDimensionPixelSize(R.dimen.app_action_bar_height);
        int statusBarHeight = getStatusBarHeight();

        if (paddingMiddle == 0) {
            int paddingVerySmall = getResources().getDimensionPixelSize(R.dimen.base_res_padding_very_small);
            int paddingSmall = getResources().getDimensionPixelSize(R.dimen.base_res_padding_small);
            paddingMiddle = getResources().getDimensionPixelSize(R.dimen.base_res_padding_middle);
            int paddingLittleLarge = getResources().getDimensionPixelSize(R.dimen.base_res_padding_little_large);
            paddingLarge = getResources().getDimensionPixelSize(R.dimen.base_res_padding_large);
            int paddingXLarge = getResources().getDimensionPixelSize(R.dimen.base_res_padding_x_large);
            int paddingXxLarge = getResources().getDimensionPixelSize(R.dimen.base_res_padding_xx_large);
            paddingXxxLarge = getResources().getDimensionPixelSize(R.dimen.base_res_padding_xxx_large);
        }
        onPrepare();
        onSetup();
        initChildren();
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        // Clears layoutPending down the tree and requests layout, so the children are measured
        // again for the new screen size.
        forceRelayout();
        super.onConfigurationChanged(newConfig);
    }

    public abstract void initChildren();

    // 把所有子节点重新布置位置
    public abstract void layoutChildren();

    public abstract void onMeasureChildren();

    // 把所有的需要measure的控件都measure一边
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // For example, with the fields at 0, specs of 1080 × 600 differ, so onMeasureChildren
        // runs; a second pass at 1080 × 600 skips it.
        int wSize = MeasureSpec.getSize(widthMeasureSpec);
        int hSize = MeasureSpec.getSize(heightMeasureSpec);

        // measuredWidth and measuredHeight hold the spec sizes before onMeasureChildren runs. The
        // spec mode is ignored, so an UNSPECIFIED spec passes its size through unchanged, often 0.
        // A width or height change forces the children to be measured again.
        if (wSize != measuredWidth || hSize != measuredHeight) {
            layoutPending = false;
        }

        measuredWidth = wSize;
        measuredHeight = hSize;

        // Children are measured at most once until layoutPending is reset, so repeated passes at
        // the same size skip onMeasureChildren.
        if (!layoutPending) {
            onMeasureChildren();
            layoutPending = true;
        }

        // The default onMeasure sets only this view's own size from the specs; it does not measure
        // children, which is left to onMeasureChildren.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public final void forceRelayout() {
        layoutPending = false;

        // Nested instances are reset too, since their own spec sizes may not change and they would
        // otherwise skip measuring again.
        for (int i = 0, n = getChildCount(); i < n; i++) {
            View child = getChildAt(i);
            if (child instanceof ManualViewGroup) {
                ((ManualViewGroup) child).forceRelayout();
            }
        }

        requestLayout();
    }

    public int getStatusBarHeight() {
        int result = 0;
        // Looks up the platform's status_bar_height dimension by name; getIdentifier returns 0
        // when it is missing, so the height falls back to 0.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        if (foregroundHelper != null && changed) {
            foregroundHelper.markNeedsLayout();
        }

        // layoutChildren runs when the frame changed or after measuring. onLayout never clears
        // layoutPending, so once measuring has set it, later layout passes also reach
        // layoutChildren.
        if (changed || layoutPending) {
            layoutChildren();
        }

        if (onFinishLayoutListener != null) {
            onFinishLayoutListener.onFinishLayout();
            onFinishLayoutListener = null;
        }
    }

    /**
     * Interface definition for a callback to be invoked when the layout finished
     */
    public interface OnFinishLayoutListener {
        /**
         * Interface definition for a callback to be invoked when the layout finished
         */
        void onFinishLayout();
    }

    /**
     * Replaces any listener that has not fired yet; null removes it.
     */
    public void setOnFinishLayoutListener(OnFinishLayoutListener l) {
        this.onFinishLayoutListener = l;
    }

    @Override
    public final void drawableStateChanged() {
        super.drawableStateChanged();

        if (foregroundHelper != null) {
            foregroundHelper.updateDrawableState();
        }
    }

    @Override
    public Drawable getForeground() {
        return foregroundHelper.getForegroundDrawable();
    }

    @Override
    public int getForegroundGravity() {
        return foregroundHelper != null ? foregroundHelper.getGravity() : Gravity.FILL;
    }

    /**
     * 重写该方法
     */
    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public final void jumpDrawablesToCurrentState() {
        super.jumpDrawablesToCurrentState();
        if (foregroundHelper != null) {
            if (foregroundHelper.getForegroundDrawable() != null) {
                foregroundHelper.getForegroundDrawable().jumpToCurrentState();
            }
        }
    }


    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        if (foregroundHelper != null) {
            foregroundHelper.markNeedsLayout();
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public final boolean onTouchEvent(MotionEvent event) {
        // The helper sees every touch first, but the result comes from ViewGroup.
        if (foregroundHelper != null) {
            foregroundHelper.updateHotspot(event);
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void setForeground(Drawable drawable) {
        if (foregroundHelper != null) {
            foregroundHelper.setForegroundDrawable(drawable);
        } else {
            // This branch is reached only during super(), before the field initializer sets the
            // helper; the two-argument constructor applies the parked drawable afterwards.
            pendingForeground = drawable;
        }
    }

    @Override
    public void setForegroundGravity(int foregroundGravity) {
        if (foregroundHelper != null) {
            foregroundHelper.setGravity(foregroundGravity);
        }
    }

    /**
     * 判断drawable是否是前景图片
     */
    @Override
    public final boolean verifyDrawable(Drawable who) {
        // Claiming the foreground lets it invalidate this view when it animates or changes state.
        return super.verifyDrawable(who) || (foregroundHelper != null && who == foregroundHelper.getForegroundDrawable());
    }

    /**
     * 继承视图绘制方法
     *
     * @param canvas the Canvas to which the View is rendered.
     */
    @Override
    public final void draw(Canvas canvas) {
        // Drawing last puts the foreground over the children.
        super.draw(canvas);
        if (foregroundHelper != null) {
            foregroundHelper.drawForeground(canvas);
        }
    }

}
