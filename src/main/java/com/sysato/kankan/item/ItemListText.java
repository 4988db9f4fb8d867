/*
 * Shows a line of text as a clickable list row with the theme's borderless selectable foreground,
 * laid out in ManualViewGroup's phases. onMeasureChildren sizes the text to the full row width and
 * adds padding above and below to get the row height. layoutChildren records the text's box.
 * onMeasure and onLayout apply those stored sizes.
 */
package com.sysato.kankan.item;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.sysato.comic.base.ui.R;
import com.sysato.community.view.ManualViewGroup;

public class ItemListText extends ManualViewGroup {

    public TextView textView;

    public ItemListText(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.base_ui_community_list_text_item, this);
        textView = findViewById(R.id.text);
        // One theme attribute is read, so its drawable is at index 0; the array is recycled once
        // the drawable is taken.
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
        verticalPadding = paddingXxxLarge;
        int specWidth;
        // The text width and the measure width are the row's measuredWidth; the height is left
        // free so the text wraps.
        specWidth = textWidth = measuredWidth;
        textView.measure(MeasureSpec.makeMeasureSpec(specWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        textHeight = textView.getMeasuredHeight();
        // For example, text 40 high with padding 24 gives a 88-high row.
        totalHeight = textHeight + 2 * verticalPadding;
    }

    public int verticalPadding;

    public int textWidth;

    public int textHeight;

    public int totalHeight;

    public Rect bounds;

    @Override
    public final void layoutChildren() {
        // The text fills the width from the left edge, starting one padding below the top.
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
        // Re-measures with exactly the stored sizes so the TextView matches bounds; the row height
        // ignores heightMeasureSpec.
        textView.measure(MeasureSpec.makeMeasureSpec(textWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(textHeight, MeasureSpec.EXACTLY));
        setMeasuredDimension(measuredWidth, totalHeight);
    }
}
