/*
 * Abstract ViewGroup base for views that measure and place their children by hand. The constructor
 * runs the hooks in a fixed order: initViews, initSizes, initSpacing, then initRects. They run
 * inside the super constructor, before a subclass's field initializers, so an initializer on a
 * field the hooks set would overwrite that value. The helpers measure children with exact or
 * unspecified specs and lay them out at given rects. measuredWidth and measuredHeight cache the
 * computed size, and resetLayout clears that cache through the whole tree of nested compound
 * views.
 */
package view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import app.dialog3.BackgroundDrawables;

public abstract class BaseCompoundView
        extends ViewGroup {

    /**
     * A zero in either cached dimension means the size is worked out again; TabItemView's
     * onMeasure checks this.
     */
    protected int measuredWidth;
    protected int measuredHeight;
    protected int screenWidth;
    protected int screenHeight;
    protected Context context;

    public BaseCompoundView(Context context) {
        this(context, null);
    }

    public BaseCompoundView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews(context);
        initSizes(context);
        initSpacing(context);
        initRects(context);
    }

    abstract public void initSpacing(Context context);

    public Drawable createBackground(Context context) {
        return BackgroundDrawables.create(context);
    }

    abstract public void initRects(Context context);

    abstract public void initSizes(Context context);

    abstract public void initViews(Context context);

    /** Shows the drawable in the image view and returns it. */
    protected Drawable loadDrawable(int resId, ImageView view) {
        Drawable drawable = ContextCompat.getDrawable(getContext(), resId);
        view.setImageDrawable(drawable);
        return drawable;
    }

    public void layoutChild(View view, Rect rect) {
        view.layout(rect.left, rect.top, rect.right, rect.bottom);
    }

    public void measureExactly(View view, int width, int height) {
        // EXACTLY forces the child to exactly these pixel sizes, whatever it would ask for.
        view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    /** The name some views call measureExactly by. */
    public void measureChildSize(View view, int width, int height) {
        measureExactly(view, width, height);
    }

    public void measureWrapped(View view) {
        // UNSPECIFIED with size 0 lets the child report its natural size, such as an image's
        // intrinsic size.
        view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
    }

    // Clears the cached size here and in nested compound views so the next pass re-measures
    public final void resetLayout() {
        // Zeroing only the height is enough, because onMeasure recomputes when either dimension is
        // zero; the width keeps its old value until then.
        measuredHeight = 0;
        final int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            if (child instanceof BaseCompoundView) {
                ((BaseCompoundView) child).resetLayout();
            }
        }
        // This runs after the nested views are reset, so the next pass re-measures the whole tree.
        requestLayout();
    }
}
