/*
 * Lays out a full-screen-wide search bar with a text edit on the left and a text button on the
 * right. initSpacing reads padding dimensions, initSizes captures display metrics, and initRects
 * allocates the two child rectangles; onMeasure turns these into cached child sizes and
 * rectangles. onLayout then places each child at its stored rectangle. The bar height comes from a
 * drawable's intrinsic height plus title padding and a shadow strip. Callers reach the children
 * through getters, attach a click listener to the button and switch its label between search and
 * cancel.
 */
package com.sysato.comic.layouts.search;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.widget.TextView;

import com.sysato.comic.R;
import view.BaseCompoundView;

/**
 * Search bar View
 */
public class SearchBarView extends BaseCompoundView {
    private SearchEditText searchEdit;
    private TextView searchBtn;

    private int paddingRight; //widget padding
    private int paddingLeft; //widget padding
    private int paddingTop; //widget padding
    private int paddingBottom; //widget padding
    private int titlePadding;

    private int editWidth;
    private int editHeight;

    private int btnPaddingLeft; //the left padding of button
    private int btnWidth;
    private int btnHeight;

    /**
     * Pixels reserved for the background's shadow: added to the bar height in computeHeight and
     * subtracted again from the edit height.
     */
    private static final int SHADOW_HEIGHT = 3;

    /**
     * Filled by initSizes; onMeasure reads widthPixels from it, so initSizes must have run before
     * the first measure pass.
     */
    private DisplayMetrics displayMetrics;
    private Rect btnRect;
    private Rect editRect;

    public SearchBarView(Context context) {
        this(context, null);
    }

    public SearchBarView(final Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Sizes and child rectangles are computed only once, while measuredWidth or measuredHeight is still 0,
     * and later passes reuse them. The width comes from the display, not from widthMeasureSpec, so
     * the bar is always the full screen width.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        if (measuredWidth == 0 || measuredHeight == 0) {
            measuredWidth = displayMetrics.widthPixels;

            // Order matters: the edit height needs measuredHeight, the button takes the width the edit
            // leaves, and the edit's right edge is the button's left edge. E.g. width 1080,
            // paddingLeft 30: edit 840, button 210, button spans 870..1080, edit spans 30..870.
            computeHeight();
            computeEditSize();
            computeBtnSize();

            layoutBtnRect();
            layoutEditRect();
        }

        // Children are measured exactly on every pass, even when the cached sizes are reused,
        // because a child must be measured before it can be laid out.
        measureExactly(searchEdit, editWidth, editHeight);
        measureExactly(searchBtn, btnWidth, btnHeight);

        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The l, t, r, b arguments are ignored; the rectangles are already relative to this view's
        // own top-left corner.
        layoutChild(searchEdit, editRect);
        layoutChild(searchBtn, btnRect);
    }

    @Override
    public void initSpacing(final Context context) {
        final Resources resources = context.getResources();
        paddingLeft = (int) resources.getDimension(R.dimen.search_bar_padding_left);
        paddingRight = (int) resources.getDimension(R.dimen.search_bar_padding_right);
        paddingBottom = (int) resources.getDimension(R.dimen.search_bar_padding_bottom);
        btnPaddingLeft = (int) resources.getDimension(R.dimen.search_btn_padding_left);
        titlePadding = (int) resources.getDimension(R.dimen.category_type_title_padding);
        paddingTop = (int) resources.getDimension(R.dimen.search_bar_padding_top);
    }

    @Override
    public void initRects(final Context context) {
        btnRect = new Rect();
        editRect = new Rect();
    }

    @Override
    public void initViews(final Context context) {
        LayoutInflater.from(context).inflate(R.layout.activity_search_bar_view, this);

        searchEdit = (SearchEditText) findViewById(R.id.search_bar_text_view);

        searchBtn = (TextView) findViewById(R.id.search_btn_view);

        this.setBackgroundResource(R.drawable.search_bar_bg);
    }

    @Override
    public void initSizes(final Context context) {
        final WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        displayMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(displayMetrics);
    }

    private void computeEditSize() {
        // The edit takes four fifths of the width left after the left padding, truncated by
        // integer division; e.g. (1080 - 30) * 4 / 5 = 840.
        editWidth = (measuredWidth - paddingLeft) * 4 / 5;
        // paddingTop is doubled so the same gap sits above and below the edit, and the shadow
        // strip is kept clear. E.g. height 87, paddingTop 10: 87 - 3 - 20 = 64.
        editHeight = measuredHeight - SHADOW_HEIGHT -
                (paddingTop << 1);
    }

    private void computeBtnSize() {
        // The button takes whatever width remains, so paddingLeft + editWidth + btnWidth always
        // equals measuredWidth and the button reaches the right edge with no right gap.
        btnWidth = measuredWidth - editWidth - paddingLeft;
        btnHeight = editHeight;
    }

    private void layoutEditRect() {
        editRect.left = paddingLeft;
        editRect.right = btnRect.left;
        editRect.top = paddingTop;
        editRect.bottom = editRect.top + editHeight;
    }

    private void layoutBtnRect() {
        btnRect.right = measuredWidth;
        btnRect.left = btnRect.right - btnWidth;
        btnRect.top = paddingTop;
        btnRect.bottom = btnRect.top + btnHeight;
    }

    private void computeHeight() {
        final Resources resources = getResources();
        final Drawable bg = resources.getDrawable(R.drawable.category_type_select_bg);
        // The left shift doubles titlePadding for top and bottom; e.g. a 60 px drawable and 12 px
        // padding give 60 + 24 + 3 = 87.
        measuredHeight = bg.getIntrinsicHeight() + (titlePadding << 1) + SHADOW_HEIGHT;
    }

    public final int getSearchBarHeight() {
        // Returns 0 until the first measure pass has run.
        return measuredHeight;
    }

    public final TextView getSearchBtn() {
        return searchBtn;
    }

    public final SearchEditText getSearchEdit() {
        return searchEdit;
    }

    public final void setSearchBtnClick(final OnClickListener clickListener) {
        searchBtn.setOnClickListener(clickListener);
    }

    public final void setSearchBtnText(final String string) {
        // Only emptiness is checked: a null or empty string shows the search label, and any other
        // text shows the cancel label. The string itself is never displayed.
        if (TextUtils.isEmpty(string))
            searchBtn.setText(R.string.search_btn_text);
        else
            searchBtn.setText(R.string.search_cancel_btn_text);
    }
}
