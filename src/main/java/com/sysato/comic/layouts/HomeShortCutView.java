/*
 * Lays out a single-row card with a title at the left, a history text right after it, and an icon
 * at the right edge, centred in the row's height. The init hooks inflate the children, read one
 * padding value and create the rectangles. onMeasure fills sizes and rectangles only while
 * measuredWidth or measuredHeight is zero, and onLayout places each child in its rectangle.
 */
package com.sysato.comic.layouts;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import com.sysato.comic.home.R;
import view.BaseCompoundView;

public class HomeShortCutView extends BaseCompoundView {
    /**
     * Serves both as the margin at each edge and as the gap between neighbouring children.
     */
    private int padding;
    private TextView titleView;
    public ImageView iconView;
    public TextView historyView;

    private Rect titleRect;
    private Rect historyRect;
    private Rect iconRect;

    private int titleWidth;
    private int historyWidth;
    private int iconWidth;
    private int titleHeight;
    private int historyHeight;
    private int iconHeight;

    public HomeShortCutView(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
        setBackgroundResource(R.drawable.home_shortcut_bg);
    }

    @Override
    public void initSpacing(Context ctx) {
        padding = (int) ctx.getResources().getDimension(com.bravovio.comic.base.res.R.dimen.l);
    }

    @Override
    public void initRects(Context ctx) {
        titleRect = new Rect();
        historyRect = new Rect();
        iconRect = new Rect();
    }

    @Override
    public void initSizes(Context ctx) {

    }

    @Override
    public void initViews(Context ctx) {
        LayoutInflater.from(ctx).inflate(R.layout.home_shortcut, this);
        titleView = (TextView) findViewById(R.id.O);
        historyView = (TextView) findViewById(R.id.N);
        iconView = (ImageView) findViewById(R.id.M);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        layoutChild(titleView, titleRect);
        layoutChild(historyView, historyRect);
        layoutChild(iconView, iconRect);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (measuredWidth == 0 || measuredHeight == 0) {
            measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
            // Row height is the title's wrapped height plus one padding above and one below, so a
            // title of 40 with padding 20 gives 80.
            measuredHeight = (padding << 1);

            measureWrapped(iconView);
            iconWidth = iconView.getMeasuredWidth();
            iconHeight = iconView.getMeasuredHeight();

            measureWrapped(titleView);
            titleWidth = titleView.getMeasuredWidth();
            titleHeight = titleView.getMeasuredHeight();

            // width minus four paddings, the icon width and the title width
            historyWidth = measuredWidth - (padding << 2) - iconWidth - titleWidth;
            // The history view is measured wrapped only to get its height. Its width comes from
            // the slot computed above.
            measureWrapped(historyView);
            historyHeight = historyView.getMeasuredHeight();

            measuredHeight += titleHeight;

            titleRect.left = padding;
            titleRect.right = titleRect.left + titleWidth;
            titleRect.top = padding;
            titleRect.bottom = titleRect.top + titleHeight;

            // With width 1000, padding 20, icon 60 and title 200, the title spans 20 to 220, and
            // the history starts at 240 with a width of 660, ending at 900.
            historyRect.left = titleRect.right + padding;
            historyRect.right = historyRect.left + historyWidth;
            historyRect.top = padding;
            // The history rectangle takes the title's height, so both texts share the same top and
            // bottom.
            historyRect.bottom = historyRect.top + titleHeight;

            // In the same example, the icon spans 920 to 980, one padding after the history slot
            // and one before the right edge.
            iconRect.right = measuredWidth - padding;
            iconRect.left = iconRect.right - iconWidth;
            // Centres the icon vertically: a 60 icon in an 80 row gets a top of (80 - 60) >> 1 =
            // 10, and an icon taller than the row gets a negative top.
            iconRect.top = (measuredHeight - iconHeight) >> 1;
            iconRect.bottom = iconRect.top + iconHeight;
        }

        measureExactly(titleView, titleWidth, titleHeight);
        measureExactly(historyView, historyWidth, historyHeight);
        measureExactly(iconView, iconWidth, iconHeight);

        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    public void setHistory(String content) {
        historyView.setText(content);
    }
}
