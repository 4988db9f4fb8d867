/*
 * Lays out a row of up to three equal columns and fills them from banner column data. Each column
 * is a full-cell button with an image centered above a title. Sizes are captured in initSize and
 * onMeasure hands those fixed sizes to each child. calculateLayout turns the sizes into the rects
 * stored in fields, and onLayout places each child at its rect, so the rects must be created and
 * filled before onLayout reads them. The three lists built in the constructor are index-aligned,
 * which lets setData treat slot i as image, title and button together.
 */
package com.sysato.community.layout;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.sysato.comic.R;
import com.sysato.community.models.HomeBanner;
import com.sysato.community.view.BaseView;
import com.bravovio.action.ActionManager;
import com.bravovio.image.ImageManager;
import com.bravovio.image.ImageOptions;
import com.bravovio.tcclick.ClickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 仅支持3个button的情况。
 */
public class ThreeBtns extends BaseView {

    /**
     * Caps the number of filled slots. The views and lists hold exactly three entries, so a larger
     * value would make setData index past them.
     */
    private final int maxItems = 3;
    /**
     * Number of slots filled by the last setData call, at most maxItems.
     */
    private int itemCount;

    private List<HomeBanner.Columns> columns;

    private List<TextView> titleViews;
    private List<ImageView> imageViews;
    private List<Button> buttons;

    private ImageView image1, image2, image3;
    private TextView title1, title2, title3;
    private Button button1, button2, button3;

    /**
     * Every image shares the size from the three_image dimensions, while titles take their natural
     * measured size. Column width splits the screen in thirds with integer division: 1080 px gives
     * 360, and 1081 also gives 360, leaving one pixel unused. Row height multiplies before
     * dividing so the fraction is not truncated to zero: a 1280 px screen gives 1280 * 120 / 1281
     * = 119.
     */
    @Override
    public void initSize() {
        imageWidth1 = (int) getResources().getDimension(R.dimen.three_image_width);
        imageHeight1 = (int) getResources().getDimension(R.dimen.three_image_height);

        imageWidth2 = imageWidth1;
        imageHeight2 = imageHeight1;
        imageWidth3 = imageWidth1;
        imageHeight3 = imageHeight1;

        measureChild(title1);
        title1Width = title1.getMeasuredWidth();
        title1Height = title1.getMeasuredHeight();

        measureChild(title2);
        title2Width = title2.getMeasuredWidth();
        title2Height = title2.getMeasuredHeight();

        measureChild(title3);
        titleThreeWidth = title3.getMeasuredWidth();
        titleThreeHeight = title3.getMeasuredHeight();

        columnWidth = screenWidth / 3;
        rowHeight = screenHeight * 120 / 1281;
        viewHeight = rowHeight;

    }

    private int title1Width;
    private int title1Height;
    private int imageWidth1;
    private int imageHeight1;
    private int title2Width;
    private int title2Height;
    private int imageWidth2;
    private int imageHeight2;
    private int titleThreeWidth;
    private int titleThreeHeight;
    private int imageWidth3;
    private int imageHeight3;
    private int rowHeight;
    private int columnWidth;
    private Rect titleRect1;
    private Rect titleRect2;
    private Rect titleRect3;
    private Rect imageRect1;
    private Rect imageRect2;
    private Rect imageRect3;
    private Rect buttonRect1;
    private Rect buttonRect2;
    private Rect buttonRect3;

    /**
     * setMeasuredDimension overwrites the super call's measurement, so this view is viewWidth by
     * one row height whatever the parent asked. Each child gets the fixed size found in initSize,
     * and each button gets the full cell.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        this.measureChild(title1, title1Width, title1Height);
        this.measureChild(title2, title2Width, title2Height);
        this.measureChild(title3, titleThreeWidth, titleThreeHeight);
        this.measureChild(image1, imageWidth1, imageHeight1);
        this.measureChild(image2, imageWidth2, imageHeight2);
        this.measureChild(image3, imageWidth3, imageHeight3);
        this.measureChild(button1, columnWidth, rowHeight);
        this.measureChild(button2, columnWidth, rowHeight);
        this.measureChild(button3, columnWidth, rowHeight);
        setMeasuredDimension(viewWidth, viewHeight);
    }

    @Override
    public void initRects() {
        titleRect1 = new Rect();
        titleRect2 = new Rect();
        titleRect3 = new Rect();
        imageRect1 = new Rect();
        imageRect2 = new Rect();
        imageRect3 = new Rect();
        buttonRect1 = new Rect();
        buttonRect2 = new Rect();
        buttonRect3 = new Rect();
    }

    /**
     * Each column's image-plus-title block is centered in its cell. Horizontally it sits at
     * (columnWidth - width) / 2 plus the column offset of 0, columnWidth or 2 * columnWidth.
     * Vertically it splits the leftover row height: with rowHeight 119, image height 60, title
     * height 30 and itemSpacing 10, the image top is (119 - 60 - 30 - 10) / 2 = 9, its bottom is
     * 69, and the title spans 79 to 109. A block taller than the row gives a negative top.
     */
    @Override
    public void calculateLayout(boolean changed, int l, int t, int r, int b) {
        // Buttons span their whole cell; the image and title rects computed below lie inside the
        // same cells.
        buttonRect1.left = 0;
        buttonRect1.right = buttonRect1.left + columnWidth;
        buttonRect1.top = 0;
        buttonRect1.bottom = buttonRect1.top + rowHeight;

        buttonRect2.left = columnWidth;
        buttonRect2.right = buttonRect2.left + columnWidth;
        buttonRect2.top = 0;
        buttonRect2.bottom = buttonRect2.top + rowHeight;

        buttonRect3.left = columnWidth * 2;
        buttonRect3.right = buttonRect3.left + columnWidth;
        buttonRect3.top = 0;
        buttonRect3.bottom = buttonRect3.top + rowHeight;

        imageRect1.left = (columnWidth - imageWidth1) / 2;
        imageRect1.right = imageRect1.left + imageWidth1;
        imageRect1.top = (rowHeight - imageHeight1 - title1Height - itemSpacing) / 2;
        imageRect1.bottom = imageRect1.top + imageHeight1;

        titleRect1.left = (columnWidth - title1Width) / 2;
        titleRect1.right = titleRect1.left + title1Width;
        titleRect1.top = imageRect1.bottom + itemSpacing;
        titleRect1.bottom = titleRect1.top + title1Height;

        imageRect2.left = (columnWidth - imageWidth2) / 2 + columnWidth;
        imageRect2.right = imageRect2.left + imageWidth2;
        imageRect2.top = (rowHeight - imageHeight2 - title2Height - itemSpacing) / 2;
        imageRect2.bottom = imageRect2.top + imageHeight2;

        titleRect2.left = (columnWidth - title2Width) / 2 + columnWidth;
        titleRect2.right = titleRect2.left + title2Width;
        titleRect2.top = imageRect2.bottom + itemSpacing;
        titleRect2.bottom = titleRect2.top + title2Height;

        imageRect3.left = (columnWidth - imageWidth3) / 2 + columnWidth * 2;
        imageRect3.right = imageRect3.left + imageWidth3;
        imageRect3.top = (rowHeight - imageHeight3 - titleThreeHeight - itemSpacing) / 2;
        imageRect3.bottom = imageRect3.top + imageHeight3;

        titleRect3.left = (columnWidth - titleThreeWidth) / 2 + columnWidth * 2;
        titleRect3.right = titleRect3.left + titleThreeWidth;
        titleRect3.top = imageRect3.bottom + itemSpacing;
        titleRect3.bottom = titleRect3.top + titleThreeHeight;
    }

    /**
     * Only places children at the rects calculateLayout filled; all positions are computed there.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        this.layoutChild(button1, buttonRect1);
        this.layoutChild(button2, buttonRect2);
        this.layoutChild(button3, buttonRect3);
        this.layoutChild(title1, titleRect1);
        this.layoutChild(title2, titleRect2);
        this.layoutChild(title3, titleRect3);
        this.layoutChild(image1, imageRect1);
        this.layoutChild(image2, imageRect2);
        this.layoutChild(image3, imageRect3);
    }

    /**
     * Inflates straight into this view, then collects the children into the index-aligned lists
     * that setData walks.
     */
    public ThreeBtns(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.community_layout_three_btns, this);
        title1 = (TextView) findView(R.id.tv_title1);
        title2 = (TextView) findView(R.id.tv_title2);
        title3 = (TextView) findView(R.id.tv_title3);
        image1 = (ImageView) findView(R.id.iv_image1);
        image2 = (ImageView) findView(R.id.iv_image2);
        image3 = (ImageView) findView(R.id.iv_image3);
        button1 = (Button) findView(R.id.btn_left);
        button2 = (Button) findView(R.id.btn_center);
        button3 = (Button) findView(R.id.btn_right);

        imageViews = new ArrayList<>();
        imageViews.add(image1);
        imageViews.add(image2);
        imageViews.add(image3);

        titleViews = new ArrayList<>();
        titleViews.add(title1);
        titleViews.add(title2);
        titleViews.add(title3);

        buttons = new ArrayList<>();
        buttons.add(button1);
        buttons.add(button2);
        buttons.add(button3);
    }

    /**
     * Used by the click listeners to start actions; the analytics call reads getContext() instead.
     */
    private Context context;

    /**
     * A null or empty list returns early and keeps whatever the views showed before. Otherwise
     * only the first three columns are used. With two columns, slot 3 is left untouched, so its
     * visibility stays as the layout file or an earlier call set it. Each call replaces the button
     * listeners of the slots it fills.
     */
    public void setData(final List<HomeBanner.Columns> columns) {
        if (columns == null || columns.size() == 0) return;
        itemCount = Math.min(maxItems, columns.size());
        this.columns = columns;
        for (int i = 0; i < itemCount; i++) {
            // Declared final so the anonymous click listener can capture it; each listener keeps
            // its own slot's column.
            final HomeBanner.Columns item = columns.get(i);
            ImageView imageView = imageViews.get(i);
            TextView titleView = titleViews.get(i);
            Button button = buttons.get(i);
            ImageManager.displayImage(item.imageUrl, ImageOptions.defaultOptions(), imageView, R.drawable.icon_post_default);
            titleView.setText(item.name);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The clicked column is handed on whole as a Parcelable, while its url selects
                    // the action to start.
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("homebanner_data_columns_name_key", item);
                    ActionManager.startAction(context, item.url, bundle);
                    ClickAgent.onEvent(getContext(), "CommunityThreeBtnClick", item.name);
                }
            });
            imageView.setVisibility(VISIBLE);
            titleView.setVisibility(VISIBLE);
            button.setVisibility(VISIBLE);
        }
    }

}
