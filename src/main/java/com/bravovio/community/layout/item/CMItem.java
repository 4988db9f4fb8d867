/*
 * A clickable row with a title on the left and a "more" label on the right, using the theme's
 * borderless selectable background as a foreground touch effect. arrangeContent sizes both labels
 * and the row height, and onMeasure applies those sizes. onLayoutContent places the title after
 * the left padding and the label against the right padding, and onLayout places both labels.
 */
package com.bravovio.community.layout.item;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.sysato.community.view.BaseViewGroup;
import com.bravovio.community.R;

/**
 * 社区模块标题+更多
 */
public class CMItem extends BaseViewGroup {

    public TextView titleView;
    public TextView moreView;

    public CMItem(Context context) {
        this(context, null);
    }

    public CMItem(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.community_layout_community_item, this);

        titleView = (TextView) findView(R.id.title);
        moreView = (TextView) findView(R.id.more);

        // Reads the theme attribute into a one-entry TypedArray and takes its drawable. The array
        // is then recycled and must not be read after that.
        TypedArray attributes = context.obtainStyledAttributes(new int[]{R.attr.selectableItemBackgroundBorderless});
        Drawable selectorDrawable = attributes.getDrawable(0);
        attributes.recycle();
        setForeground(selectorDrawable);

        setClickable(true);
    }

    private int titleWidth;
    private int titleHeight;

    private int moreWidth;
    private int moreHeight;

    private int totalHeight;

    @Override
    public void arrangeContent() {
        measureUnspecified(titleView);

        titleWidth = titleView.getMeasuredWidth();
        titleHeight = titleView.getMeasuredHeight();

        measureUnspecified(moreView);

        moreWidth = moreView.getMeasuredWidth();
        moreHeight = moreView.getMeasuredHeight();

        // Row height is the title height plus paddingLarge above and below; the more label's
        // height is not counted. A title of 48 with paddingLarge 16 gives 80.
        totalHeight = titleHeight + paddingLarge * 2;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        measureView(titleView, titleWidth, titleHeight);
        measureView(moreView, moreWidth, moreHeight);

        setMeasuredDimension(measuredWidth, totalHeight);
    }

    private Rect titleRect;
    private Rect moreRect;

    @Override
    public void initViews() {
        titleRect = new Rect();
        moreRect = new Rect();
    }

    @Override
    public void onLayoutContent(boolean changed, int l, int t, int r, int b) {
        // The title's top at paddingLarge, with that same padding below it, centers it in the row.
        titleRect.left = paddingXLarge;
        titleRect.right = titleRect.left + titleWidth;
        titleRect.top = paddingLarge;
        titleRect.bottom = titleRect.top + titleHeight;

        // Right-aligned: the label's right edge sits paddingXLarge in from this view's measured
        // width.
        moreRect.right = measuredWidth - paddingXLarge;
        moreRect.left = moreRect.right - moreWidth;
        // Centered vertically: a label 40 tall in an 80 row gives top 20.
        moreRect.top = (totalHeight - moreHeight) / 2;
        moreRect.bottom = moreRect.top + moreHeight;

    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        layoutView(titleView, titleRect);
        layoutView(moreView, moreRect);
    }
}
