/*
 * Lays out a header as one column: a title, a square round avatar, a subtitle and a detail line,
 * each centred in a block as wide as the screen and as high as a screen fraction. measureChildren
 * stores the text sizes and the avatar size. layoutChildren stacks them into Rects, and onMeasure
 * and onLayout apply those sizes and Rects to the views.
 */
package com.bravovio.account.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.bravovio.account.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class NewAccountSingleHeaderLayout extends BaseAccountLayout {

    public CircleImageView avatarView;
    public TextView titleView;
    public TextView subtitleView;
    public TextView detailView;

    private int avatarWidth;
    private int avatarHeight;
    private int titleWidth;
    private int titleHeight;
    private int subtitleWidth;
    private int subtitleHeight;
    private int detailWidth;
    private int detailHeight;

    private Rect avatarBounds;
    private Rect titleBounds;
    private Rect subtitleBounds;
    private Rect detailBounds;

    /**
     * Vertical gap unit, copied from itemSpacing each time measureChildren runs.
     */
    private int spacing;

    public NewAccountSingleHeaderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.layout_new_account_single_header, this);
        titleView = findViewById(R.id.text_header);
        avatarView = findViewById(R.id.image_avatar);
        subtitleView = findViewById(R.id.text_primary);
        detailView = findViewById(R.id.text_secondary);
    }

    @Override
    public void createRects() {
        titleBounds = new Rect();
        avatarBounds = new Rect();
        subtitleBounds = new Rect();
        detailBounds = new Rect();
    }

    @Override
    public void layoutChildren(boolean changed, int l, int t, int r, int b) {
        // Each child is centred by its own width. A 140-wide avatar in a 640-wide header starts at
        // (640 - 140) / 2 = 250.
        int left = (measuredWidth - titleWidth) / 2;
        titleBounds.left = left;
        titleBounds.right = left + titleWidth;
        // There are two gap units above the title, below it and below the avatar, and one between
        // subtitle and detail. With itemSpacing 10 and a 30-high title, the avatar top is 20 + 30
        // + 20 = 70.
        titleBounds.top = spacing * 2;
        titleBounds.bottom = titleBounds.top + titleHeight;

        left = (measuredWidth - avatarWidth) / 2;
        avatarBounds.left = left;
        avatarBounds.right = left + avatarWidth;
        avatarBounds.top = titleBounds.bottom + spacing * 2;
        avatarBounds.bottom = avatarBounds.top + avatarHeight;

        left = (measuredWidth - subtitleWidth) / 2;
        subtitleBounds.left = left;
        subtitleBounds.right = left + subtitleWidth;
        subtitleBounds.top = avatarBounds.bottom + spacing * 2;
        subtitleBounds.bottom = subtitleBounds.top + subtitleHeight;

        left = (measuredWidth - detailWidth) / 2;
        detailBounds.left = left;
        detailBounds.right = left + detailWidth;
        detailBounds.top = subtitleBounds.bottom + spacing;
        detailBounds.bottom = detailBounds.top + detailHeight;
    }

    @Override
    public void measureChildren() {
        spacing = itemSpacing;

        // Each text keeps the size measureUnbounded gives it, and layoutChildren centres that
        // width.
        measureUnbounded(titleView);
        titleWidth = titleView.getMeasuredWidth();
        titleHeight = titleView.getMeasuredHeight();

        // The avatar side is 140 of every 640 screen-width pixels.
        avatarWidth = avatarHeight = screenWidth * 140 / 640;

        measureUnbounded(subtitleView);
        subtitleWidth = subtitleView.getMeasuredWidth();
        subtitleHeight = subtitleView.getMeasuredHeight();

        measureUnbounded(detailView);
        detailWidth = detailView.getMeasuredWidth();
        detailHeight = detailView.getMeasuredHeight();

        measuredWidth = screenWidth;
        // The height is 374 of every 1134 screen pixels, whatever the children need.
        measuredHeight = screenHeight * 374 / 1134;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        layoutView(titleView, titleBounds);
        layoutView(avatarView, avatarBounds);
        layoutView(subtitleView, subtitleBounds);
        layoutView(detailView, detailBounds);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        measureExactly(titleView, titleWidth, titleHeight);
        measureExactly(avatarView, avatarWidth, avatarHeight);
        measureExactly(subtitleView, subtitleWidth, subtitleHeight);
        measureExactly(detailView, detailWidth, detailHeight);

        setMeasuredDimension(measuredWidth, measuredHeight);
    }
}
