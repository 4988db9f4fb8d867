/*
 * Shows a loading spinner centred in a clickable list row, using the same measure-then-layout
 * phases of ManualViewGroup as the other list items. onMeasureChildren measures the spinner
 * without constraints and derives the row height. layoutChildren centres the spinner within
 * measuredWidth and totalHeight. onMeasure and onLayout then apply those sizes.
 */
package com.sysato.kankan.item;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.sysato.comic.base.ui.R;
import com.sysato.community.view.LoadingCircleView;
import com.sysato.community.view.ManualViewGroup;

public class ItemListLoading extends ManualViewGroup {

    public LoadingCircleView loadingView;

    public ItemListLoading(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.base_ui_community_list_loading_item, this);
        loadingView = findViewById(R.id.item_loading);
        TypedArray a = context.obtainStyledAttributes(new int[]{R.attr.selectableItemBackgroundBorderless});
        Drawable fg = a.getDrawable(0);
        a.recycle();
        setForeground(fg);
        setClickable(true);
    }

    public ItemListLoading(Context context) {
        // Passes a null attribute set to the main constructor, so both paths inflate and style the
        // row the same way.
        this(context, null);
    }

    @Override
    public final void initChildren() {
        bounds = new Rect();
    }

    @Override
    public final void onMeasureChildren() {
        verticalPadding = paddingXxxLarge;

        // Both dimensions are unconstrained, so the spinner reports its own preferred size.
        loadingView.measure(MeasureSpec.makeMeasureSpec(ViewGroup.LayoutParams.MATCH_PARENT, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(ViewGroup.LayoutParams.MATCH_PARENT, MeasureSpec.UNSPECIFIED));

        // Width and height both take the measured height, so the spinner slot is square.
        loadingWidth = loadingView.getMeasuredHeight();
        loadingHeight = loadingView.getMeasuredHeight();
        totalHeight = loadingHeight + 2 * verticalPadding;
    }

    public int verticalPadding;

    public int loadingWidth;

    public int loadingHeight;

    public int totalHeight;

    public Rect bounds;

    @Override
    public final void layoutChildren() {
        // Centres the spinner. With measuredWidth 1080 and size 96, left is 492. With padding 24,
        // totalHeight is 144 and top is 24.
        bounds.left = (measuredWidth - loadingWidth) / 2;
        bounds.right = bounds.left + loadingWidth;
        bounds.top = (totalHeight - loadingHeight) / 2;
        bounds.bottom = bounds.top + loadingHeight;
    }

    @Override
    public final void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        loadingView.layout(bounds.left, bounds.top, bounds.right, bounds.bottom);
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Fixes the spinner to the stored square size; the row height stays totalHeight whatever
        // heightMeasureSpec asks.
        loadingView.measure(MeasureSpec.makeMeasureSpec(loadingWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(loadingHeight, MeasureSpec.EXACTLY));
        setMeasuredDimension(measuredWidth, totalHeight);
    }
}
