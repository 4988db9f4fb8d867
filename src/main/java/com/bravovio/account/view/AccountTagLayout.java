/*
 * Lays out a row with a round avatar on the left, a title and a flow of tags to its right, and a
 * screen-wide separator along the bottom edge. measureChildren stores the child sizes and the row
 * height. layoutChildren converts them into Rects, and onMeasure and onLayout apply those to the
 * views. The row height is a fixed screen fraction, not the sum of its children.
 */
package com.bravovio.account.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.bravovio.account.R;
import com.zhy.view.flowlayout.TagFlowLayout;

import de.hdodenhof.circleimageview.CircleImageView;

public class AccountTagLayout extends BaseAccountLayout {

    public CircleImageView avatarView;
    public TextView titleView;
    public TagFlowLayout tagLayout;
    private View separatorView;

    private int avatarWidth;
    private int avatarHeight;
    private int titleWidth;
    private int titleHeight;
    private int separatorWidth;
    private int separatorHeight;
    private int tagWidth;
    private int tagHeight;

    Rect avatarBounds;
    Rect titleBounds;
    Rect extraBounds;
    private Rect separatorBounds;
    private Rect tagBounds;

    public AccountTagLayout(Context context) {
        this(context, null);
    }

    public AccountTagLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.layout_account_tag, this);
        avatarView = findViewById(R.id.image_avatar);
        titleView = findViewById(R.id.text_title);
        separatorView = findViewById(R.id.view_divider);
        tagLayout = findViewById(R.id.flow_tags);
    }

    @Override
    public void createRects() {
        avatarBounds = new Rect();
        titleBounds = new Rect();
        extraBounds = new Rect();
        separatorBounds = new Rect();
        tagBounds = new Rect();
    }

    @Override
    public void layoutChildren(boolean changed, int l, int t, int r, int b) {
        avatarBounds.left = sectionSpacing;
        avatarBounds.right = avatarBounds.left + avatarWidth;
        // The avatar is centred vertically. On a 641-wide, 2270-high screen it is 85 pixels in a
        // 260-pixel row, so top is (260 - 85) / 2 = 87.
        avatarBounds.top = (measuredHeight - avatarHeight) / 2;
        avatarBounds.bottom = avatarBounds.top + avatarHeight;

        titleBounds.left = avatarBounds.right + sectionSpacing;
        titleBounds.right = titleBounds.left + titleWidth;
        // The title starts subTitleTextSize below the avatar's top. The tags start avatarSize
        // below the title's bottom. Both share the title's left edge.
        titleBounds.top = avatarBounds.top + subTitleTextSize;
        titleBounds.bottom = titleBounds.top + titleHeight;

        tagBounds.left = titleBounds.left;
        tagBounds.right = tagBounds.left + tagWidth;
        tagBounds.top = titleBounds.bottom + avatarSize;
        tagBounds.bottom = tagBounds.top + tagHeight;

        // The separator sits on the bottom edge and runs from x 0 to separatorWidth, the screen
        // width.
        separatorBounds.bottom = measuredHeight;
        separatorBounds.top = measuredHeight - separatorHeight;
        separatorBounds.left = 0;
        separatorBounds.right = separatorWidth;
    }

    @Override
    public void measureChildren() {
        // A square avatar sized from the screen width: 85 of every 641 pixels.
        avatarHeight = avatarWidth = screenWidth * 85 / 641;

        // Measured with no limits on either axis, so the stored width is the title's full natural
        // width.
        titleView.measure(
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
        );
        titleWidth = titleView.getMeasuredWidth();
        titleHeight = titleView.getMeasuredHeight();

        // The second measure is the one whose size is kept. The tags may wrap within measuredWidth
        // less the avatar width and two itemSpacing, and take whatever height that wrapping needs.
        measureUnbounded(tagLayout);
        tagLayout.measure(
                MeasureSpec.makeMeasureSpec(measuredWidth - avatarWidth - itemSpacing * 2, MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
        );
        tagWidth = tagLayout.getMeasuredWidth();
        tagHeight = tagLayout.getMeasuredHeight();

        separatorWidth = screenWidth;
        separatorHeight = getResources().getDimensionPixelOffset(R.dimen.divider_height);
        // The row height is 130 of every 1135 screen pixels, whatever the tag height.
        measuredHeight = screenHeight * 130 / 1135;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        layoutView(avatarView, avatarBounds);
        layoutView(titleView, titleBounds);
        layoutView(separatorView, separatorBounds);
        layoutView(tagLayout, tagBounds);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        measureExactly(avatarView, avatarWidth, avatarHeight);
        measureExactly(titleView, titleWidth, titleHeight);
        measureExactly(separatorView, separatorWidth, separatorHeight);
        measureExactly(tagLayout, tagWidth, tagHeight);
        setMeasuredDimension(measuredWidth, measuredHeight);
    }
}
