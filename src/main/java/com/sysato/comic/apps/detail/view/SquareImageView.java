/*
 * An ImageView whose measured height always equals the width it is offered, so each image slot is
 * square whatever the picture's proportions.
 */
package com.sysato.comic.apps.detail.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SquareImageView extends ImageView {
    public SquareImageView(Context context) {
        super(context);
    }

    public SquareImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SquareImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height spec is ignored entirely.
        int size = MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(size, Math.round(size));
    }
}
