/*
 * Lays out one table-of-contents row: a title on the left, an optional current-reading marker
 * right after the title, and an optional lock status icon pinned to the right edge. The base
 * constructor inflates the children, loads the row height and paddings, then creates the three
 * rects. onMeasure fills those rects once, and onLayout only copies them onto the children.
 * setIsCurrent and setStatus toggle the marker and icon, which the title width depends on, so
 * their effect on positions shows only after the cached width or height is reset to zero, as
 * relayoutChildren does.
 */
package com.sysato.comic.layouts;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sysato.comic.base.ui.R;

/**
 * Toc item view.
 */

public class CartoonTocItemView extends AbsViewGroup {
    public TextView titleView;
    public ImageView currentView;
    public ImageView statusView;

    public int titleWidth;
    public int itemHeight;
    public int currentWidth;
    public int currentHeight;
    public int statusWidth;
    public int statusHeight;

    public int leftPadding;
    public int rightPadding;
    public int currentGap;
    public int statusGap;

    public Rect titleRect;
    public Rect currentRect;
    public Rect statusRect;

    public CartoonTocItemView(Context context) {
        this(context, null);
    }

    public CartoonTocItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final void loadDimens(Context context) {
        Resources resources = context.getResources();
        // Each dimension is cast to int, so fractional pixel values are truncated.
        leftPadding = (int) resources.getDimension(R.dimen.base_ui_padding_20_size);
        rightPadding = (int) resources.getDimension(R.dimen.base_ui_padding_10_size);
        currentGap = (int) resources.getDimension(R.dimen.base_res_padding_8_size);
        statusGap = (int) resources.getDimension(R.dimen.base_ui_padding_10_size);
    }

    @Override
    public final void createRects() {
        titleRect = new Rect();
        currentRect = new Rect();
        statusRect = new Rect();
    }

    @Override
    public final void loadSizes(Context context) {
        itemHeight = (int) context.getResources().getDimension(R.dimen.base_ui_size_53);
    }

    @Override
    public final void inflateViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.base_ui_cartoon_toc_item_layout, this);
        titleView = (TextView) findViewById(R.id.item_toc_title);
        currentView = (ImageView) findViewById(R.id.item_toc_current);
        statusView = (ImageView) findViewById(R.id.item_toc_status);
    }

    @Override
    public final void onLayout(boolean changed, int l, int t, int r, int b) {
        layoutView(titleView, titleRect);
        layoutView(currentView, currentRect);
        layoutView(statusView, statusRect);
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Sizes and rects are computed only on the first pass or after width or height returns to
        // zero; later passes reuse them, so changing text or visibility alone moves nothing.
        if(width == 0 || height == 0){
            width = MeasureSpec.getSize(widthMeasureSpec);
            measureToZero(currentView);
            currentWidth = currentView.getMeasuredWidth();
            currentHeight = currentView.getMeasuredHeight();
            measureToZero(statusView);
            statusWidth = statusView.getMeasuredWidth();
            statusHeight = statusView.getMeasuredHeight();
            // The title is measured at its natural width with the row height fixed, and is clamped
            // to the free space below.
            titleView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY));
            titleWidth = titleView.getMeasuredWidth();

            // Room left for the title. For example, width 1080, paddings 60 and 30, a visible 40
            // px icon with a 30 gap and a visible 24 px marker with a 24 gap leave 1080 - 90 - 70
            // - 48 = 872 px; a gone view reserves nothing.
            int max = width - leftPadding - rightPadding;
            if(statusView.getVisibility() == View.VISIBLE){
                max = max - statusWidth - statusGap;
            }
            if(currentView.getVisibility() == View.VISIBLE){
                max = max - currentWidth - currentGap;
            }
            if(titleWidth > max){
                titleWidth = max;
            }
            height = itemHeight;
            titleRect.top = 0;
            titleRect.left = leftPadding;
            titleRect.right = titleRect.left + titleWidth;
            titleRect.bottom = titleRect.top + itemHeight;
            // Icons are centred vertically: a 159 px row and a 48 px icon give a top of 55.
            statusRect.top = (itemHeight - statusHeight) / 2;
            statusRect.right = width - rightPadding;
            statusRect.left = statusRect.right - statusWidth;
            statusRect.bottom = statusRect.top + statusHeight;
            currentRect.top = (itemHeight - currentHeight) / 2;
            // The marker follows the clamped title rather than the right edge, so it sits just
            // after short titles.
            currentRect.left = titleRect.right + currentGap;
            currentRect.right = currentRect.left + currentWidth;
            currentRect.bottom = currentRect.top + currentHeight;
        }
        // Children are re-measured exactly on every pass with the cached sizes so they match the
        // stored rects.
        measureExactly(titleView, titleWidth, itemHeight);
        measureExactly(currentView, currentWidth, currentHeight);
        measureExactly(statusView, statusWidth, statusHeight);
        setMeasuredDimension(width, height);
    }

    /**
     * When true, highlights the title and shows the marker; otherwise restores the normal text
     * color and hides the marker.
     */
    public void setIsCurrent(boolean isReading){
        if(isReading){
            titleView.setTextColor(getContext().getResources().getColor(R.color.base_res_green));
            currentView.setVisibility(VISIBLE);
        }else {
            titleView.setTextColor(getContext().getResources().getColor(R.color.base_res_white_text_color));
            currentView.setVisibility(GONE);
        }
    }

    public void setStatus(int status){
        // Values other than 0, 1 and 2 leave the icon unchanged.
        switch (status){
            case 0: //default state
                statusView.setVisibility(GONE);
                break;
            case 1: //lock
                statusView.setVisibility(VISIBLE);
                statusView.setImageResource(R.drawable.base_ui_ic_toc_lock);
                break;
            case 2: //unlock
                statusView.setVisibility(VISIBLE);
                statusView.setImageResource(R.drawable.base_ui_ic_toc_unlock);
                break;
        }
    }

    public void setTitle(String title){
        titleView.setText(title);
    }
}
