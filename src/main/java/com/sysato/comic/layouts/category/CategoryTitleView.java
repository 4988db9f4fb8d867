/*
 * Draws one row of tab titles that starts at the left edge, with a search button pinned to the
 * right edge, a gender button just left of it, and a small indicator image placed under the
 * selected title. setTitles rebuilds the child TextViews together with their Rect and width
 * arrays, and onMeasure and onLayout do their placement only once those arrays exist and match in
 * length. onMeasure sizes each title to its text, chains their rects left to right, and stops
 * placing titles once one crosses the gender button's left edge. onLayout then places every child
 * and moves the indicator under selectedPosition, and a tap on a tab comes back through its
 * integer tag into setSelectedPosition.
 */
package com.sysato.comic.layouts.category;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sysato.comic.R;
import com.sysato.comic.layouts.BaseLayoutView;

/**
 * 分类标题
 *
 */
public class CategoryTitleView extends BaseLayoutView implements View.OnClickListener {
    /**
     * Index of the selected tab, or -1 when none is selected; selectPosition only clears the old
     * tab's selected state when this is not -1.
     */
    private int selectedPosition = -1;
    private ImageView indicatorView;
    private ImageView searchView;
    private ImageView genderView;

    /**
     * titleViews, titleRects and titleWidths are parallel arrays indexed by tab position, and
     * setTitles always replaces all three together.
     */
    private TextView[] titleViews;
    private Rect[] titleRects;
    private int[] titleWidths;

    /**
     * Rects for the three fixed children are allocated in initRects and refilled on every measure
     * pass once titles are set.
     */
    private Rect indicatorRect;
    private Rect searchRect;
    private Rect genderRect;

    private int indicatorWidth;
    private int indicatorHeight;

    private int searchWidth;
    private int searchHeight;
    private int genderWidth;
    private int genderHeight;
    private int titleHeight;

    private int titleLeftPadding;
    private int indicatorBottomMargin;
    private int titlePaddingLarge;
    private int titlePaddingXLarge;
    private int tabPadding;

    private OnTitleSelectedListener titleSelectedListener;

    public CategoryTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initViews(Context context) {
        indicatorView = new ImageView(context);
        indicatorView.setImageResource(R.drawable.shape_channel_tab_indicator);
        indicatorView.setScaleType(ImageView.ScaleType.FIT_XY);
        // Stays hidden until selectPosition first selects a tab, so no indicator shows before
        // there is a selection.
        indicatorView.setVisibility(View.INVISIBLE);

        int padding = (int) getResources().getDimension(R.dimen.icon_padding);

        searchView = new ImageView(context);
        searchView.setImageResource(R.drawable.ic_search_green);
        searchView.setPadding(padding, padding, padding, padding);

        genderView = new ImageView(context);
        genderView.setPadding(padding, padding, padding, padding);
        genderView.setImageResource(R.drawable.ic_gender_boy_24);

        // The same three views are added again at the end of setTitles, after removeAllViews there
        // has detached them.
        addView(indicatorView);
        addView(searchView);
        addView(genderView);
    }

    @Override
    public void initScreenWidth(Context context) {
        Resources resources = context.getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        screenWidth = dm.widthPixels;

        // Height of the whole strip; each title is given this full height.
        viewHeight = (int)getResources().getDimension(R.dimen.size_50);
        titleHeight = viewHeight;

        indicatorWidth = (int) getResources().getDimension(R.dimen.channel_tab_indicator_width);
        indicatorHeight = (int) getResources().getDimension(R.dimen.channel_tab_indicator_height);
    }

    @Override
    public void loadDimensions(Context context) {
        titleLeftPadding = (int)getResources().getDimension(R.dimen.padding_5_size);
        indicatorBottomMargin = (int) getResources().getDimension(R.dimen.padding_10_size);

        titlePaddingLarge = (int) getResources().getDimension(R.dimen.padding_15_size);
        titlePaddingXLarge = (int) getResources().getDimension(R.dimen.padding_18_size);
        tabPadding = (int) getResources().getDimension(R.dimen.padding_6_size);
    }

    @Override
    public void initRects(Context context) {
        indicatorRect = new Rect();
        searchRect = new Rect();
        genderRect = new Rect();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if(isReady()) {
            // Placement runs against the full screen width; the parent's measure specs are not
            // read.
            int rightBounds = screenWidth;

            // Only the indicator's size matters here, since updateIndicator moves it with setX and
            // setY after layout.
            indicatorRect.bottom = viewHeight;
            indicatorRect.top = indicatorRect.bottom - indicatorHeight;
            indicatorRect.left = 0;
            indicatorRect.right = indicatorRect.left + indicatorWidth;

            int dimen = (int) getResources().getDimension(R.dimen.dimen_48dp);
            searchWidth = dimen;
            searchHeight = dimen;

            genderWidth = dimen;
            genderHeight = dimen;

            if(titleViews != null) {
                for(int i = 0; i < titleViews.length; i++) {
                    // Width is left unconstrained so each title reports its natural text width,
                    // including tabPadding on both sides.
                    titleViews[i].measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), titleHeight);
                    titleWidths[i] = titleViews[i].getMeasuredWidth();
                }
            }

            // Search button sits flush with the right screen edge and is centered vertically; for
            // example a 150px strip and a 144px button give top = (150 - 144) / 2 = 3.
            searchRect.top = (viewHeight - searchHeight) / 2;
            searchRect.bottom = searchRect.top + searchHeight;
            searchRect.right = rightBounds;
            searchRect.left = searchRect.right - searchWidth;

            // Gender button sits directly left of the search button, so its left edge is the limit
            // for titles.
            genderRect.top = (viewHeight - genderHeight) / 2;
            genderRect.bottom = genderRect.top + genderHeight;
            genderRect.right = searchRect.left;
            genderRect.left = genderRect.right - genderWidth;

			// Titles are chained with no gap, starting at titleLeftPadding; for example padding 10
			// and widths 100 and 120 give rects 10..110 and 110..230.
			int value = titleLeftPadding;
			for(int i = 0; i < titleRects.length; i++) {
				Rect rect = titleRects[i];
				rect.top = 0;
				rect.left = value;
				rect.right = rect.left + titleWidths[i];
				rect.bottom = rect.top + titleHeight;

				value = rect.right;

				// 超出性别按钮的标题不再显示
				if(value > genderRect.left) {
					// The first title that crosses the limit is collapsed to an empty rect and the
					// loop stops, so later rects keep the values they already hold.
					rect.left = rect.right = 0;
					rect.top = rect.bottom = 0;
					break;
				}
			}

            measureView(indicatorView, indicatorWidth, indicatorHeight);
            measureView(searchView, searchWidth, searchHeight);
            measureView(genderView, genderWidth, genderHeight);

            for (int i = 0; i < titleViews.length; i++)
                measureView(titleViews[i], titleWidths[i], titleHeight);
        }
        // The reported size is always screen width by viewHeight, even before any titles are set.
        setMeasuredDimension(screenWidth, viewHeight);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if(isReady()) {
            for (int i = 0; i < titleViews.length; i++)
                layoutView(titleViews[i], titleRects[i]);
            layoutView(indicatorView, indicatorRect);
            layoutView(searchView, searchRect);
            layoutView(genderView, genderRect);
            // The indicator is placed again here because its position comes from titleRects, which
            // hold real values only after measuring.
            updateIndicator(selectedPosition, 0);
        }
    }

    @Override
    public void onClick(View v) {
        Object tag = v.getTag();

        if (tag != null) {
            // The tag is the position stored by createTab; views without a tag are ignored.
            setSelectedPosition((Integer) tag);
        }
    }

    /**
     * 初始化完成
     */
    private boolean isReady() {
        // Gates measuring and layout until a non-empty setTitles call has filled both arrays.
        return titleViews != null && titleRects != null && titleViews.length == titleRects.length;
    }

    /**
     * 创建tab
     *
     * @param position tab下标
     */
    private TextView createTab(String title, int position) {
        TextView tab = new TextView(getContext());
        tab.setText(title);
        tab.setMaxLines(1);
        tab.setEnabled(true);
        tab.setClickable(true);
        tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        tab.setTextColor(getResources().getColorStateList(R.color.channel_tab_text_color_selector));
        tab.setGravity(Gravity.CENTER);
        // Storing the position as the tag lets the single shared onClick tell which tab was
        // tapped.
        tab.setTag(Integer.valueOf(position));
        tab.setOnClickListener(this);
        tab.setPadding(tabPadding, 0, tabPadding, 0);

        return tab;
    }

    /**
     * 设置标题
     *
     * @param titles 标题列表
     */
    public void setTitle(String[] titles) {
        // Always selects the first tab.
        setTitles(titles, 0);
    }

    /**
     * 设置标题
     *
     * @param titles    标题列表
     * @param selectPosition 要选中的位置
     */
    public void setTitles(String[] titles, int selectPosition) {
        // Null or empty input leaves the current tabs as they are.
        if (titles == null || titles.length == 0)
            return;

        // Also detaches the indicator, search and gender views, which are re-added after the new
        // tabs.
        removeAllViews();

        int length = titles.length;

        titleViews = new TextView[length];
        titleWidths = new int[length];
        titleRects = new Rect[length];

        for(int i = 0; i < length; i++) {
            titleViews[i] = createTab(titles[i], i);
            titleRects[i] = new Rect();
            addView(titleViews[i]);
        }

        addView(indicatorView);
        addView(searchView);
        addView(genderView);

        // Reset before selecting so that an old index is never used against the new array and so
        // that any index counts as a change.
        selectedPosition = -1;
        selectPosition(selectPosition, true);
    }

    /**
     * 设置要选中的位置
     *
     * @param position 要选中的位置
     */
    public void setSelectedPosition(int position) {
        selectPosition(position, false);
    }

    /**
     * 选中position位置的tab
     *
     * @param position          要选择的tab位置
     */
    public void selectPosition(int position, boolean notify) {
        // Calls before titles exist and out-of-range positions are ignored.
        if (titleViews == null || position < 0 || position >= titleViews.length)
            return;

        // Selecting the current tab again does nothing, so the listener is not called twice for
        // it.
        if (position == selectedPosition)
            return;

        if (selectedPosition != -1) {
            titleViews[selectedPosition].setSelected(false);
        }

        selectedPosition = position;
        titleViews[selectedPosition].setSelected(true);

        indicatorView.setVisibility(View.VISIBLE);
        updateIndicator(selectedPosition, 0);

        // The listener runs only when notify is false, which holds for setSelectedPosition and tab
        // clicks; setTitles passes true.
        if(titleSelectedListener != null && !notify)
            titleSelectedListener.onTitleSelected(position);
    }

    /**
     * 移动指示器到position位置的tab
     *
     * @param position          tab位置
     * @param positionOffset    相对tab宽度的偏移比例
     */
    public void updateIndicator(int position, float positionOffset) {
        if(position < 0 || position >= titleViews.length)
            return;

        // Offsets outside 0..1 are dropped.
        if(positionOffset < 0.f || positionOffset > 1.f)
            return;

        // For the last tab only offset 0 is drawn, since there is no next tab to slide toward.
        if(position == titleViews.length - 1) {
            if(positionOffset != 0.f)
                return;
        }

        Rect rect = titleRects[position];
        // The indicator is centered under the tab and then shifted by the offset as a share of
        // that tab's width; for example left 110, width 120, indicator 40 and offset 0.5 give x =
        // 110 + 40 + 60 = 210.
        int left = rect.left + (titleWidths[position] - indicatorWidth) / 2;
        // Its top sits indicatorBottomMargin above the tab's bottom edge.
        int top = rect.bottom - indicatorBottomMargin;
        int value = (int)(titleWidths[position] * positionOffset);
        indicatorView.setX(left + value);
        indicatorView.setY(top);
    }

    /**
     * 设置用户性别
     *
     * @param gender 用户性别
     */
    public void setUserGender(int gender) {
        // Only 1 selects the boy icon and every other value shows the girl icon; the raw value is
        // also kept as the view's tag.
        if (gender == 1) {
            genderView.setImageResource(R.drawable.ic_gender_boy_24);
        } else {
            genderView.setImageResource(R.drawable.ic_gender_girl_24);
        }

        genderView.setTag(gender);
    }

    /**
     * 设置性别按钮的显隐状态
     */
    public void setGenderVisibility(int visibility) {
        genderView.setVisibility(visibility);
    }

    /**
     * 设置标题选择监听器
     */
    public void setTitleSelectedListener(OnTitleSelectedListener listener) {
        titleSelectedListener = listener;
    }

    /**
     * 设置查询点击监听器
     */
    public void setSearchClickListener(View.OnClickListener listener) {
        searchView.setOnClickListener(listener);
    }

    /**
     * 设置性别点击监听器
     */
    public void setGenderClickListener(View.OnClickListener listener) {
        genderView.setOnClickListener(listener);
    }

    /**
     * 返回选中标签的下标
     */
    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * Receives the index of a newly selected tab.
     */
    public interface OnTitleSelectedListener {
        void onTitleSelected(int position);
    }
}
