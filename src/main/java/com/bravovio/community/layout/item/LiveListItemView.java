/*
 * A list row with a fixed-width image on the left and a title plus content text to its right.
 * arrangeContent sizes the image from a dimension resource and gives the texts the width that
 * remains. onMeasure enforces those sizes, onLayoutContent builds the rectangles, and onLayout
 * places the three children.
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
public class LiveListItemView extends BaseViewGroup {

    public ImageView imageView;
    public TextView titleView;
    public TextView contentView;

    public LiveListItemView(Context context) {
        super(context);

        LayoutInflater.from(context).inflate(R.layout.community_list_item_live, this);

        imageView = (ImageView) findViewById(R.id.image);
        titleView = (TextView) findViewById(R.id.title);
        contentView = (TextView) findViewById(R.id.content);

        TypedArray attributes = context.obtainStyledAttributes(new int[]{R.attr.selectableItemBackgroundBorderless});
        Drawable selectorDrawable = attributes.getDrawable(0);
        attributes.recycle();
        setForeground(selectorDrawable);

        setClickable(true);
    }

    private int imageWidth;
    private int imageHeight;

    private int textWidth;

    private int titleHeight;

    private int contentWidth;
    private int contentHeight;

    private int totalHeight;

    private int margin;

    @Override
    public void arrangeContent() {
        // margin is used three times across the row width and again as the title's offset from the
        // image top.
        margin = paddingLarge;
        imageWidth = getResources().getDimensionPixelSize(R.dimen.live_list_post_width);
        // Image aspect is 47 wide by 27 tall: a width of 235 gives 135.
        imageHeight = imageWidth * 27 / 47;

        // Text width is what remains after the image and three margins: one left of the image, one
        // between image and text, and one right of the text. A width of 1080, margin 32 and image
        // 235 give 1080 - 96 - 235 = 749.
        textWidth = measuredWidth - margin * 3 - imageWidth;
        // The title gets an exact width with an unspecified height, so its height follows its
        // wrapped lines; content is measured the same way.
        titleView.measure(MeasureSpec.makeMeasureSpec(textWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(ViewGroup.LayoutParams.MATCH_PARENT, MeasureSpec.UNSPECIFIED));
        titleHeight = titleView.getMeasuredHeight();

        contentWidth = textWidth;
        contentView.measure(MeasureSpec.makeMeasureSpec(contentWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(ViewGroup.LayoutParams.MATCH_PARENT, MeasureSpec.UNSPECIFIED));
        contentHeight = contentView.getMeasuredHeight();

        // Row height depends only on the image, plus paddingMiddle above and below; the title and
        // content heights are not added.
        totalHeight = imageHeight + paddingMiddle * 2;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        imageView.measure(MeasureSpec.makeMeasureSpec(imageWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(imageHeight, MeasureSpec.EXACTLY));

        titleView.measure(MeasureSpec.makeMeasureSpec(textWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(titleHeight, MeasureSpec.EXACTLY));

        contentView.measure(MeasureSpec.makeMeasureSpec(contentWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(contentHeight, MeasureSpec.EXACTLY));

        setMeasuredDimension(measuredWidth, totalHeight);
    }

    private Rect imageRect;
    private Rect titleRect;
    private Rect contentRect;

    @Override
    public void initViews() {
        imageRect = new Rect();
        titleRect = new Rect();
        contentRect = new Rect();
    }

    @Override
    public void onLayoutContent(boolean changed, int l, int t, int r, int b) {
        // The image starts one margin from the left, and paddingMiddle from the top.
        imageRect.left = margin;
        imageRect.right = imageRect.left + imageWidth;
        imageRect.top = paddingMiddle;
        imageRect.bottom = imageRect.top + imageHeight;

        // The title starts one margin below the image top and one margin to the right of the
        // image.
        titleRect.top = imageRect.top + margin;
        titleRect.bottom = titleRect.top + titleHeight;
        titleRect.left = imageRect.right + margin;
        titleRect.right = titleRect.left + textWidth;

        // The content follows the title after a paddingLarge gap and is left-aligned with it.
        contentRect.top = titleRect.bottom + paddingLarge;
        contentRect.bottom = contentRect.top + contentHeight;
        contentRect.left = titleRect.left;
        contentRect.right = contentRect.left + contentWidth;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        imageView.layout(imageRect.left, imageRect.top, imageRect.right, imageRect.bottom);

        titleView.layout(titleRect.left, titleRect.top, titleRect.right, titleRect.bottom);

        contentView.layout(contentRect.left, contentRect.top, contentRect.right, contentRect.bottom);
    }
}
