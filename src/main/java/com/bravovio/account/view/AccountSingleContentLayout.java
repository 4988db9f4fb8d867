/*
 * Lays out a title, a subtitle, a station list and a footer as one column of centred children, in
 * a block sized as a fixed fraction of the screen. measureChildren works out each child's size
 * into fields. layoutChildren turns those sizes into Rects stacked from the top. onMeasure and
 * onLayout then apply the stored sizes and Rects to the child views. The Rects come from
 * createRects and must exist before layoutChildren fills them.
 */
package com.bravovio.account.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bravovio.account.R;

public class AccountSingleContentLayout extends BaseAccountLayout {

    public TextView titleView;
    public TextView subtitleView;
    public RecyclerView recyclerView;
    public TextView footerView;

    private int titleWidth;
    private int titleHeight;
    private int subtitleWidth;
    private int subtitleHeight;
    private int listWidth;
    private int listHeight;
    private int footerWidth;
    private int footerHeight;

    private Rect titleBounds;
    private Rect subtitleBounds;
    private Rect listBounds;
    private Rect footerBounds;

    /**
     * Usable column width: measuredWidth less six sectionSpacing. The title, subtitle and list
     * take exactly this width; the footer takes at most this.
     */
    private int contentWidth;

    public AccountSingleContentLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.layout_account_single_content, this);
        titleView = findViewById(R.id.text_secondary);
        subtitleView = findViewById(R.id.text_primary);
        recyclerView = findViewById(R.id.list_stations);
        footerView = findViewById(R.id.text_footer);
    }

    @Override
    public void createRects() {
        titleBounds = new Rect();
        subtitleBounds = new Rect();
        listBounds = new Rect();
        footerBounds = new Rect();
    }

    @Override
    public void layoutChildren(boolean changed, int l, int t, int r, int b) {
        // Each child is centred by its own width. With measuredWidth 510 and a 450-wide title,
        // left is (510 - 450) / 2 = 30.
        int left = (measuredWidth - titleWidth) / 2;
        titleBounds.left = left;
        titleBounds.right = left + titleWidth;
        // The column starts three button heights from the top. After that come itemSpacing under
        // the title, sectionSpacing above the list and itemSpacing above the footer.
        titleBounds.top = buttonHeight * 3;
        titleBounds.bottom = titleBounds.top + titleHeight;

        subtitleBounds.top = titleBounds.bottom + itemSpacing;
        subtitleBounds.bottom = subtitleBounds.top + subtitleHeight;
        left = (measuredWidth - subtitleWidth) / 2;
        subtitleBounds.left = left;
        subtitleBounds.right = left + subtitleWidth;

        listBounds.top = subtitleBounds.bottom + sectionSpacing;
        listBounds.bottom = listBounds.top + listHeight;
        left = (measuredWidth - listWidth) / 2;
        listBounds.left = left;
        listBounds.right = left + listWidth;

        footerBounds.top = listBounds.bottom + itemSpacing;
        footerBounds.bottom = footerBounds.top + footerHeight;
        left = (measuredWidth - footerWidth) / 2;
        footerBounds.left = left;
        footerBounds.right = left + footerWidth;
    }

    @Override
    public void measureChildren() {
        // Example: on a 640 by 1002 screen the block is 510 by 550. With sectionSpacing 10,
        // contentWidth is 510 - 60 = 450.
        measuredWidth = screenWidth * 510 / 640;
        measuredHeight = screenHeight * 550 / 1002;
        contentWidth = measuredWidth - sectionSpacing * 6;

        // The footer may be narrower than contentWidth, so its width is stored and it is centred
        // on its own.
        footerView.measure(
                MeasureSpec.makeMeasureSpec(contentWidth, MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
        );
        footerWidth = footerView.getMeasuredWidth();
        footerHeight = footerView.getMeasuredHeight();

        listWidth = contentWidth;
        // The list height is a screen fraction, 140 of every 1002 pixels, not the height of its
        // rows.
        listHeight = screenHeight * 140 / 1002;

        // Only the height comes from this measure at contentWidth; the width is fixed to
        // contentWidth afterwards.
        titleView.measure(
                MeasureSpec.makeMeasureSpec(contentWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
        );
        titleWidth = contentWidth;
        titleHeight = titleView.getMeasuredHeight();

        subtitleView.measure(
                MeasureSpec.makeMeasureSpec(contentWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
        );
        subtitleWidth = contentWidth;
        subtitleHeight = subtitleView.getMeasuredHeight();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        layoutView(titleView, titleBounds);
        layoutView(subtitleView, subtitleBounds);
        layoutView(recyclerView, listBounds);
        layoutView(footerView, footerBounds);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Re-measures each child at its stored size, then reports measuredWidth by measuredHeight
        // as this view's own size.
        measureExactly(titleView, titleWidth, titleHeight);
        measureExactly(subtitleView, subtitleWidth, subtitleHeight);
        measureExactly(recyclerView, listWidth, listHeight);
        measureExactly(footerView, footerWidth, footerHeight);

        setMeasuredDimension(measuredWidth, measuredHeight);
    }

}
