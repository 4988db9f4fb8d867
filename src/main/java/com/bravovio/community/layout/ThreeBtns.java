/*
 * A row of up to three equal columns, filled from banner column data. Each column has a full-cell
 * button with an image and a caption centered over it. arrangeContent measures the captions and
 * fixes the image, column and row sizes. onMeasure applies them as exact sizes, onLayoutContent
 * computes one rectangle per child, and onLayout places the children. setData binds the image,
 * caption, click routing and visibility of each column.
 */
package com.bravovio.community.layout;

import android.content.Context;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.sysato.community.view.BaseViewGroup;
import com.bravovio.analytics.EventTracker;
import com.bravovio.image.ImageLoader;
import com.bravovio.image.ImageOptions;
import app.nav.UriRequest;
import app.router.RouterFacade;
import com.bravovio.community.R;
import com.sysato.community.models.HomeBanner;

import java.util.ArrayList;
import java.util.List;

public class ThreeBtns extends BaseViewGroup {

    /**
     * Caps how many columns setData binds. It also divides screenWidth into three columns, however
     * many columns are actually bound.
     */
    private final int maxColumns = 3;
    /**
     * Number of columns bound by the last non-empty setData call.
     */
    private int columnCount;

    /**
     * Kept for building router requests inside the click listeners.
     */
    private Context context2;

    private TextView titleView1;
    private TextView titleView2;
    private TextView titleView3;
    private ImageView imageView1;
    private ImageView imageView2;
    private ImageView imageView3;
    private Button button1;
    private Button button2;
    private Button button3;

    /**
     * Per-column views in left, center, right order, so that setData can bind column i to slot i
     * by index.
     */
    private List<Button> buttons;
    private List<TextView> titleViews;
    private List<ImageView> imageViews;
    private List<HomeBanner.Columns> columns;

    public ThreeBtns(Context context) {
        this(context, null);
    }

    public ThreeBtns(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context2 = context;

        LayoutInflater.from(context).inflate(R.layout.community_layout_three_btns, this);
        titleView1 = (TextView) findView(R.id.tv_title1);
        titleView2 = (TextView) findView(R.id.tv_title2);
        titleView3 = (TextView) findView(R.id.tv_title3);

        imageView1 = (ImageView) findView(R.id.iv_image1);
        imageView2 = (ImageView) findView(R.id.iv_image2);
        imageView3 = (ImageView) findView(R.id.iv_image3);

        button1 = (Button) findView(R.id.btn_left);
        button2 = (Button) findView(R.id.btn_center);
        button3 = (Button) findView(R.id.btn_right);

        imageViews = new ArrayList<>();
        imageViews.add(imageView1);
        imageViews.add(imageView2);
        imageViews.add(imageView3);

        titleViews = new ArrayList<>();
        titleViews.add(titleView1);
        titleViews.add(titleView2);
        titleViews.add(titleView3);

        buttons = new ArrayList<>();
        buttons.add(button1);
        buttons.add(button2);
        buttons.add(button3);
    }

    private int title1Width;
    private int title2Width;
    private int title3Width;

    private int image1Width;
    private int image2Width;
    private int image3Width;

    private int title1Height;
    private int title2Height;
    private int title3Height;

    private int image1Height;
    private int image2Height;
    private int image3Height;

    private int columnWidth;
    private int itemHeight;

    @Override
    public void arrangeContent() {
        // All three images share one fixed size taken from dimension resources. getDimension
        // returns a float, which the cast truncates.
        final int imageWidth = (int) getResources().getDimension(R.dimen.three_image_width);
        final int imageHeight = (int) getResources().getDimension(R.dimen.three_image_height);
        image1Width = imageWidth;
        image1Height = imageHeight;
        image2Width = imageWidth;
        image2Height = imageHeight;
        image3Width = imageWidth;
        image3Height = imageHeight;

        // Caption sizes are read once here and reused both for exact measuring and for centering
        // each caption in its column.
        measureUnspecified(titleView1);
        title1Width = titleView1.getMeasuredWidth();
        title1Height = titleView1.getMeasuredHeight();

        measureUnspecified(titleView2);
        title2Width = titleView2.getMeasuredWidth();
        title2Height = titleView2.getMeasuredHeight();

        measureUnspecified(titleView3);
        title3Width = titleView3.getMeasuredWidth();
        title3Height = titleView3.getMeasuredHeight();

        // Columns split screenWidth, not this view's width: a 1080 px screen gives 360 px per
        // column, and any remainder from the division is left unused.
        columnWidth = screenWidth / maxColumns;
        // Row height scales with screenHeight. Multiplying before dividing keeps precision: 1920 *
        // 120 / 1281 = 179 after integer division.
        itemHeight = screenHeight * 120 / 1281;

        // Sets the inherited measuredHeight that onMeasure reports, so the row is itemHeight tall.
        measuredHeight = itemHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        measureView(titleView1, title1Width, title1Height);
        measureView(titleView2, title2Width, title2Height);
        measureView(titleView3, title3Width, title3Height);

        measureView(imageView1, image1Width, image1Height);
        measureView(imageView2, image2Width, image2Height);
        measureView(imageView3, image3Width, image3Height);

        // Each button fills its whole cell, so a tap anywhere in a column lands on that column's
        // button.
        measureView(button1, columnWidth, itemHeight);
        measureView(button2, columnWidth, itemHeight);
        measureView(button3, columnWidth, itemHeight);

        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    private Rect title1Rect;
    private Rect title2Rect;
    private Rect title3Rect;

    private Rect image1Rect;
    private Rect image2Rect;
    private Rect image3Rect;

    private Rect button1Rect;
    private Rect button2Rect;
    private Rect button3Rect;

    @Override
    public void initViews() {
        title1Rect = new Rect();
        title2Rect = new Rect();
        title3Rect = new Rect();

        image1Rect = new Rect();
        image2Rect = new Rect();
        image3Rect = new Rect();

        button1Rect = new Rect();
        button2Rect = new Rect();
        button3Rect = new Rect();
    }

    @Override
    public void onLayoutContent(boolean changed, int l, int t, int r, int b) {
        // Buttons tile the row left to right at x = 0, columnWidth and 2 * columnWidth, each
        // spanning the full row height.
        button1Rect.left = 0;
        button1Rect.right = button1Rect.left + columnWidth;
        button1Rect.top = 0;
        button1Rect.bottom = button1Rect.top + itemHeight;

        button2Rect.left = columnWidth;
        button2Rect.right = button2Rect.left + columnWidth;
        button2Rect.top = 0;
        button2Rect.bottom = button2Rect.top + itemHeight;

        button3Rect.left = columnWidth * 2;
        button3Rect.right = button3Rect.left + columnWidth;
        button3Rect.top = 0;
        button3Rect.bottom = button3Rect.top + itemHeight;

        // Image and caption are centered as one stack: the space left after the image, the caption
        // and the paddingSmall gap is split evenly above and below. With itemHeight 179, image 60,
        // caption 40 and gap 8: top = (179 - 108) / 2 = 35, so the image spans 35–95 and the
        // caption 103–143.
        image1Rect.left = (columnWidth - image1Width) / 2;
        image1Rect.right = image1Rect.left + image1Width;
        image1Rect.top = (itemHeight - image1Height - title1Height - paddingSmall) / 2;
        image1Rect.bottom = image1Rect.top + image1Height;

        // The caption is centered in the column by its own measured width, and its top sits
        // paddingSmall below the image.
        title1Rect.left = (columnWidth - title1Width) / 2;
        title1Rect.right = title1Rect.left + title1Width;
        title1Rect.top = image1Rect.bottom + paddingSmall;
        title1Rect.bottom = title1Rect.top + title1Height;


        // Same centering as the first column, shifted right by one columnWidth.
        image2Rect.left = (columnWidth - image2Width) / 2 + columnWidth;
        image2Rect.right = image2Rect.left + image2Width;
        image2Rect.top = (itemHeight - image2Height - title2Height - paddingSmall) / 2;
        image2Rect.bottom = image2Rect.top + image2Height;

        title2Rect.left = (columnWidth - title2Width) / 2 + columnWidth;
        title2Rect.right = title2Rect.left + title2Width;
        title2Rect.top = image2Rect.bottom + paddingSmall;
        title2Rect.bottom = title2Rect.top + title2Height;


        // Same centering again, shifted right by two column widths.
        image3Rect.left = (columnWidth - image3Width) / 2 + columnWidth * 2;
        image3Rect.right = image3Rect.left + image3Width;
        image3Rect.top = (itemHeight - image3Height - title3Height - paddingSmall) / 2;
        image3Rect.bottom = image3Rect.top + image3Height;

        title3Rect.left = (columnWidth - title3Width) / 2 + columnWidth * 2;
        title3Rect.right = title3Rect.left + title3Width;
        title3Rect.top = image3Rect.bottom + paddingSmall;
        title3Rect.bottom = title3Rect.top + title3Height;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // Every child is placed from the rectangles filled in onLayoutContent, so those must be
        // current before this runs.
        layoutView(button1, button1Rect);
        layoutView(button2, button2Rect);
        layoutView(button3, button3Rect);

        layoutView(titleView1, title1Rect);
        layoutView(titleView2, title2Rect);
        layoutView(titleView3, title3Rect);

        layoutView(imageView1, image1Rect);
        layoutView(imageView2, image2Rect);
        layoutView(imageView3, image3Rect);
    }

    /**
     * Null or empty input returns before any change, so earlier bindings stay in place. Otherwise
     * the first min(3, size) columns are bound in order, extra entries are ignored, and slots past
     * that count are not touched here.
     */
    public void setData(final List<HomeBanner.Columns> columns) {
        if (columns == null || columns.size() == 0) {
            return;
        }

        columnCount = Math.min(maxColumns, columns.size());

        // Keeps the list passed in as a field.
        this.columns = columns;

        for (int i = 0; i < columnCount; i++) {
            final HomeBanner.Columns column = columns.get(i);
            ImageView imageView = imageViews.get(i);
            TextView titleView = titleViews.get(i);
            Button button = buttons.get(i);

            // Loads the column image into its slot, passing icon_post_default as the drawable
            // argument.
            ImageLoader.load(column.imageUrl, ImageOptions.getDefault(), imageView, R.drawable.icon_post_default);

            titleView.setText(column.name);

            // Each call sets a new listener that replaces the earlier one. column is a final copy
            // made per iteration, so each button routes with its own data.
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    // The whole column object goes in the bundle under a fixed key, and the
                    // request opens column.url through the router.
                    bundle.putParcelable("homebanner_data_columns_name_key", column);

                    RouterFacade.route(new UriRequest(context2, Uri.parse(column.url), bundle));

                    // Records the click with the column name as the event value.
                    EventTracker.onEvent("CommunityThreeBtnClick", column.name);
                }
            });

            // The three views of a column are made visible only once they are bound.
            imageView.setVisibility(View.VISIBLE);
            titleView.setVisibility(View.VISIBLE);
            button.setVisibility(View.VISIBLE);
        }

    }
}
