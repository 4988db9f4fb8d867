/*
 * Builds a header panel with a centered tips line above a row of four square image tiles, each
 * with a caption below it in the same column. Children are inflated from a layout and placed by
 * Rects that onMeasure computes on the first pass, while viewWidth or viewHeight is zero. Later
 * passes only measure the children again at the cached sizes, and onLayout copies the Rects. Tile
 * width is derived from the view width, and the vertical gaps from a resource height. Callers
 * attach click listeners to the tiles through the setters and can read the top of the tile row.
 */
package com.sysato.comic.layouts.reward;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import com.sysato.comic.R;
import com.sysato.comic.layouts.BaseItemLayout;

public class RewardView extends BaseItemLayout {

    /**
     * Starts as padding_large from initDimens, but the first onMeasure pass overwrites it with a
     * value derived from the header height.
     */
    private int verticalGap;

    private ImageView lessImageView;
    private ImageView mediumImageView;
    private ImageView maxImageView;
    private ImageView selfImageView;

    private TextView lessTextView;
    private TextView mediumTextView;
    private TextView maxTextView;
    private TextView selfTextView;
    private TextView tipsView;

    private Rect lessImageRect;
    private Rect mediumImageRect;
    private Rect maxImageRect;
    private Rect selfImageRect;

    private Rect lessTextRect;
    private Rect mediumTextRect;
    private Rect maxTextRect;
    private Rect selfTextRect;
    private Rect tipsRect;

    private int tipsWidth;
    private int tipsHeight;

    /**
     * Tiles are square, and captions take the tile width so that each caption column matches its
     * tile.
     */
    private int imageWidth;
    private int imageHeight;

    private int textWidth;
    private int textHeight;

    private int landscapePadding;

    public RewardView(Context context) {
        this(context, null);
    }

    public RewardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initDimens(Context context) {
        verticalGap = (int) context.getResources().getDimension(R.dimen.padding_large);
        landscapePadding = (int) context.getResources().getDimension(
                R.dimen.reward_landscape_padding);
    }

    @Override
    public void initViews(Context context) {
        // Each id looked up below must exist in reward_head_view, or its field stays null and
        // onMeasure or a setter fails on it.
        LayoutInflater.from(context).inflate(R.layout.reward_head_view, this);
        tipsView = (TextView) findViewById(R.id.reward_tips_view);
        lessImageView = (ImageView) findViewById(R.id.reward_less_image_view);
        mediumImageView = (ImageView) findViewById(R.id.reward_medium_image_view);
        maxImageView = (ImageView) findViewById(R.id.reward_max_image_view);
        selfImageView = (ImageView) findViewById(R.id.reward_self_image_view);
        lessTextView = (TextView) findViewById(R.id.reward_less_text_view);
        mediumTextView = (TextView) findViewById(R.id.reward_medium_text_view);
        maxTextView = (TextView) findViewById(R.id.reward_max_text_view);
        selfTextView = (TextView) findViewById(R.id.reward_self_text_view);
    }

    @Override
    public void initListeners(Context context) {
    }

    @Override
    public void initRects(Context context) {
        tipsRect = new Rect();
        lessImageRect = new Rect();
        mediumImageRect = new Rect();
        maxImageRect = new Rect();
        selfImageRect = new Rect();

        lessTextRect = new Rect();
        mediumTextRect = new Rect();
        maxTextRect = new Rect();
        selfTextRect = new Rect();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Computed once; later width changes keep the tile sizes from the first pass.
        if (viewHeight == 0 || viewWidth == 0) {
            viewWidth = MeasureSpec.getSize(widthMeasureSpec);
            // Four tiles with five paddings (both edges plus three gaps); for example, width 1080
            // and padding 40 give (1080-200)>>2 = 220.
            imageWidth = (viewWidth - landscapePadding * 5) >> 2;
            imageHeight = imageWidth;
            textWidth = imageWidth;
            measureChild(lessTextView);
            // Only the first caption is measured, and all four captions share its height.
            textHeight = lessTextView.getMeasuredHeight();
            measureChild(tipsView);
            tipsWidth = tipsView.getMeasuredWidth();
            tipsHeight = tipsView.getMeasuredHeight();
            // The header height comes from a resource, and heightMeasureSpec is never read.
            viewHeight = (int) getResources().getDimension(R.dimen.reward_head_height);
            // Spreads the leftover height over four equal gaps: above the tips, tips to tiles,
            // tiles to captions, and below the captions. For example, 500 - 40 - 220 - 40 = 200
            // gives 50. Content taller than the header makes the gap negative.
            verticalGap = (viewHeight - tipsHeight - imageHeight - textHeight) >> 2;
            // Centers the tips line horizontally from its own measured width.
            tipsRect.left = (viewWidth - tipsWidth) >> 1;
            tipsRect.right = tipsRect.left + tipsWidth;
            tipsRect.top = verticalGap;
            tipsRect.bottom = tipsRect.top + tipsHeight;
            lessImageRect.left = landscapePadding;
            lessImageRect.right = lessImageRect.left + imageWidth;
            lessImageRect.top = tipsRect.bottom + verticalGap;
            lessImageRect.bottom = lessImageRect.top + imageHeight;
            // Each tile starts one padding after the previous one; with the example numbers the
            // lefts are 40, 300, 560 and 820, and the last tile ends at 1040.
            mediumImageRect.left = lessImageRect.right + landscapePadding;
            mediumImageRect.right = mediumImageRect.left + imageWidth;
            mediumImageRect.top = lessImageRect.top;
            mediumImageRect.bottom = lessImageRect.bottom;
            maxImageRect.left = mediumImageRect.right + landscapePadding;
            maxImageRect.right = maxImageRect.left + imageWidth;
            maxImageRect.top = lessImageRect.top;
            maxImageRect.bottom = lessImageRect.bottom;
            selfImageRect.left = maxImageRect.right + landscapePadding;
            selfImageRect.right = selfImageRect.left + imageWidth;
            selfImageRect.top = lessImageRect.top;
            selfImageRect.bottom = lessImageRect.bottom;
            // Each caption copies its tile's left and right and sits one gap below the tile row.
            lessTextRect.left = lessImageRect.left;
            lessTextRect.right = lessImageRect.right;
            lessTextRect.top = lessImageRect.bottom + verticalGap;
            lessTextRect.bottom = lessTextRect.top + textHeight;

            mediumTextRect.left = mediumImageRect.left;
            mediumTextRect.right = mediumImageRect.right;
            mediumTextRect.top = mediumImageRect.bottom + verticalGap;
            mediumTextRect.bottom = mediumTextRect.top + textHeight;
            maxTextRect.left = maxImageRect.left;
            maxTextRect.right = maxImageRect.right;
            maxTextRect.top = maxImageRect.bottom + verticalGap;
            maxTextRect.bottom = maxTextRect.top + textHeight;

            selfTextRect.left = selfImageRect.left;
            selfTextRect.right = selfImageRect.right;
            selfTextRect.top = selfImageRect.bottom + verticalGap;
            selfTextRect.bottom = selfTextRect.top + textHeight;
        }
        // Measures every child again at the cached sizes on every pass so that they match the
        // Rects.
        measureChild(tipsView, tipsWidth, tipsHeight);
        measureChild(lessImageView, imageWidth, imageHeight);
        measureChild(mediumImageView, imageWidth, imageHeight);
        measureChild(maxImageView, imageWidth, imageHeight);
        measureChild(selfImageView, imageWidth, imageHeight);
        measureChild(lessTextView, textWidth, textHeight);
        measureChild(mediumTextView, textWidth, textHeight);
        measureChild(maxTextView, textWidth, textHeight);
        measureChild(selfTextView, textWidth, textHeight);
        setMeasuredDimension(viewWidth, viewHeight);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        layoutChild(tipsView, tipsRect);
        layoutChild(lessImageView, lessImageRect);
        layoutChild(mediumImageView, mediumImageRect);
        layoutChild(maxImageView, maxImageRect);
        layoutChild(selfImageView, selfImageRect);
        layoutChild(lessTextView, lessTextRect);
        layoutChild(mediumTextView, mediumTextRect);
        layoutChild(maxTextView, maxTextRect);
        layoutChild(selfTextView, selfTextRect);
    }

    public int getRewardImageViewTop() {
        // All four tiles share this top, measured from this view's top edge; it stays 0 until the
        // first measure pass fills the Rect.
        return lessImageRect.top;
    }

    public void setSelfRewardViewClick(OnClickListener click) {
        // initListeners sets nothing, so a tile responds to clicks only after one of these setters
        // is called.
        selfImageView.setOnClickListener(click);
    }

    public void setRewardLessClickListener(OnClickListener click) {
        lessImageView.setOnClickListener(click);
    }

    public void setRewardMediumClickListener(OnClickListener click) {
        mediumImageView.setOnClickListener(click);
    }

    public void setRewardMaxClickListener(OnClickListener click) {
        maxImageView.setOnClickListener(click);
    }
}
