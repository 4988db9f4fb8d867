/*
 * Shows an error message as a clickable list row, inflated from a layout, with the theme's
 * borderless selectable drawable as foreground. It follows ManualViewGroup's phases. initChildren
 * allocates bounds; onMeasureChildren computes the text size and total height from measuredWidth
 * and paddingXxxLarge; layoutChildren fills bounds. onMeasure and onLayout then apply these stored
 * sizes to the TextView.
 */
package com.sysato.kankan.item;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.sysato.comic.base.ui.R;
import com.sysato.community.view.ManualViewGroup;

public class ItemListError extends ManualViewGroup {

    public TextView textView;

    public ItemListError(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.base_ui_community_list_error_item, this);
        textView = findViewById(R.id.text);
        // Reads a single theme attribute, so its drawable is at index 0; the array is recycled
        // once the drawable is taken.
        TypedArray a = context.obtainStyledAttributes(new int[]{R.attr.selectableItemBackgroundBorderless});
        Drawable fg = a.getDrawable(0);
        a.recycle();
        setForeground(fg);
        setClickable(true);
    }

    public ItemListError(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.base_ui_community_list_error_item, this);
        textView = findViewById(R.id.text);
        TypedArray a = context.obtainStyledAttributes(new int[]{R.attr.selectableItemBackgroundBorderless});
        Drawable fg = a.getDrawable(0);
        a.recycle();
        setForeground(fg);
        setClickable(true);
    }

    @Override
    public final void initChildren() {
        bounds = new Rect();
    }

    @Override
    public final void onSetup() {

    }

    @Override
    public final void onPrepare() {

    }

    @Override
    public final void onMeasureChildren() {
        // The row height is the text height plus padding above and below, for example 40 + 2 × 24
        // = 88.
        verticalPadding = paddingXxxLarge;
        textWidth = measuredWidth;
        // Width is fixed to the row and height left free, so the text wraps and reports its
        // natural height.
        textView.measure(MeasureSpec.makeMeasureSpec(textWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        textHeight = textView.getMeasuredHeight();
        totalHeight = textHeight + 2 * verticalPadding;
    }

    public int verticalPadding;

    public int textWidth;

    public int textHeight;

    public int totalHeight;

    public Rect bounds;

    @Override
    public final void layoutChildren() {
        // The text spans the full width from the left edge and sits one padding below the top.
        bounds.left = 0;
        bounds.right = bounds.left + textWidth;
        bounds.top = verticalPadding;
        bounds.bottom = bounds.top + textHeight;
    }

    @Override
    public final void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        textView.layout(bounds.left, bounds.top, bounds.right, bounds.bottom);
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Re-measures the text with exactly the stored sizes, so it matches bounds; fields not yet
        // filled by onMeasureChildren are 0.
        textView.measure(MeasureSpec.makeMeasureSpec(textWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(textHeight, MeasureSpec.EXACTLY));
        // The height ignores heightMeasureSpec and is always totalHeight.
        setMeasuredDimension(measuredWidth, totalHeight);
    }
}
