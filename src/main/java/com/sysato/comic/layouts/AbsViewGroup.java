package com.sysato.comic.layouts;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base view group whose subclasses measure their children by hand and lay them out into precomputed rects.
 */
public abstract class AbsViewGroup extends ViewGroup{
    // A standard context.
    public Context context;

    /**
     * Delegates with null attributes so the hooks below still run for code-created views.
     */
    public AbsViewGroup(Context context){
        this(context, null);
    }

    public AbsViewGroup(Context context, AttributeSet attrs) {
        // These hooks run inside the super constructor, before subclass field initializers, so any
        // field a hook assigns must have no initializer of its own or it is overwritten
        // afterwards.
        super(context, attrs);
        this.context = context;
        // Views are inflated first, then sizes and dimensions loaded, then rects allocated for
        // later measuring.
        inflateViews(context);
        loadSizes(context);
        loadDimens(context);
        createRects();
    }

    /**
     * Inflate all sub views.
     * @param context The standard context.
     */
    public abstract void inflateViews(Context context);

    /**
     * Load size from dimen.xml.
     * @param context The standard context.
     */
    public abstract void loadSizes(Context context);

    /**
     * Load dimension for single size.
     * @param context The standard context.
     */
    public abstract void loadDimens(Context context);

    /**
     * Initialize all params' instance.
     */
    public abstract void createRects();


    public int width;

    public int height;

    /**
     * Layout a specified view in rect params.
     * @param view  To layout specified view.
     * @param rect The layout params.
     */
    public final void layoutView(View view, Rect rect){
        view.layout(rect.left, rect.top, rect.right, rect.bottom);
    }

    /**
     * Measure specified view by exact params.
     * @param view The measured view.
     * @param width The view width.
     * @param height The view height.
     */
    public final void measureExactly(View view, int width, int height){
        view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    /**
     * Measure content's width.
     * @param view The measured view.
     */
    public final void measureToZero(View view){
        // Both specs are unspecified, so the view reports its natural content size in each
        // direction.
        view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
    }

    /**
     * Make all sub views re-layout.
     */
    public final void relayoutChildren(){
        // Zeroing height makes subclasses that cache their layout while width and height are
        // non-zero recompute it on the next measure; nested AbsViewGroup children are reset too.
        height = 0;
        int childCount = getChildCount();
        for(int pos = 0; pos < childCount; pos++){
            View view = getChildAt(pos);
            if(view instanceof AbsViewGroup){
                ((AbsViewGroup) view).relayoutChildren();
            }
        }
        requestLayout();
    }
}
