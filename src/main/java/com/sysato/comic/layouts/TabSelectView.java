/*
 * A three-tab selector: left, middle and right text tabs inflated from one item layout, with ids
 * 0, 1 and 2, separated by two thin coloured divider views, plus optional small mark images at
 * each tab's top-right corner. The constructor builds the tabs and selects the left one;
 * initMarkViews must be called to add the marks. onMeasure recomputes the tab size and all
 * rectangles only when the offered width changes, and onLayout places each child at its rectangle.
 * Selection is changed through the select methods, and clicks on all three tabs go to a single
 * shared listener.
 */
package com.sysato.comic.layouts;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sysato.comic.R;

public class TabSelectView extends BaseCustomView {
    private TextView leftTextView;
    private TextView middleTextView;
    private TextView rightTextView;
    private View leftDivider;
    private View rightDivider;
    private ImageView comicMarkView;
    private ImageView bookMarkView;
    private ImageView videoMarkView;
    /**
     * One size shared by all three marks, taken from the comic mark's drawable.
     */
    private int markWidth;
    private int markHeight;

    private int horizontalPadding;
    private int topPadding;
    private int innerPadding;
    private int paddingLarge;
    private int tabWidth;
    private int tabHeight;
    private int dividerWidth;
    /**
     * Kept for the resource lookups in the select methods, which run after construction.
     */
    private Context context;

    /**
     * Tab and divider rectangles are created in initRects; the mark rectangles stay null until
     * initMarkViews.
     */
    private Rect leftTabRect;
    private Rect leftDividerRect;
    private Rect middleTabRect;
    private Rect middleDividerRect;
    private Rect rightTabRect;
    private Rect comicMarkRect;
    private Rect videoMarkRect;
    private Rect bookMarkRect;

    public TabSelectView(Context context) {
        this(context, null);
    }

    public TabSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated with a null root, so layout_ attributes on the item's root are not applied;
        // sizing comes from measureView instead.
        leftTextView = (TextView) inflater.inflate(R.layout.tab_item_view, null);
        leftTextView.setBackgroundResource(R.drawable.tab_left_selector);

        // Ids 0, 1 and 2 let the shared click listener tell the tabs apart with getId().
        leftTextView.setId(0);
        addView(leftTextView);
        leftDivider = new View(context);
        leftDivider.setBackgroundColor(context.getResources().getColor(R.color.green_text_color));
        addView(leftDivider);
        middleTextView = (TextView) inflater.inflate(R.layout.tab_item_view, null);
        middleTextView.setBackgroundResource(R.drawable.tab_middle_selector);
        middleTextView.setId(1);
        addView(middleTextView);
        rightDivider = new View(context);
        rightDivider.setBackgroundColor(context.getResources().getColor(R.color.green_text_color));
        addView(rightDivider);
        rightTextView = (TextView) inflater.inflate(R.layout.tab_item_view, null);
        rightTextView.setBackgroundResource(R.drawable.tab_right_selector);
        rightTextView.setId(2);
        addView(rightTextView);
        selectLeftTab();
    }

    private void measureLeftTab() {
        measureDefault(leftTextView);
        // Tab width is a fifth of the width left after two horizontal paddings and two dividers
        // (<< 1 doubles); e.g. (1000 - 40 - 4) / 5 = 191. With three tabs, the tabs take about
        // three fifths of the width.
        tabWidth = (viewWidth - (horizontalPadding << 1) - (dividerWidth << 1)) / 5;
        tabHeight = leftTextView.getMeasuredHeight();
    }

    private void loadMarkSizes() {
        if (comicMarkView != null) {
            Drawable drawable = comicMarkView.getDrawable();
            if (drawable != null) {
                // Scales the drawable to 60% and truncates, e.g. a 30×30 drawable gives an 18×18
                // mark; without a mark view or drawable the previous sizes remain.
                markWidth = (int) (drawable.getIntrinsicWidth() * 0.6);
                markHeight = (int) (drawable.getIntrinsicHeight() * 0.6);
            }
        }
    }

    private void layoutComicMarkRect() {
        if (comicMarkRect != null) {
            // Places the mark in the top-right corner of the left tab; the other marks do the same
            // for their tabs.
            comicMarkRect.right = leftTabRect.right;
            comicMarkRect.left = comicMarkRect.right - markWidth;
            comicMarkRect.top = leftTabRect.top;
            comicMarkRect.bottom = comicMarkRect.top + markHeight;
        }
    }

    private void layoutVideoMarkRect() {
        if (videoMarkRect != null) {
            videoMarkRect.right = middleTabRect.right;
            videoMarkRect.left = videoMarkRect.right - markWidth;
            // Every tab shares leftTabRect's top, so all marks sit on one row.
            videoMarkRect.top = leftTabRect.top;
            videoMarkRect.bottom = videoMarkRect.top + markHeight;
        }
    }

    private void layoutBookMarkRect() {
        if (bookMarkRect != null) {
            bookMarkRect.right = rightTabRect.right;
            bookMarkRect.left = bookMarkRect.right - markWidth;
            bookMarkRect.top = leftTabRect.top;
            bookMarkRect.bottom = bookMarkRect.top + markHeight;
        }
    }
    private void layoutLeftTabRect() {
        // Here viewWidth holds the content width, so the tab group is offset from the display
        // width; e.g. (1080 - 617 + 20) >> 1 = 241 for a 1080 px display, 617 px of content and 20
        // px padding.
        leftTabRect.left = ((getResources().getDisplayMetrics().widthPixels - viewWidth) + horizontalPadding) >> 1;
        leftTabRect.right = leftTabRect.left + tabWidth;
        leftTabRect.top = topPadding;
        leftTabRect.bottom = leftTabRect.top + tabHeight;
    }

    private void layoutLeftDividerRect() {
        leftDividerRect.left = leftTabRect.right;
        leftDividerRect.right = leftDividerRect.left + dividerWidth;
        leftDividerRect.top = leftTabRect.top;
        leftDividerRect.bottom = leftTabRect.bottom;
    }

    private void layoutMiddleTabRect() {
        middleTabRect.left = leftDividerRect.right;
        middleTabRect.right = middleTabRect.left + tabWidth;
        middleTabRect.top = leftTabRect.top;
        middleTabRect.bottom = leftTabRect.bottom;
    }

    private void layoutMiddleDividerRect() {
        middleDividerRect.left = middleTabRect.right;
        middleDividerRect.right = middleDividerRect.left + dividerWidth;
        middleDividerRect.top = leftTabRect.top;
        middleDividerRect.bottom = leftTabRect.bottom;
    }

    private void layoutRightTabRect() {
        rightTabRect.left = middleDividerRect.right;
        // The right tab's rectangle extends horizontalPadding past its tab width.
        rightTabRect.right = rightTabRect.left + tabWidth + horizontalPadding;
        rightTabRect.top = leftTabRect.top;
        rightTabRect.bottom = leftTabRect.bottom;
    }

    /**
     * The selected state drives each tab's selector background; the chosen tab gets white text and
     * the other two green.
     */
    public void selectLeftTab() {
        leftTextView.setSelected(true);
        middleTextView.setSelected(false);
        rightTextView.setSelected(false);
        leftTextView.setTextColor(context.getResources().getColor(R.color.read_white_color));
        middleTextView.setTextColor(context.getResources().getColor(R.color.green_text_color));
        rightTextView.setTextColor(context.getResources().getColor(R.color.green_text_color));

    }

    @Override
    public void initDimens(Context context) {
        // Dimension resources converted to whole pixels by truncation.
        topPadding = (int) context.getResources().getDimension(R.dimen.padding_very_small);
        horizontalPadding = (int) context.getResources().getDimension(R.dimen.padding_middle);
        dividerWidth = (int) context.getResources().getDimension(R.dimen.tab_padding_very_little);
        innerPadding = (int) context.getResources().getDimension(R.dimen.padding_middle);
        paddingLarge = (int) context.getResources().getDimension(R.dimen.padding_large);
    }

    /**
     * The setters below dereference the mark views, so initMarkViews must have run first.
     */
    public void setMarkVisibility(boolean visibleComicMark, boolean visibleVideoMark, boolean visiblebookMark) {
        setUpdateComicMarkView(visibleComicMark);
        setUpdateVideoMarkView(visibleVideoMark);
        setUpdateBookMarkView(visiblebookMark);
    }

    public void selectMiddleTab() {
        rightTextView.setSelected(false);
        middleTextView.setSelected(true);
        leftTextView.setSelected(false);
        rightTextView.setTextColor(context.getResources().getColor(R.color.green_text_color));
        middleTextView.setTextColor(context.getResources().getColor(R.color.read_white_color));
        leftTextView.setTextColor(context.getResources().getColor(R.color.green_text_color));

    }

    @Override
    public void initViews(Context context) {
    }

    public void selectRightTab() {
        rightTextView.setSelected(true);
        middleTextView.setSelected(false);
        leftTextView.setSelected(false);
        rightTextView.setTextColor(context.getResources().getColor(R.color.read_white_color));
        middleTextView.setTextColor(context.getResources().getColor(R.color.green_text_color));
        leftTextView.setTextColor(context.getResources().getColor(R.color.green_text_color));
    }

    @Override
    public void initSize(Context context) {
    }

    @Override
    public void initRects(Context context) {
        // Only the tab and divider rectangles are allocated here; the mark rectangles come from
        // initMarkViews.
        leftTabRect = new Rect();
        leftDividerRect = new Rect();
        middleTabRect = new Rect();
        middleDividerRect = new Rect();
        rightTabRect = new Rect();
    }

    /**
     * Call after construction to add the marks; they are added after the tabs, so they draw on top
     * of them. If this runs after the width has been measured, the mark rectangles stay empty
     * until the offered width changes.
     */
    public void initMarkViews(Context context) {
        comicMarkView = new ImageView(context);
        setImage(R.drawable.person_item_prompt, comicMarkView);
        addView(comicMarkView);
        videoMarkView = new ImageView(context);
        setImage(R.drawable.person_item_prompt, videoMarkView);
        addView(videoMarkView);
        bookMarkView = new ImageView(context);
        setImage(R.drawable.person_item_prompt, bookMarkView);
        addView(bookMarkView);
        comicMarkRect = new Rect();
        videoMarkRect = new Rect();
        bookMarkRect = new Rect();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Each existing mark releases its image through the base class when the view leaves the
        // window.
        super.onDetachedFromWindow();
        if (comicMarkView != null) {
            releaseImage(comicMarkView);
        }
        if (videoMarkView != null) {
            releaseImage(videoMarkView);
        }
        if (bookMarkView != null) {
            releaseImage(bookMarkView);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        layoutView(leftTextView, leftTabRect);
        layoutView(leftDivider, leftDividerRect);
        layoutView(middleTextView, middleTabRect);
        // The right divider uses middleDividerRect, the gap between the middle and right tabs.
        layoutView(rightDivider, middleDividerRect);
        layoutView(rightTextView, rightTabRect);
        if (comicMarkView != null) {
            layoutView(comicMarkView, comicMarkRect);
        }
        if (videoMarkView != null) {
            layoutView(videoMarkView, videoMarkRect);
        }
        if (bookMarkView != null) {
            layoutView(bookMarkView, bookMarkRect);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only the size part of the width spec is used; its mode is ignored.
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        // Recomputes only when the offered width differs from the last one, so repeated passes at
        // the same width reuse the cached rectangles.
        if (widthSize != viewWidth) {
            viewWidth = widthSize;
            measureLeftTab();
            // viewWidth briefly holds the content width, three tabs plus paddings and dividers
            // (e.g. 573 + 40 + 4 = 617), because layoutLeftTabRect centres the group from it.
            viewWidth = (tabWidth * 3) + (horizontalPadding << 1) + (dividerWidth << 1);
            // Height is the tab height plus topPadding above and below.
            viewHeight = tabHeight + (topPadding << 1);
            layoutLeftTabRect();
            layoutLeftDividerRect();
            layoutMiddleTabRect();
            layoutMiddleDividerRect();
            layoutRightTabRect();
            // Restores the offered width so the view reports it; the mark rectangles depend only
            // on the tab rectangles.
            viewWidth = widthSize;
            loadMarkSizes();
            layoutComicMarkRect();
            layoutVideoMarkRect();
            layoutBookMarkRect();

        }
        // Children are measured at the cached sizes on every pass, even when the rectangles were
        // not recomputed.
        measureView(leftTextView, tabWidth, tabHeight);
        measureView(leftDivider, dividerWidth, tabHeight);
        measureView(middleTextView, tabWidth, tabHeight);
        measureView(rightDivider, dividerWidth, tabHeight);
        measureView(rightTextView, tabWidth, tabHeight);
        if (comicMarkView != null) {
            measureView(comicMarkView, markWidth, markHeight);
        }
        if (videoMarkView != null) {
            measureView(videoMarkView, markWidth, markHeight);
        }
        if (bookMarkView != null) {
            measureView(bookMarkView, markWidth, markHeight);
        }
        // Reports the offered width, not the narrower content width.
        setMeasuredDimension(viewWidth, viewHeight);
    }

    public void setLeftText(int strId) {
        leftTextView.setText(strId);
    }

    public void setMiddleText(int strId) {
        middleTextView.setText(strId);
    }

    public void setRightText(int strId) {
        rightTextView.setText(strId);
    }

    /**
     * One listener serves all three tabs, distinguishing them by the ids 0, 1 and 2.
     */
    public void setSwitchTypeClickListener(View.OnClickListener onClickListener) {
        leftTextView.setOnClickListener(onClickListener);
        middleTextView.setOnClickListener(onClickListener);
        rightTextView.setOnClickListener(onClickListener);
    }

    public void setUpdateBookMarkView(boolean display) {
        // GONE hides the mark without null checks, so initMarkViews must have run; measure and
        // layout still process it.
        if (display) {
            bookMarkView.setVisibility(VISIBLE);
        } else {
            bookMarkView.setVisibility(GONE);
        }
    }

    public void setUpdateComicMarkView(boolean display) {
        if (display) {
            comicMarkView.setVisibility(VISIBLE);
        } else {
            comicMarkView.setVisibility(GONE);
        }
    }

    public void setUpdateVideoMarkView(boolean display) {
        if (display) {
            videoMarkView.setVisibility(VISIBLE);
        } else {
            videoMarkView.setVisibility(GONE);
        }
    }
}
