/*
 * Shows a flat array of tag strings as pages of up to ten cells in a ViewPager, each page a
 * five-column GridView, with a row of page-indicator images below and a one-pixel divider at the
 * bottom. setItemData splits the array into pages, builds one grid and adapter per page, rebuilds
 * the indicators, sizes the pager from the first page and then selects defaultSelectedPosition.
 * Positions are global indices equal to page*10 plus the index within the page. selectItem turns
 * them into currentPage and currentItem, moves the pager and tells every page adapter which cell,
 * if any, to highlight. A cell tap feeds its global index back through selectItem before the
 * outside listener is called.
 */
package com.sysato.comic.layouts.category;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sysato.comic.R;

import java.util.ArrayList;

/**
 * 子标签视图，标签按每页10个分页显示在ViewPager中。
 */
public class ChannelSubTagView extends LinearLayout{
    private LinearLayout indicatorLayout;
    private ViewPager viewPager;
    /**
     * Parallel lists: the grid and the adapter at the same index belong to the same page, and
     * setItemData clears and rebuilds both together.
     */
    private ArrayList<GridView> grids;
    private ArrayList<TagGridAdapter> gridAdapters;
    /**
     * One image per page, assigned only when there are at least two pages; otherwise it keeps its
     * previous value, which starts as null.
     */
    private ImageView[] indicators;

    /**
     * Global index selected after each setItemData; it stays 0, the first tag, unless set
     * beforehand.
     */
    private int defaultSelectedPosition;

    private int indicatorContainerHeight;
    private int itemHeight;

    private int gridPaddingLeft;
    private int gridPaddingRight;
    private int gridPaddingTop;
    private int gridPaddingBottom;
    private int verticalSpacing;
    private int horizontalSpacing;

    /**
     * Last selected page and in-page index, both -1 until selectItem first runs; a page swipe
     * updates currentPage only.
     */
    private int currentPage = -1;
    private int currentItem = -1;

    /**
     * Tag strings split into chunks of ten, where only the last chunk may be shorter.
     */
    private ArrayList<String[]> pages;

    private OnTagItemClickListener tagItemListener;

    /**
     * As called by the click handler, positionInPage receives the global index page*10+item, not
     * the index within the page.
     */
    public interface OnTagItemClickListener{
        public void onTagItemClick(View view, int page, int positionInPage);
    }

    public ChannelSubTagView(Context context) {
        this(context, null);
    }

    /**
     * Builds the pager, indicator strip and divider in code, stacked vertically in that order;
     * readDimensions must run first because the indicator strip's height comes from
     * indicatorContainerHeight.
     */
    public ChannelSubTagView(Context context, AttributeSet bundle) {
        super(context, bundle);

        setOrientation(VERTICAL);
        setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        readDimensions();

        grids = new ArrayList<>();
        gridAdapters = new ArrayList<>();

        viewPager = new ViewPager(context);
        indicatorLayout = new LinearLayout(context);

        viewPager.setOverScrollMode(View.OVER_SCROLL_NEVER);
        viewPager.setBackgroundColor(Color.WHITE);

        // pageChangeListener is a field initializer, so it is already assigned by the time this
        // constructor body runs.
        viewPager.addOnPageChangeListener(pageChangeListener);
        indicatorLayout.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, indicatorContainerHeight));
        indicatorLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        indicatorLayout.setBackgroundColor(Color.WHITE);

        addView(viewPager);
        addView(indicatorLayout);

        View dividingLine = new View(context);
        dividingLine.setLayoutParams(new LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
        dividingLine.setBackgroundResource(R.drawable.item_dividing_line);
        addView(dividingLine);
    }


    /**
     * Right padding mirrors left and bottom mirrors top; each dimension is truncated to whole
     * pixels by the int cast.
     */
    private void readDimensions() {
        indicatorContainerHeight = (int) getResources().getDimension(R.dimen.channel_sub_tag_indicator_container_height);
        itemHeight = (int) getResources().getDimension(R.dimen.channel_sub_tag_item_height);
        gridPaddingTop = (int) getResources().getDimension(R.dimen.channel_sub_tag_grid_padding_top);
        gridPaddingLeft = (int) getResources().getDimension(R.dimen.channel_sub_tag_grid_padding_left);
        gridPaddingRight = gridPaddingLeft;
        gridPaddingBottom = gridPaddingTop;
        verticalSpacing = (int) getResources().getDimension(R.dimen.channel_sub_tag_grid_vertical_spacing);
        horizontalSpacing = (int) getResources().getDimension(R.dimen.channel_sub_tag_grid_horizontal_spacing);
    }

    /**
     * Null input is ignored and leaves the current pages in place, while an empty array yields no
     * pages, a zero-height pager and a hidden indicator strip. Order matters: grids must exist
     * before updateIndicators counts them, and the adapter must be set before selectItem moves the
     * pager.
     */
    public void setItemData(String[] items) {
        if (items != null){
            grids.clear();
            gridAdapters.clear();
            pages = splitIntoPages(items);
            if (pages != null) {
                for (int i = 0; i < pages.size(); i++) {
                    createGrid(i);
                }
            }
            updateIndicators();
            viewPager.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getViewPagerHeight()));
            viewPager.setAdapter(new TagPagerAdapter());
            selectItem(defaultSelectedPosition);
        }
    }

    /**
     * 切分页
     *
     * @param items 需要切分的元素数据
     */
    private ArrayList<String[]> splitIntoPages(String[] items) {
        // max is the index of the last page: 23 items give (23-1)/10 = 2, so pages of 10, 10 and
        // 23%10 = 3; 20 items give max 1, and the last page takes 10 because 20%10 is 0.
        ArrayList<String[]> pageList = new ArrayList<>();
        int max = (items.length - 1) / 10;
        // Checked after max is computed, because for an empty array (0-1)/10 truncates to 0, and
        // the loop would then ask for a ten-item copy from an empty array.
        if (items.length == 0)
            return pageList;
        // 切分字符串
        int len;
        for (int i = 0; i <= max; i++) {
            if (i == max) {
                if (items.length % 10 == 0) {
                    len = 10;
                } else {
                    len = items.length % 10;
                }
            } else {
                len = 10;
            }
            String[] page = new String[len];
            // Page i starts at global index i*10, which matches the pageIndex*10+index tags that
            // getView puts on the cells.
            System.arraycopy(items, i * 10, page, 0, len);
            pageList.add(page);
        }
        return pageList;
    }

    /**
     * 根据第一页的标签是否超过5个决定显示一行还是两行，以此计算ViewPager的高度。
     */
    private int getViewPagerHeight() {
        // Only the first page is measured, and with five columns more than five tags means two
        // rows. For example, 7 tags give 2*itemHeight plus top and bottom padding plus one
        // vertical spacing, while 3 tags give one row and no spacing.
        if (pages == null || pages.size() == 0)
            return 0;
        String[] page = pages.get(0);
        if (page.length > 5){
            return itemHeight * 2 + gridPaddingTop + gridPaddingBottom + verticalSpacing;
        }else {
            return itemHeight + gridPaddingTop + gridPaddingBottom;
        }
    }

    /**
     * Must run after pages is assigned, because TagGridAdapter reads pages.get(i) in its
     * constructor; every grid shares the same tagClickListener.
     */
    private void createGrid(int i) {
        final GridView grid = new GridView(getContext());
        grid.setBackgroundColor(Color.WHITE);
        grid.setNumColumns(5);
        grid.setPadding(gridPaddingLeft, gridPaddingTop, gridPaddingRight, gridPaddingBottom);
        grid.setVerticalSpacing(verticalSpacing);
        grid.setHorizontalSpacing(horizontalSpacing);
        grid.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        TagGridAdapter adapter = new TagGridAdapter(i);
        adapter.setItemClickListener(tagClickListener);
        grid.setAdapter(adapter);
        gridAdapters.add(adapter);
        grids.add(grid);
    }

    private void updateIndicators() {
        // Indicators appear only for two or more pages; with one page or none the strip is GONE,
        // and getViewHeight then leaves its height out.
        if (grids!=null && grids.size() >= 2){
            indicatorLayout.removeAllViews();
            indicatorLayout.setVisibility(VISIBLE);
            int len = pages.size();
            indicators = new ImageView[len];
            int padding = (int) getResources().getDimension(R.dimen.channel_sub_tag_indicator_padding);
            for (int i=0; i<len; i++){
                indicators[i] = new ImageView(getContext());
                indicators[i].setImageResource(R.drawable.channel_sub_tag_indicator_bg);
                indicators[i].setPadding(padding, 0, padding, 0);
                // The page holding defaultSelectedPosition starts highlighted, so a default of 13
                // lights indicator 1.
                if (i == (defaultSelectedPosition / 10)){
                    indicators[i].setSelected(true);
                }else
                    indicators[i].setSelected(false);
                indicatorLayout.addView(indicators[i]);
            }
        }else {
            indicatorLayout.setVisibility(GONE);
        }
    }

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // A swipe only moves the indicator highlight and currentPage; the highlighted cell
            // held by the adapters is left unchanged.
            if (position < indicators.length) {
                for (ImageView indicator : indicators)
                    indicator.setSelected(false);
                indicators[position].setSelected(true);
                currentPage = position;
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    /**
     * 选择项
     *
     * @param position 相对于整体数据项的位置
     */
    private void selectItem(int position) {
        if (pages != null && gridAdapters != null){
            // Position 23 gives page 2 and item 3. The page is clamped to the pages that exist,
            // but currentItem is not; TagGridAdapter.setSelectedIndex clamps it to its own page
            // length instead.
            currentPage = position / 10;
            currentItem = position % 10;
            if (currentPage < 0)
                currentPage = 0;
            else if (currentPage >= pages.size())
                currentPage = pages.size() -1;
            viewPager.setCurrentItem(currentPage);
            // Only the adapter for currentPage receives the item, and all others receive -1, so no
            // cell on another page stays highlighted.
            for (int i=0; i < gridAdapters.size(); i++){
                if (i == currentPage)
                    gridAdapters.get(i).setSelectedIndex(currentItem);
                else
                    gridAdapters.get(i).setSelectedIndex(-1);
            }
        }
    }

    /**
     * 供外部调用设置选中项
     * @param selectedIndex 相对于整体数据项的位置
     */
    public void setSelected(int selectedIndex) {
        // Does nothing until setItemData has built pages, because selectItem checks pages for
        // null.
        selectItem(selectedIndex);
    }

    /**
     * 设置默认选中的标签项
     * @param index 相对于整体数据项的位置(页码*10+页内下标)
     */
    public void setDefaultSelectedPosition(int index){
        // Read only during setItemData, so it has to be set before setItemData to take effect.
        defaultSelectedPosition = index;
    }

    public void setOnTagItemClickListener(OnTagItemClickListener listener){
        tagItemListener = listener;
    }

    private View.OnClickListener tagClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The tag is the global index stored by getView; for example, the third cell on page 1
            // carries 12.
            int index = (int) view.getTag();
            selectItem(index);
            // Runs after selectItem, so currentPage and currentItem already reflect the tap, and
            // the third argument rebuilds the global index from them.
            if (tagItemListener != null)
                tagItemListener.onTagItemClick(view, currentPage, currentPage*10+currentItem);
        }
    };

    /**
     * Serves the prebuilt grids directly as pages, with each grid acting as its own page key,
     * which is why isViewFromObject compares by identity.
     */
    class TagPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return grids == null ? 0 : grids.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public int getItemPosition(Object object) {
            // Keeps the default result, so existing pages stay in place on notifyDataSetChanged;
            // setItemData installs a new adapter instead.
            return super.getItemPosition(object);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(grids.get(position));
            return  grids.get(position);
        }
    }

    /**
     * Holds one page's strings and the in-page index of its highlighted cell, where -1 means none.
     */
    private class TagGridAdapter extends BaseAdapter{
        private String[] pageItems;
        private int selectedIndex = -1;
        private int pageIndex;
        private View.OnClickListener itemClickListener;

        public TagGridAdapter(int page){
            pageIndex = page;
            pageItems = pages.get(page);
        }

        public void setSelectedIndex(int selectedIndex) {
            if (this.selectedIndex != selectedIndex){
                // An index past the end selects the last cell, so 8 on a 3-item page becomes 2;
                // the grid is repainted only when the requested value differs from the stored one.
                this.selectedIndex = selectedIndex >= pageItems.length ? pageItems.length - 1 : selectedIndex;
                notifyDataSetChanged();
            }
        }

        public void setItemClickListener(OnClickListener listener){
            itemClickListener = listener;
        }

        @Override
        public int getCount() {
            return pageItems == null ? 0 : pageItems.length;
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int index, View convertView, ViewGroup parent) {
            TextView item;
            // Recycled TextViews are reused, so everything that depends on the position is set
            // below on both paths.
            if (convertView != null && convertView instanceof TextView){
                item = (TextView) convertView;
            }else {
                // 创建
                item = new TextView(getContext());
                item.setGravity(Gravity.CENTER);
                item.setEnabled(true);
                item.setClickable(true);
                item.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.channel_sub_tag_item_text_size));
                // The fixed row height of itemHeight matches what getViewPagerHeight assumes for
                // each row.
                item.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, itemHeight));
            }
            item.setText(pageItems[index]);
            item.setOnClickListener(itemClickListener);
            // Stores the global index that tagClickListener reads back, e.g. page 2, cell 4 gives
            // 24.
            item.setTag(pageIndex * 10 + index);
            if (index == selectedIndex) {
                item.setBackgroundResource(R.drawable.detail_cartoon_pressed);
                item.setTextColor(getResources().getColor(R.color.channel_sub_tag_item_selected_text_color));
            } else {
                item.setBackgroundResource(R.drawable.channel_sub_tag_item_bg);
                item.setTextColor(getResources().getColor(R.color.channel_sub_tag_item_unselected_text_color));
            }
            return item;
        }

    }

    /**
     * Computed from the dimensions rather than measured, so it can be read before layout; the
     * one-pixel divider is not included.
     */
    public int getViewHeight(){
        if (indicatorLayout.getVisibility() == VISIBLE)
            return getViewPagerHeight() + indicatorContainerHeight;
        else
            return getViewPagerHeight();
    }
}
