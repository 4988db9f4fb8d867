/*
 * Stacks two ItemView panels vertically, each as wide as the display. onMeasure measures both
 * panels, takes the top panel's height as the row height and fills topRect and bottomRect.
 * onLayout then places the children in those rects, so initRects must create the rects before the
 * first measure pass. The view's width comes from initSizes rather than from the parent's measure
 * spec.
 */
package com.sysato.comic.layouts.settings;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import app.ui.ItemView;
import view.BaseCompoundView;

public class OtherAccountLoginView extends BaseCompoundView {
    public ItemView topPanel;
    public ItemView bottomPanel;

    private Rect topRect;
    private Rect bottomRect;
    private int itemHeight;

    public OtherAccountLoginView(Context ctx, AttributeSet attributeSet) {
        super(ctx, attributeSet);
    }

    @Override
    public void initSpacing(Context ctx) {
    }

    @Override
    public void initRects(Context ctx) {
        topRect = new Rect();
        bottomRect = new Rect();
    }

    @Override
    public void initSizes(Context ctx) {
        // Reads the width of the whole display rather than the space the parent offers, so this
        // view can end up wider than its parent allows.
        WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        measuredWidth = metrics.widthPixels;
    }

    @Override
    public void initViews(Context ctx) {
        topPanel = new ItemView(ctx);
        bottomPanel = new ItemView(ctx);

        addView(topPanel);
        addView(bottomPanel);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Uses the rects from the latest onMeasure and ignores the bounds passed in.
        layoutChild(topPanel, topRect);
        layoutChild(bottomPanel, bottomRect);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureWrapped(topPanel);
        measureWrapped(bottomPanel);

        // Two panels of equal height stacked vertically across the full screen width
        this.itemHeight = topPanel.getMeasuredHeight();
        // The bottom panel's own height is ignored, so a top panel 120 px tall gives a 240 px view
        // whose bottomRect spans 120 to 240.
        this.measuredHeight = itemHeight * 2;
        topRect.top = 0;
        topRect.left = 0;
        topRect.right = this.measuredWidth;
        topRect.bottom = itemHeight;

        bottomRect.top = itemHeight;
        bottomRect.left = 0;
        bottomRect.right = this.measuredWidth;
        bottomRect.bottom = itemHeight + itemHeight;
        this.setMeasuredDimension(this.measuredWidth, this.measuredHeight);
    }

}
