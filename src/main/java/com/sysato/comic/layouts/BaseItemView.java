package com.sysato.comic.layouts;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

/**
 * A view group that measures and lays out its children itself: built from a layout's attributes,
 * it reads its sizes, makes its bounds, inflates its children and reads its width, in that order;
 * viewWidth and viewHeight hold its measured size once known.
 */
public abstract class BaseItemView extends ViewGroup {
    protected int viewWidth;
    protected int viewHeight;

    public BaseItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDimens(context);
        initRects(context);
        initViews(context);
        initWidth(context);
    }

    public abstract void initDimens(Context context);

    public abstract void initRects(Context context);

    public abstract void initViews(Context context);

    public abstract void initWidth(Context context);

    /** Shows the drawable in the image view and returns it. */
    protected Drawable loadDrawable(int resId, ImageView view) {
        Drawable drawable = ContextCompat.getDrawable(getContext(), resId);
        view.setImageDrawable(drawable);
        return drawable;
    }
}
