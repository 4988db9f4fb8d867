// Stand-in for the PageIndicatorView library's view (not served by the registry): a row of dots,
// one for each page, the selected one drawn in the accent colour.
package com.rd;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class PageIndicatorView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private int count;
    private int selection;

    /**
     * The attributes reach View only. The library's own attributes, such as radius and colours,
     * are ignored, so the dots are a fixed 3dp with fixed colours.
     */
    public PageIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        radius = 3 * context.getResources().getDisplayMetrics().density;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
        requestLayout();
        invalidate();
    }

    public void setSelection(int position) {
        selection = position;
        invalidate();
    }

    public void setSelected(int position) {
        setSelection(position);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = (int) (count * radius * 4);
        int height = (int) (radius * 4);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = (getWidth() - count * radius * 4) / 2;
        for (int i = 0; i < count; i++) {
            paint.setColor(i == selection ? 0xFFFF6B81 : 0x88FFFFFF);
            canvas.drawCircle(left + radius * (4 * i + 2), getHeight() / 2f, radius, paint);
        }
    }
}
