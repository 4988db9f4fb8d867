/*
 * Lays out one page of tag labels as a grid of columnCount by rowCount equal cells spanning the
 * full screen width, with an indicator image under the selected tag. populateTags creates one
 * TextView and one empty Rect per tag, capped at the grid size. onMeasure then fills those rects
 * row by row, and onLayout places each child in its rect. A click goes through setTagSelected,
 * which moves the selected state and the indicator and reports a page-independent index to the
 * listener. updateIndicatorPosition can also be driven with a fractional offset to slide the
 * indicator between cells.
 */
package com.sysato.comic.layouts.category;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.sysato.comic.base.ui.R;

import java.util.ArrayList;

import view.BaseCompoundView;

public class CategoryTagPageView extends BaseCompoundView implements View.OnClickListener {
    /**
     * Grid size: columnCount * rowCount caps how many tags one page holds, 14 for the default 7 by
     * 2, and is also the page stride used to build global indices.
     */
    private int columnCount = 7;
    private int rowCount = 2;
    /**
     * tagViews and tagRects are parallel lists rebuilt together by populateTags; areTagsReady
     * requires equal sizes before measuring or laying out.
     */
    private ArrayList tagViews;
    private ArrayList tagRects;
    private int indicatorWidth;
    private int indicatorHeight;
    private int pagePosition;
    private int firstRowTopOffset;
    private int indicatorBottomMargin;
    private int screenWidth;
    private int tagWidth;
    private int tagHeight;
    private TagSelectedListener tagSelectedListener;
    /**
     * Stays 0 until a measure pass runs with tags ready, yet onMeasure reports it in every case.
     */
    private int measuredHeight3;
    /**
     * -1 means no tag is selected and goes with a hidden indicator.
     */
    private int selectedIndex = -1;
    private Rect indicatorRect;
    private ImageView indicatorView;

    public CategoryTagPageView(Context context, @Nullable AttributeSet set) {
        super(context, set);
    }

    /**
     * Returns 0 before populateTags has run, which makes every range check below reject all
     * positions.
     */
    private int getRealTagCount() {
        if (tagViews == null) {
            return 0;
        }
        return Math.min(columnCount * rowCount, tagViews.size());
    }

    private boolean areTagsReady() {
        return tagViews != null && tagRects != null && tagViews.size() == tagRects.size();
    }

    /**
     * The position stored as the view tag is what onClick reads back, and populateTags sets
     * selectedIndex before this runs, so the matching view starts out selected.
     */
    private TextView createTagView(String text, int position) {
        TextView textView = new TextView(getContext());
        textView.setText(text);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        textView.setTextColor(getContext().getResources().getColor(R.color.m));
        textView.setTag(position);
        textView.setOnClickListener(this);
        if (position == selectedIndex) {
            textView.setSelected(true);
        } else {
            textView.setSelected(false);
        }
        addView(textView);
        return textView;
    }

    @Override
    public void initSpacing(Context context) {
        firstRowTopOffset = (int) context.getResources().getDimension(com.bravovio.comic.base.res.R.dimen.f);
        indicatorBottomMargin = (int) context.getResources().getDimension(R.dimen.L);
    }

    @Override
    public void initRects(Context context) {
        indicatorRect = new Rect();
    }

    @Override
    public void initSizes(Context context) {

        screenWidth = getContext().getResources().getDisplayMetrics().widthPixels;
        indicatorWidth = (int) context.getResources().getDimension(R.dimen.M);
        indicatorHeight = (int) context.getResources().getDimension(R.dimen.K);
        tagHeight = (int) getContext().getResources().getDimension(R.dimen.N);
    }

    @Override
    public void initViews(Context context) {
        indicatorView = new ImageView(context);
        indicatorView.setImageResource(R.drawable.l0);
        indicatorView.setScaleType(ImageView.ScaleType.FIT_XY);
        indicatorView.setVisibility(View.INVISIBLE);
    }

    public int getSelectedPosition() {
        // Converts the page-relative index to a global one: page 2 of a 7 by 2 grid with tag 3
        // selected gives 2 * 14 + 3 = 31.
        return pagePosition * columnCount * rowCount + selectedIndex;
    }

    public void setGridSize(int columnCount, int rowCount) {
        this.columnCount = columnCount;
        this.rowCount = rowCount;
    }

    public void updateIndicatorPosition(int position, float offset) {
        if (position < 0 || position >= getRealTagCount()) {
            return;
        }
        // Past half of the last column the indicator moves on to the next tag
        if (position == columnCount - 1) {
            if (offset > 0.5f) {
                position++;
                offset -= 1;
            }
        }
        Rect tagRect = (Rect) tagRects.get(position);
        // Rects stay all zero until onMeasure fills them, and even column 0 gets right equal to
        // tagWidth, so this only skips rects that have not been measured yet.
        if (tagRect.left == 0 && tagRect.right == 0) {
            return;
        }
        // Centres the indicator in its cell: a 154 px cell and a 40 px indicator give an inset of
        // 57 px.
        int indicatorLeft = tagRect.left + ((tagWidth - indicatorWidth) / 2);
        int indicatorTop = tagRect.bottom - indicatorHeight - indicatorBottomMargin;
        // The offset slides the indicator by a fraction of a cell, so 0.5 with 154 px cells moves
        // it 77 px to the right.
        indicatorView.setX(indicatorLeft + (int) (tagWidth * offset));
        indicatorView.setY(indicatorTop);
    }

    public void populateTags(String[] tags, int selectedIndex) {
        // A null array leaves the current views and selection untouched.
        if (tags == null) {
            return;
        }
        // removeAllViews also detaches indicatorView, which is added back last so it is the final
        // child and is drawn above the tags.
        removeAllViews();
        tagViews = new ArrayList();
        tagRects = new ArrayList();
        this.selectedIndex = selectedIndex;
        // Extra tags are dropped: 20 tags on a 7 by 2 grid keep only the first 14.
        int realCount = Math.min(columnCount * rowCount, tags.length);
        for (int i = 0; i < realCount; i++) {
            tagViews.add(createTagView(tags[i], i));
            tagRects.add(new Rect());
        }
        if (selectedIndex >= 0) {
            indicatorView.setVisibility(View.VISIBLE);
        } else {
            indicatorView.setVisibility(View.INVISIBLE);
        }
        addView(indicatorView);
    }

    @Override
    public void onClick(View view) {
        Object tag = view.getTag();
        if (tag != null) {
            setTagSelected((int) tag);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (areTagsReady()) {
            int realTagCount = Math.min(columnCount * rowCount, tagViews.size());
            for (int i = 0; i < realTagCount; i++) {
                layoutChild((View) tagViews.get(i), (Rect) tagRects.get(i));
            }
            layoutChild(indicatorView, indicatorRect);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (areTagsReady()) {
            // Integer division of the screen width: 1080 / 7 gives 154, leaving 2 px unused at the
            // right edge.
            tagWidth = screenWidth / columnCount;
            measuredHeight3 = tagHeight * rowCount + firstRowTopOffset;
            int realTagCount = getRealTagCount();
            for (int i = 0; i < realTagCount; i++) {
                measureChild((View) tagViews.get(i), tagWidth, tagHeight);
            }
            measureChild(indicatorView, indicatorWidth, indicatorHeight);
            // Row-major fill, so i = 9 with 7 columns gives row 1, column 2, left 308 for 154 px
            // cells; only row 0 is shifted down by firstRowTopOffset.
            for (int i = 0; i < realTagCount; i++) {
                int rowIndex = i / columnCount;
                int columnIndex = i % columnCount;
                Rect tagRect = (Rect) tagRects.get(i);
                tagRect.top = rowIndex * tagHeight + (rowIndex == 0 ? firstRowTopOffset : 0);
                tagRect.bottom = tagRect.top + tagHeight;
                tagRect.left = columnIndex * tagWidth;
                tagRect.right = tagRect.left + tagWidth;
            }
            if (selectedIndex >= 0 && selectedIndex < tagViews.size()) {
                Rect tagRect2 = (Rect) tagRects.get(selectedIndex);
                // Same placement as updateIndicatorPosition: centred in the selected cell, with
                // its bottom indicatorBottomMargin above the cell's bottom.
                indicatorRect.bottom = tagRect2.bottom - indicatorBottomMargin;
                indicatorRect.top = indicatorRect.bottom - indicatorHeight;
                indicatorRect.left = tagRect2.left + ((tagWidth - indicatorWidth) / 2);
                indicatorRect.right = indicatorRect.left + indicatorWidth;
            } else {
                // With no selection the rect is parked at the top-left corner while the view
                // itself stays INVISIBLE.
                indicatorRect.top = 0;
                indicatorRect.bottom = indicatorHeight;
                indicatorRect.left = 0;
                indicatorRect.right = indicatorWidth;
            }
        }
        // The width is always the screen width, whatever the parent's measure spec asks for.
        setMeasuredDimension(screenWidth, measuredHeight3);
    }

    public void setPagePosition(int pagePosition) {
        this.pagePosition = pagePosition;
    }

    public void setTagSelected(int viewIndex) {
        // Reselecting the current tag returns early, so the listener is not told twice.
        if (viewIndex == selectedIndex) {
            return;
        }
        if (selectedIndex >= 0 && selectedIndex < getRealTagCount()) {
            ((TextView) tagViews.get(selectedIndex)).setSelected(false);
        }
        // Out-of-range indices clamp to the last tag: with 5 tags, 9 becomes 4. With no tags the
        // count is 0, so the index becomes -1 and the indicator is hidden.
        if (viewIndex >= getRealTagCount()) {
            viewIndex = getRealTagCount() - 1;
        }
        selectedIndex = viewIndex;
        if (viewIndex >= 0) {
            ((TextView) tagViews.get(viewIndex)).setSelected(true);
            indicatorView.setVisibility(View.VISIBLE);
            updateIndicatorPosition(viewIndex, 0);
            // The listener only hears about non-negative selections; clearing the selection is
            // silent.
            if (tagSelectedListener != null) {
                tagSelectedListener.onTagSelected(pagePosition * columnCount * rowCount + selectedIndex);
            }
        } else {
            indicatorView.setVisibility(View.INVISIBLE);
        }
    }

    public void setTagSelectedListener(TagSelectedListener tagSelectedListener) {
        this.tagSelectedListener = tagSelectedListener;
    }

    public void setTags(String[] tags) {
        // Replacing the tags this way also clears any selection.
        populateTags(tags, -1);
    }


    public interface TagSelectedListener {
        void onTagSelected(int selectedPosition);
    }
}
