/*
 * Builds the main bottom bar from five dock items and a one-pixel line across the top. The items
 * are created and added in code and given ids, titles and icons; the bar takes its width, height
 * and item width from the home item's getters, so the items must be measured before those values
 * are read. Items tile left to right in equal slots in child order home, category, book case,
 * search, person, and one click listener can be shared by all five.
 */
package com.sysato.comic.layouts;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.sysato.comic.R;

import view.BaseCompoundView;

public class MainDockBar extends BaseCompoundView {
    private DockBarItemView homeDock;
    private DockBarItemView categoryDock;
    private DockBarItemView searchDock;
    private DockBarItemView bookCaseDock;
    private DockBarItemView personDock;
    private ImageView dividerLine;

    private int itemWidth;
    private int itemHeight;
    private Rect[] itemRects;
    private Rect lineRect;
    private int lineWidth;
    private int lineHeight;

    public MainDockBar(Context context) {
        this(context, null);
    }

    public MainDockBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The items are measured first because that pass fills the home item's cached sizes, which
        // the next three lines read.
        measureItems();
        // Unlike the items, the bar recomputes its sizes and Rects on every pass; a 1080 px
        // display gives a 1080 px bar with 216 px slots.
        measuredWidth = homeDock.getScreenWidth();
        measuredHeight = homeDock.getViewHeight();
        itemWidth = homeDock.getViewWidth();
        itemHeight = measuredHeight;
        layoutItemRects();
        measureLine();
        dividerLine.measure(MeasureSpec.makeMeasureSpec(lineWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(lineHeight, MeasureSpec.EXACTLY));
        layoutLine();
        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Rects are indexed by slot, so book case takes slot 2 and search slot 3, matching the
        // addView order in initViews.
        homeDock.layout(itemRects[0].left, itemRects[0].top, itemRects[0].right, itemRects[0].bottom);
        categoryDock.layout(itemRects[1].left, itemRects[1].top, itemRects[1].right, itemRects[1].bottom);
        bookCaseDock.layout(itemRects[2].left, itemRects[2].top, itemRects[2].right, itemRects[2].bottom);
        searchDock.layout(itemRects[3].left, itemRects[3].top, itemRects[3].right, itemRects[3].bottom);
        personDock.layout(itemRects[4].left, itemRects[4].top, itemRects[4].right, itemRects[4].bottom);
        // The line spans the bar's top pixel row, over the tops of the items.
        dividerLine.layout(lineRect.left, lineRect.top, lineRect.right, lineRect.bottom);
    }

    @Override
    public void initViews(Context context) {
        setBackgroundColor(Color.WHITE);
        homeDock = new DockBarItemView(context);
        categoryDock = new DockBarItemView(context);
        searchDock = new DockBarItemView(context);
        bookCaseDock = new DockBarItemView(context);
        personDock = new DockBarItemView(context);
        // The divider is added before the items, so it comes first in child order and the items
        // are drawn after it.
        addDividerLine(context);
        setItemIds();
        setItemTitles();
        setItemIcons();
        addView(homeDock);
        addView(categoryDock);
        addView(bookCaseDock);
        addView(searchDock);
        addView(personDock);
    }

    private void addDividerLine(Context context) {
        dividerLine = new ImageView(context);
        dividerLine.setBackgroundColor(getResources().getColor(R.color.dock_bar_line_color));
        addView(dividerLine);
    }

    private void setItemIds() {
        // Above API 17 ids are generated at run time; at 17 and below fixed resource ids are used,
        // so each item has its own id either way and a shared listener can tell them apart by
        // getId.
        if (Build.VERSION.SDK_INT > 17) {
            homeDock.setId(View.generateViewId());
            categoryDock.setId(View.generateViewId());
            searchDock.setId(View.generateViewId());
            bookCaseDock.setId(View.generateViewId());
            personDock.setId(View.generateViewId());
        } else {
            homeDock.setId(R.id.home_dock_bar_id);
            categoryDock.setId(R.id.category_dock_bar_id);
            searchDock.setId(R.id.search_dock_bar_id);
            bookCaseDock.setId(R.id.book_case_dock_bar_id);
            personDock.setId(R.id.person_dock_bar_id);
        }
    }

    private void setItemTitles() {
        homeDock.setText(R.string.home_text);
        categoryDock.setText(R.string.category_text);
        searchDock.setText(R.string.square_text);
        bookCaseDock.setText(R.string.book_case_text);
        personDock.setText(R.string.person_text);
    }

    @Override
    public void initSizes(Context context) {

    }

    @Override
    public void initSpacing(Context context) {

    }

    @Override
    public void initRects(Context context) {
        // Five slots, one per dock item, filled by layoutItemRects.
        itemRects = new Rect[5];
        for (int i = 0; i < 5; i++) {
            itemRects[i] = new Rect();
        }
        lineRect = new Rect();
    }

    private void measureItems() {
        homeDock.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        categoryDock.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        searchDock.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        bookCaseDock.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        personDock.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
    }

    private void layoutItemRects() {
        for (int i = 0; i < 5; i++) {
            // Slot i starts at i times the item width, e.g. slot 3 spans 648-864 with 216 px
            // items, and every slot takes the full bar height.
            itemRects[i].left = i * itemWidth;
            itemRects[i].right = itemRects[i].left + itemWidth;
            itemRects[i].top = 0;
            itemRects[i].bottom = itemHeight;
        }
    }

    private void measureLine() {
        // The line is as wide as the bar and one pixel high.
        lineWidth = measuredWidth;
        lineHeight = 1;
    }

    private void layoutLine() {
        lineRect.left = 0;
        lineRect.right = lineWidth;
        lineRect.top = 0;
        lineRect.bottom = lineHeight;
    }

    public final DockBarItemView getHomeDock() {
        return homeDock;
    }

    public final DockBarItemView getCategoryDock() {
        return categoryDock;
    }

    public final DockBarItemView getSearchDock() {
        return searchDock;
    }

    public final DockBarItemView getBookCaseDockView() {
        return bookCaseDock;
    }

    public final DockBarItemView getPersonDock() {
        return personDock;
    }

    /**
     * One listener receives clicks from all five items.
     */
    public final void setOnItemClick(View.OnClickListener oc) {
        homeDock.setOnClickListener(oc);
        categoryDock.setOnClickListener(oc);
        searchDock.setOnClickListener(oc);
        bookCaseDock.setOnClickListener(oc);
        personDock.setOnClickListener(oc);
    }

    private void setItemIcons() {
        homeDock.setIcon(R.drawable.dock_bar_home_selector);
        categoryDock.setIcon(R.drawable.dock_bar_category_selector);
        searchDock.setIcon(R.drawable.dock_bar_search_selector);
        bookCaseDock.setIcon(R.drawable.dock_bar_book_case_selector);
        personDock.setIcon(R.drawable.dock_bar_person_selector);
    }

    public View getSelectedView() {
        // Checks in a fixed order and returns the first selected item; when none is selected,
        // personDock is returned.
        if (homeDock.isSelected())
            return homeDock;
        else if (categoryDock.isSelected())
            return categoryDock;
        else if (searchDock.isSelected())
            return searchDock;
        else if (bookCaseDock.isSelected())
            return bookCaseDock;
        else
            return personDock;
    }
}
