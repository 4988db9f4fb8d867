/*
 * Abstract ViewGroup base that adds a foreground drawable, through ForegroundHelper, and a cached
 * measure-then-layout scheme. Each constructor records screen size, toolbar and status bar
 * heights, loads shared static dimensions once, then calls onContextReady, onInit and onSetupViews
 * in that order. onMeasure runs the subclass's measureContent only when the spec size changes,
 * after invalidateLayoutRecursive, or while forceLayout is set. onLayout runs layoutContent when
 * the bounds changed or when content has been measured, which after the first measure is every
 * pass. Drawing, drawable state, touch and size events are forwarded to the helper so the
 * foreground stays in step.
 */
package view.foreground;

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

import com.bravovio.account.R;

public abstract class ForegroundLayout extends ViewGroup {
    /**
     * The two-argument constructor and onConfigurationChanged store the raw display size. The
     * one-argument constructor stores the shorter side as width and the longer as height.
     */
    public int screenWidth;
    public int screenHeight;
    /**
     * Shared by all instances and overwritten by each construction.
     */
    public static int toolbarHeight;
    public static int statusBarHeight;

    private final ForegroundHelper foregroundHelper = new ForegroundHelper(this);

    /**
     * Shared by all instances. They are loaded by the first constructor to see paddingSmall at 0;
     * if that dimension itself resolves to 0, they are loaded again on every construction.
     */
    protected static int paddingLarge;
    protected static int paddingMedium;
    protected static int paddingSmall;
    protected static int itemSpacing;
    protected static int iconSize;
    protected static int itemHeight;
    protected static int textSize;
    protected static int cornerRadius;

    /*
    * relayout when measured dimensions change
    * */
    protected boolean needsLayout = false;

    /**
     * While true, onMeasure remeasures content on every pass, even when the size is unchanged.
     */
    private boolean forceLayout = false;
    /**
     * The last spec sizes seen by onMeasure; a different pair on the next pass means the size
     * changed.
     */
    public int measuredWidth = 0;
    public int measuredHeight = 0;

    protected Context context;

    public ForegroundLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Java runs subclass field initializers only after this constructor returns. Subclass
        // overrides of the three hooks called below must therefore not rely on their own
        // initialized fields.
        initForeground(context, attrs, 0);

        this.context = context;

        screenHeight = getResources().getDisplayMetrics().heightPixels;
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        toolbarHeight = getResources().getDimensionPixelSize(R.dimen.a);
        statusBarHeight = getStatusBarHeight();
        if (paddingSmall == 0) {
            paddingLarge = getResources().getDimensionPixelSize(com.bravovio.comic.base.res.R.dimen.n);
            paddingMedium = getResources().getDimensionPixelSize(com.bravovio.comic.base.res.R.dimen.m);
            paddingSmall = getResources().getDimensionPixelSize(com.bravovio.comic.base.res.R.dimen.l);
            itemHeight = getResources().getDimensionPixelSize(com.bravovio.comic.base.res.R.dimen.j);
            itemSpacing = getResources().getDimensionPixelSize(com.bravovio.comic.base.res.R.dimen.i);
            iconSize = getResources().getDimensionPixelSize(com.bravovio.comic.base.res.R.dimen.o);
            textSize = getResources().getDimensionPixelSize(com.bravovio.comic.base.res.R.dimen.p);
            cornerRadius = getResources().getDimensionPixelSize(com.bravovio.comic.base.res.R.dimen.q);
        }
        // The hooks run in this fixed order, and onSetupViews is the only one a subclass must
        // implement.
        onContextReady(this.context);
        onInit();
        onSetupViews();
    }

    public abstract void onSetupViews();

    private void initForeground(Context context, AttributeSet attrs, int defStyle) {
        foregroundHelper.init(context, attrs, defStyle);
    }

    public void onInit() {
    }

    public void onContextReady(Context context) {
    }

    @Override
    public void draw(Canvas canvas) {
        // The foreground is drawn after super.draw, so it covers this view's content and its
        // children.
        super.draw(canvas);
        // The helper is created by a field initializer, which runs only after the View constructor
        // returns. Overrides invoked during View construction could see it null, and the null
        // checks in this class cover that.
        if (foregroundHelper != null)
            foregroundHelper.draw(canvas);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();

        if (foregroundHelper != null)
            foregroundHelper.updateDrawableState();
    }

    protected void onPreMeasure() {
    }

    @Override
    public Drawable getForeground() {
        return foregroundHelper.getForeground();
    }

    @Override
    public int getForegroundGravity() {
        // Falls back to FILL when the helper does not exist yet.
        return foregroundHelper != null ? foregroundHelper.getGravity() : Gravity.FILL;
    }

    public int getStatusBarHeight() {
        int result = 0;
        // Looks up the platform dimension by name. An identifier of 0 means it was not found, and
        // the method then returns 0.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Clearing needsLayout makes the next onMeasure call measureContent again. Recursion reaches
     * only direct ForegroundLayout children and their own ForegroundLayout children, not ones
     * nested under other view types.
     */
    public void invalidateLayoutRecursive() {
        needsLayout = false;
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View view = getChildAt(i);
            if (view instanceof ForegroundLayout) {
                ((ForegroundLayout) view).invalidateLayoutRecursive();
            }
        }
        requestLayout();
    }

    @Override
    public void jumpDrawablesToCurrentState() {
        super.jumpDrawablesToCurrentState();
        if (foregroundHelper != null)
            foregroundHelper.jumpToCurrentState();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        // The raw display size is stored here, even for views built with the one-argument
        // constructor.
        screenHeight = getResources().getDisplayMetrics().heightPixels;
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        invalidateLayoutRecursive();
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // A layout that changed this view's bounds marks the foreground bounds for recomputation
        // at the next draw.
        if (foregroundHelper != null)
            foregroundHelper.markBoundsDirtyIf(changed);

        if (changed || needsLayout) layoutContent(changed, l, t, r, b);
    }

    /**
     * Subclasses position their children here; onLayout does not place children itself.
     */
    public abstract void layoutContent(boolean changed, int l, int t, int r, int b);

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only the spec sizes are read, whatever the mode. Example: AT_MOST 500 and EXACTLY 500
        // are treated alike.
        int measuredHeight = MeasureSpec.getSize(heightMeasureSpec);
        int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
        // A new width or height discards the cached measurement.
        if (measuredWidth != this.measuredWidth || measuredHeight != this.measuredHeight) {
            needsLayout = false;
        }

        this.measuredHeight = measuredHeight;
        this.measuredWidth = measuredWidth;

        // content is measured again only after a size change or an explicit invalidation
        if (!needsLayout || forceLayout) {
            measureContent();
            needsLayout = true;
        }

        // Hook called after any content measurement and before the default measurement.
        onPreMeasure();

        // View's default onMeasure sets this view's own size from the specs and measures no
        // children, so measureContent is responsible for measuring them.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Called from onMeasure only when the cached measurement is out of date, per the conditions
     * above.
     */
    public abstract void measureContent();

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Any size change marks the foreground bounds for recomputation at the next draw.
        if (foregroundHelper != null)
            foregroundHelper.markBoundsDirty();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The hotspot is updated before default touch handling; the result of super.onTouchEvent
        // is returned unchanged.
        if (foregroundHelper != null)
            foregroundHelper.updateHotspot(event);

        return super.onTouchEvent(event);
    }

    @Override
    public void setForeground(Drawable d) {
        if (foregroundHelper != null)
            foregroundHelper.setForeground(d);
    }

    @Override
    public void setForegroundGravity(int gravity) {
        if (foregroundHelper != null)
            foregroundHelper.setGravity(gravity);
    }

    public void setOnFinishLayoutListener(OnFinishLayoutListener l) {
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        // Adds the foreground to the drawables this view accepts callbacks from, so it can
        // invalidate and animate.
        return super.verifyDrawable(who) || (foregroundHelper != null && foregroundHelper.hasDrawable(who));
    }

    public interface OnFinishLayoutListener {
    }

    public ForegroundLayout(Context context) {
        super(context);

        initForeground(context, null, 0);

        this.context = context;
        final DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // The min/max pair fixes width as the shorter display side whatever the current
        // orientation. Example: 2400x1080 in landscape gives width 1080 and height 2400.
        screenWidth = Math.min(displayMetrics.heightPixels, displayMetrics.widthPixels);
        screenHeight = Math.max(displayMetrics.heightPixels, displayMetrics.widthPixels);
        toolbarHeight = getResources().getDimensionPixelSize(R.dimen.a);
        statusBarHeight = getStatusBarHeight();
        if (paddingSmall == 0) {
            paddingLarge = getResources().getDimensionPixelSize(com.bravovio.comic.base.res.R.dimen.n);
            paddingMedium = getResources().getDimensionPixelSize(com.bravovio.comic.base.res.R.dimen.m);
            paddingSmall = getResources().getDimensionPixelSize(com.bravovio.comic.base.res.R.dimen.l);
            itemHeight = getResources().getDimensionPixelSize(com.bravovio.comic.base.res.R.dimen.j);
            itemSpacing = getResources().getDimensionPixelSize(com.bravovio.comic.base.res.R.dimen.i);
            iconSize = getResources().getDimensionPixelSize(com.bravovio.comic.base.res.R.dimen.o);
            textSize = getResources().getDimensionPixelSize(com.bravovio.comic.base.res.R.dimen.p);
            cornerRadius = getResources().getDimensionPixelSize(com.bravovio.comic.base.res.R.dimen.q);
        }

        onContextReady(this.context);
        onInit();
        onSetupViews();
    }
}
