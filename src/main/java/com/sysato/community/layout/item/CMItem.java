/*
 * Draws a single-row header with a title pinned at the left padding and a second label pinned at
 * the right padding, sized to the taller of the two. initSize measures both labels once and
 * onMeasure reuses those sizes. calculateLayout then fills the two rects and onLayout places the
 * labels at them. The view is made clickable with a themed touch-feedback foreground.
 */
package com.sysato.community.layout.item;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.sysato.comic.R;
import com.sysato.community.view.BaseView;

public class CMItem extends BaseView {

    public TextView title, more;

    @Override
    public void initSize() {

        measureChild(title);
        titleWidth = title.getMeasuredWidth();
        titleHeight = title.getMeasuredHeight();

        measureChild(more);
        moreWidth = more.getMeasuredWidth();
        moreHeight = more.getMeasuredHeight();

        // Row height follows the taller of the title and the more label, so the centered more
        // label never gets a negative top.
        contentHeight = Math.max(titleHeight, moreHeight) + verticalPadding * 2;

    }

    private int contentHeight;
    private int titleWidth;
    private int titleHeight;
    private int moreWidth;
    private int moreHeight;
    private Rect titleRect;
    private Rect moreRect;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        this.measureChild(title, titleWidth, titleHeight);
        this.measureChild(more, moreWidth, moreHeight);
        setMeasuredDimension(viewWidth, contentHeight);
    }

    @Override
    public void initRects() {
        titleRect = new Rect();
        moreRect = new Rect();
    }

    /**
     * The title sits at the top padding while the more label is centered. With titleHeight 40,
     * moreHeight 30 and verticalPadding 12, contentHeight is 64, so the title spans 12 to 52 and
     * the more label spans (64 - 30) / 2 = 17 to 47. The more label is anchored by its right edge,
     * so its left is derived from viewWidth.
     */
    @Override
    public void calculateLayout(boolean changed, int l, int t, int r, int b) {
        titleRect.left = horizontalPadding;
        titleRect.right = titleRect.left + titleWidth;
        titleRect.top = verticalPadding;
        titleRect.bottom = titleRect.top + titleHeight;

        moreRect.right = viewWidth - horizontalPadding;
        moreRect.left = moreRect.right - moreWidth;
        moreRect.top = (contentHeight - moreHeight) / 2;
        moreRect.bottom = moreRect.top + moreHeight;


    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        this.layoutChild(title, titleRect);
        this.layoutChild(more, moreRect);
    }

    public CMItem(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        LayoutInflater.from(context).inflate(R.layout.community_layout_community_item, this);
        title = (TextView) findView(com.facebook.R.id.title);
        more = (TextView) findView(R.id.more);
        int[] attrId = new int[]{com.facebook.R.attr.selectableItemBackgroundBorderless};
        // The attribute is resolved from the context's theme. The drawable is read before recycle
        // because the TypedArray must not be used after it.
        TypedArray typedArray = context.obtainStyledAttributes(attrId);
        Drawable drawableId = typedArray.getDrawable(0);
        typedArray.recycle();
        this.setForeground(drawableId);
        this.setClickable(true);
    }

}
