/*
 * Builds a full-screen account header from an inflated layout with a header, a list, a title, a
 * subtitle and a footer, stacked top to bottom with fixed gaps. The header sits at the left edge
 * and the other four are centered horizontally. The base class's onMeasure runs measureChildren
 * only when its cache is stale, and its onLayout may run layoutChildren. Each override here calls
 * super first, so the cached sizes and rects are current before every child is measured exactly
 * and placed.
 */
package com.bravovio.account.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bravovio.account.R;

public class AccountHeaderLayout extends BaseAccountLayout {
    public TextView footerView;
    public NewAccountSingleHeaderLayout headerLayout;
    public RecyclerView recyclerView;
    /**
     * The five Rect fields are allocated by createRects, which the base constructor calls before
     * this class's constructor body; they have no initializers, so those instances are kept.
     */
    private Rect headerRect;
    public TextView titleView;
    private Rect titleRect;
    public TextView subtitleView;
    private Rect subtitleRect;
    private Rect footerRect;
    private Rect listRect;
    /**
     * Cached child sizes written by measureChildren and reused by onMeasure and layoutChildren
     * until the base class marks its cache stale.
     */
    private int headerWidth;
    private int headerHeight;
    private int listWidth;
    private int listHeight;
    private int titleWidth;
    private int titleHeight;
    private int subtitleWidth;
    private int subtitleHeight;
    private int footerWidth;
    private int footerHeight;

    public AccountHeaderLayout(Context context) {
        this(context, null);
    }

    public AccountHeaderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflation happens after super returns, so the base constructor's hooks run before any
        // child view exists.
        LayoutInflater.from(context).inflate(R.layout.account_header_layout, this);
        headerLayout = findViewById(R.id.header_layout);
        recyclerView = findViewById(R.id.recycler_view);
        titleView = findViewById(R.id.title_view);
        subtitleView = findViewById(R.id.subtitle_view);
        footerView = findViewById(R.id.footer_view);
        setBackgroundColor(context.getResources().getColor(R.color.account_background));
    }

    @Override
    public void createRects() {
        headerRect = new Rect();
        listRect = new Rect();
        titleRect = new Rect();
        subtitleRect = new Rect();
        footerRect = new Rect();
    }

    @Override
    public void layoutChildren(boolean changed, int left, int top, int right, int bottom) {
        // The header is pinned to the top-left corner at its own size; every later rect is
        // centered with (measuredWidth - width) / 2 and placed below the previous one.
        headerRect.left = 0;
        headerRect.right = headerWidth;
        headerRect.top = 0;
        headerRect.bottom = headerHeight;
        listRect.left = (measuredWidth - listWidth) / 2;
        listRect.right = listRect.left + listWidth;
        // Vertical gaps are two itemSpacing above the list, one above the title, one above the
        // subtitle and two sectionSpacing above the footer.
        listRect.top = (headerRect.bottom + itemSpacing * 2);
        listRect.bottom = (listRect.top + listHeight);
        titleRect.left = ((measuredWidth - titleWidth) / 2);
        titleRect.right = (titleRect.left + titleWidth);
        titleRect.top = (listRect.bottom + itemSpacing);
        titleRect.bottom = (titleRect.top + titleHeight);
        subtitleRect.left = ((measuredWidth - subtitleWidth) / 2);
        subtitleRect.right = (subtitleRect.left + subtitleWidth);
        subtitleRect.top = (titleRect.bottom + itemSpacing);
        subtitleRect.bottom = (subtitleRect.top + subtitleHeight);
        footerRect.left = ((measuredWidth - footerWidth) / 2);
        footerRect.right = (footerRect.left + footerWidth);
        footerRect.top = (subtitleRect.bottom + sectionSpacing * 2);
        footerRect.bottom = (footerRect.top + footerHeight);
    }

    @Override
    public void measureChildren() {
        // The layout's own size is the screen size, replacing the spec sizes the base onMeasure
        // stored.
        measuredWidth = this.screenWidth;
        measuredHeight = this.screenHeight;
        measureUnbounded(headerLayout);
        headerWidth = headerLayout.getMeasuredWidth();
        headerHeight = headerLayout.getMeasuredHeight();
        // List size is proportional to the screen size
        listWidth = (this.screenWidth * 584 / 640);
        listHeight = (this.screenHeight * 140 / 1134);
        // The title wraps within listWidth but may be narrower, while the subtitle is forced to
        // exactly listWidth; both heights come from their content.
        this.titleView.measure(MeasureSpec.makeMeasureSpec(this.listWidth, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        titleWidth = this.titleView.getMeasuredWidth();
        titleHeight = this.titleView.getMeasuredHeight();
        this.subtitleView.measure(MeasureSpec.makeMeasureSpec(this.listWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        subtitleWidth = listWidth;
        subtitleHeight = subtitleView.getMeasuredHeight();
        measureUnbounded(footerView);
        footerWidth = footerView.getMeasuredWidth();
        footerHeight = footerView.getMeasuredHeight();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Must run first, because it may call layoutChildren, which refreshes the rects used
        // below.
        super.onLayout(changed, left, top, right, bottom);
        layoutView(headerLayout, headerRect);
        layoutView(recyclerView, listRect);
        layoutView(titleView, titleRect);
        layoutView(subtitleView, subtitleRect);
        layoutView(footerView, footerRect);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The base pass may refresh the cached sizes; each child is then measured exactly at those
        // sizes, so the views match the rects that layoutChildren builds.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        measureExactly(headerLayout, headerWidth, headerHeight);
        measureExactly(recyclerView, listWidth, listHeight);
        measureExactly(titleView, titleWidth, titleHeight);
        measureExactly(subtitleView, subtitleWidth, subtitleHeight);
        measureExactly(footerView, footerWidth, footerHeight);
        setMeasuredDimension(measuredWidth, measuredHeight);
    }
}
