/*
 * Makes a RelativeLayout square: it measures to the width its parent allows and then lays out its
 * children as if the height were that same width.
 */
package com.bravovio.community.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class SquareRelativeLayout extends RelativeLayout {

    public SquareRelativeLayout(Context context, AttributeSet attrs,
            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SquareRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareRelativeLayout(Context context) {
        super(context);
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        
        // Passing 0 as the size takes the spec's size under AT_MOST and EXACTLY, and 0 under
        // UNSPECIFIED.
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));

        // 宽度测量规则
        int childWidthSize = getMeasuredWidth();

        widthMeasureSpec = MeasureSpec.makeMeasureSpec(childWidthSize,
                    MeasureSpec.EXACTLY);
        
        // Reusing the width spec as the height spec is what forces the square shape.
        heightMeasureSpec = widthMeasureSpec;
        
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
