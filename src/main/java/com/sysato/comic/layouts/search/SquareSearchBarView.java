package com.sysato.comic.layouts.search;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sysato.comic.R;
import view.BaseCompoundView;
import com.sysato.comic.models.trend.TidingCount;

/**
 * Search bar View the search bar in Square widget
 */
public class SquareSearchBarView extends BaseCompoundView {
    private SearchEditText searchEditView;

    private ImageView trendIcon;
    private TextView countView;

    private int titlePadding;

    private int paddingLeft; //widget padding
    private int paddingTop; //widget padding
    private int editWidth;
    private int editHeight;
    private int iconHeight;
    private int iconWidth;
    private int badgeWidth;
    private int badgeHeight;

    private Rect iconRect;
    private Rect badgeRect;
    private Rect editRect;

    public SquareSearchBarView(Context context) {
        this(context, null);
    }

    public SquareSearchBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initSpacing(Context context) {
        final Resources resources = context.getResources();
        titlePadding = (int) resources.getDimension(R.dimen.category_type_title_padding);
        paddingLeft = (int) resources.getDimension(R.dimen.search_bar_padding_left);
        paddingTop = (int) resources.getDimension(R.dimen.search_bar_padding_top);
    }

    @Override
    public void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.activity_square_search_bar_view, this);
        searchEditView = (SearchEditText) this.findViewById(R.id.search_bar_text_view);
        trendIcon = (ImageView) this.findViewById(R.id.trends_image_view);
        countView = (TextView) this.findViewById(R.id.trend_count_view);
        this.setBackgroundColor(getResources().getColor(R.color.manka_green));
    }

    @Override
    public void initSizes(Context context) {
    }

    @Override
    public void initRects(Context context) {
        editRect = new Rect();
        iconRect = new Rect();
        badgeRect = new Rect();
    }

    /**
     * The bar size, edit box and icon are fixed on the first pass where measuredWidth or measuredHeight is
     * 0. The badge is remeasured on every pass because setHint can change its text.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (measuredWidth == 0 || measuredHeight == 0) {
            measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
            final Resources resources = getResources();
            final Drawable bg = resources.getDrawable(R.drawable.category_type_select_bg);
            // The 3 is the shadow strip; computeEditSize subtracts the same amount.
            measuredHeight = bg.getIntrinsicHeight() + (titlePadding << 1) + 3;

            // measureIcon must come first, because the edit width is what the icon leaves and both
            // rects use these sizes.
            measureIcon();
            computeEditSize();
            layoutEditRect();
            layoutIconRect();
        }

        measureWrapped(countView);
        badgeWidth = countView.getMeasuredWidth();
        badgeHeight = countView.getMeasuredHeight();
        // The badge overlaps the icon's top-right corner. It sticks out a quarter of its width
        // past the icon's right edge and half its height above the icon's top. E.g. badge 40x20,
        // icon right 700, top 30: badge spans 670..710 by 20..40.
        badgeRect.right = iconRect.right + badgeWidth / 4;
        badgeRect.left = badgeRect.right - badgeWidth;
        badgeRect.top = iconRect.top - (badgeHeight >> 1);
        badgeRect.bottom = badgeRect.top + badgeHeight;

        measureExactly(searchEditView, editWidth, editHeight);
        measureExactly(trendIcon, iconWidth, iconHeight);
        measureExactly(countView, badgeWidth, badgeHeight);
        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    private void computeEditSize() {
        // There are three left paddings: before the edit, between the edit and the icon, and after
        // the icon (iconRect.right is measuredWidth - paddingLeft).
        editWidth = measuredWidth - paddingLeft * 3 - iconWidth;
        editHeight = measuredHeight - 3 - (paddingTop << 1);
    }

    private void measureIcon() {
        measureWrapped(trendIcon);
        iconWidth = trendIcon.getMeasuredWidth();
        iconHeight = trendIcon.getMeasuredHeight();
    }

    private void layoutEditRect() {
        editRect.left = paddingLeft;
        editRect.right = editRect.left + editWidth;
        editRect.top = paddingTop;
        editRect.bottom = editRect.top + editHeight;
    }

    private void layoutIconRect() {
        iconRect.right = measuredWidth - paddingLeft;
        iconRect.left = iconRect.right - iconWidth;
        // Subtraction binds tighter than the shift, so this is (measuredHeight - iconHeight) / 2,
        // which centers the icon vertically.
        iconRect.top = measuredHeight - iconHeight >> 1;
        iconRect.bottom = iconRect.top + iconHeight;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        layoutChild(searchEditView, editRect);
        layoutChild(trendIcon, iconRect);
        layoutChild(countView, badgeRect);
    }

    /**
     * this func to set the edit text focus
     */
    public void setSearchEditFocus(boolean focus) {
        searchEditView.setFocusable(focus);
        searchEditView.setFocusableInTouchMode(false);
    }

    /**
     * this set click listener to the edit text
     */
    public void setSearchEditClickListener(OnClickListener clickListener) {
        searchEditView.setOnClickListener(clickListener);
    }

    /**
     * this get search edit text view
     */
    public SearchEditText getSearchEditView() {
        return searchEditView;
    }

    /**
     * get trend image view
     */
    public ImageView getTrendView() {
        return trendIcon;
    }

    /**
     * update count view
     */
    public void setHint(TidingCount countData) {
        // countData must not be null. A count of zero or less hides the badge instead of showing
        // "0".
        if (countData.data > 0) {
            countView.setVisibility(View.VISIBLE);
            countView.setText(String.valueOf(countData.data));
        } else {
            countView.setVisibility(View.GONE);
        }
    }

    /**
     * simply hidden search tidings hint
     */
    public void hideCount() {
        countView.setVisibility(View.GONE);
    }
}
