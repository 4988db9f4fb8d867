/*
 * A dialog card with a title and two tappable items stacked over a background image, each placed
 * by hand. loadDimens reads the padding values and createRects makes the rectangles that onMeasure
 * fills and onLayout applies, so both must run before the first measure. Callers set the title,
 * the two item texts and their listeners, and can put one shared tag on both items.
 */
package com.sysato.comic.layouts.dialog;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import com.sysato.comic.bookcase.R;
import com.sysato.comic.layouts.AbsViewGroup;

public class DownloadDialogView extends AbsViewGroup {

    public ImageView bgView;

    public TextView titleView;

    public TextView firstItemView;

    public TextView secondItemView;

    /**
     * This padding is used on the left, right and top, between the title and the first item, and
     * below the second item.
     */
    public int padding;

    /**
     * This gap is used only between the two items.
     */
    public int itemPaddingTop;

    public int bgWidth;

    public int bgHeight;

    public int titleHeight;

    public int contentWidth;

    public int itemWidth;

    public int itemHeight;

    public Rect titleRect;

    public Rect firstItemRect;

    public Rect secondItemRect;

    public Rect bgRect;

    public DownloadDialogView(Context context) {
        this(context, null);
    }

    public DownloadDialogView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final void loadSizes(Context context) {

    }

    @Override
    public final void loadDimens(Context context) {
        Resources res = context.getResources();
        padding = (int) res.getDimension(R.dimen.base_ui_dialog_padding);
        itemPaddingTop = (int) res.getDimension(R.dimen.base_ui_dialog_item_padding_top);
    }

    @Override
    public final void createRects() {
        titleRect = new Rect();
        firstItemRect = new Rect();
        secondItemRect = new Rect();
        bgRect = new Rect();
    }

    @Override
    public final void inflateViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.bookcase_dialog_download_view, this);

        bgView = (ImageView) findViewById(R.id.bg_view);
        titleView = (TextView) findViewById(R.id.title_view);
        firstItemView = (TextView) findViewById(R.id.first_item_view);
        secondItemView = (TextView) findViewById(R.id.second_item_view);
    }

    public void setItemTag(Object tag) {
        // Both items get the same tag, so one listener can read it from whichever item was
        // clicked.
        firstItemView.setTag(tag);
        secondItemView.setTag(tag);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setFirstItemText(int textId) {
        firstItemView.setText(textId);
    }

    public void setSecondItemText(int textId) {
        secondItemView.setText(textId);
    }

    public void setFirstItemListener(OnClickListener l) {
        firstItemView.setOnClickListener(l);
    }

    public void setSecondItemListener(OnClickListener l) {
        secondItemView.setOnClickListener(l);
    }

    @Override
    public final void onLayout(boolean changed, int l, int t, int r, int b) {
        layoutView(titleView, titleRect);
        layoutView(firstItemView, firstItemRect);
        layoutView(secondItemView, secondItemRect);
        // The background covers the whole measured area, from 0,0 to the stored width and height.
        layoutView(bgView, bgRect);
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // layout is computed once and reused on later passes
        if (width == 0 || height == 0) {
            // Only the size of the width spec is read; the height comes from the content.
            width = MeasureSpec.getSize(widthMeasureSpec);


            measureToZero(titleView);
            titleHeight = titleView.getMeasuredHeight();

            contentWidth = width - padding * 2;
            // Only the first item is measured, and the second is given the same height.
            measureToZero(firstItemView);
            itemWidth = contentWidth;
            itemHeight = firstItemView.getMeasuredHeight();

            bgWidth = width;
            // The height is three paddings plus the title, the gap and two items. With padding 20,
            // title 50, gap 10 and item 40 this gives 60 + 50 + 10 + 80 = 200, and the second item
            // ends at 180, leaving 20 below it.
            bgHeight = padding * 3 + titleHeight + itemPaddingTop + itemHeight * 2;

            height = bgHeight;

            titleRect.left = padding;
            titleRect.right = padding + contentWidth;
            titleRect.top = padding;
            titleRect.bottom = titleRect.top + titleHeight;

            firstItemRect.left = padding;
            firstItemRect.right = firstItemRect.left + contentWidth;
            firstItemRect.top = titleRect.bottom + padding;
            firstItemRect.bottom = firstItemRect.top + itemHeight;

            secondItemRect.left = padding;
            secondItemRect.right = secondItemRect.left + contentWidth;
            secondItemRect.top = firstItemRect.bottom + itemPaddingTop;
            secondItemRect.bottom = secondItemRect.top + itemHeight;

            bgRect.left = 0;
            bgRect.right = bgRect.left + bgWidth;
            bgRect.top = 0;
            bgRect.bottom = bgRect.top + bgHeight;
        }

        // Every pass re-measures each child exactly at the stored sizes, so their measured sizes
        // match the rects that onLayout uses.
        measureExactly(titleView, contentWidth, titleHeight);
        measureExactly(firstItemView, itemWidth, itemHeight);
        measureExactly(secondItemView, itemWidth, itemHeight);
        measureExactly(bgView, bgWidth, bgHeight);
        setMeasuredDimension(width, height);
    }
}
