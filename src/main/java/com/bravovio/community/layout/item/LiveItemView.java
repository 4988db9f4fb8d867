/*
 * A card with a full-width image that has an icon over its top-right corner and a date over its
 * bottom-right corner, followed by a title and a content text stacked under it. arrangeContent
 * computes every size from the measured width and the children's own measurements. onMeasure
 * enforces those sizes with exact specs, onLayoutContent turns them into rectangles, and onLayout
 * places the five children.
 */
package com.bravovio.community.layout.item;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sysato.community.view.BaseViewGroup;
import com.bravovio.community.R;

/**
 * 在播、将播帖子
 */
public class LiveItemView extends BaseViewGroup {

    public ImageView imageView;
    public ImageView iconView;
    public TextView dateView;
    public TextView titleView;
    public TextView contentView;

    public LiveItemView(Context context) {
        super(context);

        LayoutInflater.from(context).inflate(R.layout.community_item_live, this);

        imageView = (ImageView) findViewById(R.id.image);
        iconView = (ImageView) findViewById(R.id.icon);
        dateView = (TextView) findViewById(R.id.date);
        titleView = (TextView) findViewById(R.id.title);
        contentView = (TextView) findViewById(R.id.content);

        TypedArray attributes = context.obtainStyledAttributes(new int[]{R.attr.selectableItemBackgroundBorderless});
        Drawable selectorDrawable = attributes.getDrawable(0);
        attributes.recycle();
        setForeground(selectorDrawable);

        setClickable(true);
    }

    private int itemWidth;
    private int itemHeight;

    private int iconWidth;
    private int iconHeight;

    private int dateWidth;
    private int dateHeight;

    private int titleWidth;
    private int titleHeight;

    private int contentWidth;
    private int contentHeight;

    private int totalHeight;

    /**
     * Inset of the date from the image's right and bottom edges, set to paddingSmall in
     * arrangeContent.
     */
    private int margin;

    @Override
    public void arrangeContent() {
        margin = paddingSmall;
        itemWidth = measuredWidth;
        // Image aspect is 67 wide by 38 tall: a width of 670 gives 380.
        itemHeight = itemWidth * 38 / 67;
        //图标尺寸不定
        iconView.measure(MeasureSpec.makeMeasureSpec(ViewGroup.LayoutParams.MATCH_PARENT, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(ViewGroup.LayoutParams.MATCH_PARENT, MeasureSpec.UNSPECIFIED));

        // The icon's natural size is read first so that it can be rescaled with its aspect ratio
        // kept.
        iconWidth = iconView.getMeasuredWidth();
        iconHeight = iconView.getMeasuredHeight();
        // Scales the icon to 30% of the card width, keeping its aspect ratio. The new height must
        // be computed before iconWidth is overwritten. A natural size of 100 by 40 in a 670 card
        // gives newWidth 201 and height 40 * 201 / 100 = 80. A zero width skips scaling, which
        // avoids dividing by zero, and leaves the natural size.
        if (iconWidth > 0) {
            final int newWidth = itemWidth * 3 / 10;
            iconHeight = iconHeight * newWidth / iconWidth;
            iconWidth = newWidth;
        }

        // The date may be at most the card width; otherwise it takes the width of its own text.
        dateView.measure(MeasureSpec.makeMeasureSpec(itemWidth, MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(ViewGroup.LayoutParams.MATCH_PARENT, MeasureSpec.UNSPECIFIED));
        dateWidth = dateView.getMeasuredWidth();
        dateHeight = dateView.getMeasuredHeight();

        titleWidth = itemWidth;
        // Title and content both take the full card width, and their heights follow the wrapped
        // text.
        titleView.measure(MeasureSpec.makeMeasureSpec(titleWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(ViewGroup.LayoutParams.MATCH_PARENT, MeasureSpec.UNSPECIFIED));
        titleHeight = titleView.getMeasuredHeight();

        contentWidth = titleWidth;
        contentView.measure(MeasureSpec.makeMeasureSpec(contentWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(ViewGroup.LayoutParams.MATCH_PARENT, MeasureSpec.UNSPECIFIED));
        contentHeight = contentView.getMeasuredHeight();

        // Height stacks the image, title and content with no gaps. The icon and date overlay the
        // image and add no height.
        totalHeight = itemHeight + titleHeight + contentHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Every child is re-measured with EXACTLY specs so its size matches what arrangeContent
        // settled, including children that were measured there with looser specs.
        imageView.measure(MeasureSpec.makeMeasureSpec(itemWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY));

        iconView.measure(MeasureSpec.makeMeasureSpec(iconWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(iconHeight, MeasureSpec.EXACTLY));
        dateView.measure(MeasureSpec.makeMeasureSpec(dateWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(dateHeight, MeasureSpec.EXACTLY));

        titleView.measure(MeasureSpec.makeMeasureSpec(titleWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(titleHeight, MeasureSpec.EXACTLY));

        contentView.measure(MeasureSpec.makeMeasureSpec(contentWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(contentHeight, MeasureSpec.EXACTLY));

        setMeasuredDimension(measuredWidth, totalHeight);
    }

    private Rect itemRect;
    private Rect iconRect;
    private Rect dateRect;

    private Rect titleRect;
    private Rect contentRect;

    @Override
    public void initViews() {
        itemRect = new Rect();
        iconRect = new Rect();
        dateRect = new Rect();

        titleRect = new Rect();
        contentRect = new Rect();
    }

    @Override
    public void onLayoutContent(boolean changed, int l, int t, int r, int b) {
        itemRect.left = 0;
        itemRect.right = itemRect.left + itemWidth;
        itemRect.top = 0;
        itemRect.bottom = itemRect.top + itemHeight;

        //居右排列
        iconRect.right = itemRect.right;
        // The icon's right edge matches the image's right edge, so the icon hangs from the
        // top-right corner.
        iconRect.left = iconRect.right - iconWidth;
        iconRect.top = itemRect.top;
        iconRect.bottom = iconRect.top + iconHeight;

        // The date sits margin (paddingSmall) in from the image's right and bottom edges.
        dateRect.right = itemRect.right - margin;
        dateRect.left = dateRect.right - dateWidth;
        dateRect.bottom = itemRect.bottom - margin;
        dateRect.top = dateRect.bottom - dateHeight;


        titleRect.left = itemRect.left;
        titleRect.right = titleRect.left + titleWidth;
        // The title starts directly at the image's bottom edge, and the content starts directly
        // under the title.
        titleRect.top = itemRect.bottom;
        titleRect.bottom = titleRect.top + titleHeight;

        contentRect.left = titleRect.left;
        contentRect.right = contentRect.left + contentWidth;
        contentRect.top = titleRect.bottom;
        contentRect.bottom = contentRect.top + contentHeight;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // Positions come from the rectangles that onLayoutContent filled.
        imageView.layout(itemRect.left, itemRect.top, itemRect.right, itemRect.bottom);

        iconView.layout(iconRect.left, iconRect.top, iconRect.right, iconRect.bottom);

        dateView.layout(dateRect.left, dateRect.top, dateRect.right, dateRect.bottom);

        titleView.layout(titleRect.left, titleRect.top, titleRect.right, titleRect.bottom);

        contentView.layout(contentRect.left, contentRect.top, contentRect.right, contentRect.bottom);
    }
}
