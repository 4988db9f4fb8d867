/*
 * Draws the view behind a message row: a background view filling the whole area and a text centred
 * in it. Width comes from a dimension resource and height from the first non-zero height spec.
 * Both are cached, so rects are worked out only while one of them is still zero.
 */
package com.sysato.comic.layouts.items;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.sysato.comic.message.R;

import view.BaseCompoundView;

public class SystemMessageItemBackView extends BaseCompoundView {

    private TextView textView;

    private View bgView;

    private Rect textRect;

    private int textWidth;

    private int textHeight;

    private Rect backgroundRect;

    public SystemMessageItemBackView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void layoutBackground() {
        backgroundRect.top = 0;
        backgroundRect.bottom = measuredHeight;
        backgroundRect.left = 0;
        backgroundRect.right = measuredWidth;
    }

    private void layoutTextRect() {
        // Centres the text: a width of 200 and a text width of 80 give a left of 60, and integer
        // division drops an odd pixel.
        textRect.top = (measuredHeight - textHeight) / 2;
        textRect.bottom = textRect.top + textHeight;
        textRect.left = (measuredWidth - textWidth) / 2;
        textRect.right = textRect.left + textWidth;
    }

    private void measureText() {
        textView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        textWidth = textView.getMeasuredWidth();
        textHeight = textView.getMeasuredHeight();
    }

    @Override
    public void initSpacing(Context context) {

    }

    @Override
    public void initRects(Context context) {
        textRect = new Rect();
        backgroundRect = new Rect();
    }

    @Override
    public void initSizes(Context context) {
        // getDimensionPixelSize gives whole pixels, rounding the resource value.
        measuredWidth = getResources().getDimensionPixelSize(R.dimen.message_delete_width);
    }

    @Override
    public void initViews(Context context) {
        LayoutInflater inflater;

        inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.message_item_back, this);
        textView = findViewById(R.id.A);
        bgView = findViewById(R.id.b);
    }

    public View getBgView() {
        return bgView;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        textView.layout(textRect.left, textRect.top, textRect.right, textRect.bottom);
        bgView.layout(backgroundRect.left, backgroundRect.top, backgroundRect.right, backgroundRect.bottom);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = MeasureSpec.getSize(heightMeasureSpec);

        // A spec height of zero leaves measuredHeight at zero, so this block runs again on the
        // next pass. Once the height is set, later height specs are ignored.
        if (measuredWidth == 0 || measuredHeight == 0) {
            measuredHeight = height;

            measureText();

            // The text is measured at its own width but at the full row height.
            textView.measure(MeasureSpec.makeMeasureSpec(textWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(measuredHeight, MeasureSpec.EXACTLY));

            layoutTextRect();
            layoutBackground();
        }

        setMeasuredDimension(measuredWidth, measuredHeight);
    }
}
