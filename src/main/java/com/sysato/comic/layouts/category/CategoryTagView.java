/*
 * Shows a list of tag strings as swipeable pages of up to 6 rows by 2 columns, with a row of
 * indicator dots under the pager. setTags splits the strings into chunks of twelve, builds one
 * CategoryTagPageView per chunk, installs PageAdapter, rebuilds the dots, selects the first tag
 * and reapplies the stored listener. selectTag turns a global tag position into a page and an
 * in-page position, and clears the previously selected page. onMeasure sizes the pager and dots to
 * the screen width and records their rects for onLayout; page changes refresh which dot is
 * selected.
 */
package com.sysato.comic.layouts.category;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.sysato.comic.channel.R;
import com.sysato.comic.layouts.AbsViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Tag view for channel.
 */

public class CategoryTagView extends AbsViewGroup implements ViewPager.OnPageChangeListener {
    public ViewPager pager;
    public LinearLayout indicatorLayout;

    private static final int TAG_MAX_ROW = 6;
    private static final int TAG_MAX_COLUMN = 2;
    public int viewWidth;//当前显示的宽度
    public int pagerWidth;//pager的总宽度
    public int pageHeight;//一页的高度
    public int indicatorWidth;//指示器的宽度
    public int indicatorPadding;//指示器的间隔

    public Rect pagerRect;
    public Rect indicatorRect;

    public CategoryTagPageView[] pages;
    /**
     * -1 means no page holds a selection; it is reset whenever new pages are built.
     */
    public int selectedPage = -1;

    /**
     * Kept so that pages created by a later setTags receive the same listener.
     */
    public CategoryTagPageView.OnTagSelectedListener tagListener;

    public CategoryTagView(Context context) {
        super(context);
    }

    public CategoryTagView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private int getPageMaxCount() {
        return TAG_MAX_ROW * TAG_MAX_COLUMN;
    }

    @Override
    public final void createRects() {
        pagerRect = new Rect();
        indicatorRect = new Rect();
    }

    @Override
    public final void loadSizes(Context context) {
        // Width is taken from the screen rather than the parent, so the view spans the display
        // width.
        DisplayMetrics dm = this.getContext().getResources().getDisplayMetrics();
        viewWidth = dm.widthPixels;
        pagerWidth = viewWidth;
        pageHeight = (int) context.getResources().getDimension(R.dimen.channel_tag_view_page_height);
        indicatorWidth = viewWidth;
    }


    @Override
    public final void loadDimens(Context context) {
        Resources resources = context.getResources();
        indicatorPadding = (int) resources.getDimension(R.dimen.channel_tag_view_indicator_padding_Left);

    }

    @Override
    public final void inflateViews(Context context) {
        // Children are created in code; the pager reports page changes back to this view so the
        // dots stay in sync.
        pager = new ViewPager(context);
        pager.addOnPageChangeListener(this);
        indicatorLayout = new LinearLayout(context);
        indicatorLayout.setGravity(Gravity.CENTER);
        indicatorLayout.setOrientation(LinearLayout.HORIZONTAL);
        Resources res = context.getResources();
        int paddingB = (int) res.getDimension(R.dimen.channel_tag_view_indicator_padding_bottom);
        indicatorLayout.setPadding(0, 0, 0, paddingB);
        addView(pager);
        addView(indicatorLayout);
    }

    public int getSelectedPosition() {
        // Delegates to the selected page; returns -1 when there are no pages or none is selected.
        if (pages != null && selectedPage >= 0 && selectedPage < pages.length) {
            return pages[selectedPage].getSelectedPosition();
        }
        return -1;
    }

    public final void selectTag(int pos, boolean isScroll) {
        int max = getPageMaxCount();
        // Splits a global position: with twelve tags per page, 13 gives page 1, position 1.
        int index = pos / max;
        int position = pos % max;
        // A page index past the last page changes nothing.
        if (pages != null && index < pages.length) {
            // Clears the highlight on the old page only when moving to a different page.
            if (index != selectedPage && selectedPage != -1) {
                pages[selectedPage].setTagSelected(-1);
            }
            pager.setCurrentItem(index, isScroll);
            pages[index].setTagSelected(position);
            selectedPage = index;
        }


    }

    public void setTagSelected(int pos) {
        selectTag(pos, true);
    }

    public final void updateIndicator() {
        // Dot i is selected only when it matches the pager's current item; with a single page
        // there are no dots and the loop does nothing.
        int count = indicatorLayout.getChildCount();
        int current = pager.getCurrentItem();
        for (int i = 0; i < count; i++) {
            if (i == current) {
                indicatorLayout.getChildAt(i).setSelected(true);
            } else {
                indicatorLayout.getChildAt(i).setSelected(false);
            }
        }
    }

    @Override
    public final void onLayout(boolean changed, int l, int t, int r, int b) {
        layoutView(pager, pagerRect);
        layoutView(indicatorLayout, indicatorRect);
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Incoming specs are ignored: the pager is fixed at screen width by the page height, and
        // the total height adds whatever height the dots need.
        measureExactly(pager, pagerWidth, pageHeight);
        indicatorLayout.measure(MeasureSpec.makeMeasureSpec(indicatorWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        int indicatorHeight = indicatorLayout.getMeasuredHeight();
        int width = viewWidth;
        int height = pageHeight + indicatorHeight;
        pagerRect.top = 0;
        pagerRect.left = 0;
        pagerRect.right = width;
        pagerRect.bottom = pagerRect.top + pageHeight;
        indicatorRect.top = pagerRect.bottom;
        indicatorRect.left = 0;
        indicatorRect.right = width;
        indicatorRect.bottom = indicatorRect.top + indicatorHeight;
        setMeasuredDimension(width, height);
    }

    public void setOnTagSelectedListener(CategoryTagPageView.OnTagSelectedListener l) {
        tagListener = l;
        if (pages != null) {
            for (CategoryTagPageView page : pages) {
                page.setTagSelectedListener(l);
            }
        }
    }

    /**
     * @param datas 数据
     */
    public void setTags(String[] datas) {
        // Null or empty input leaves the current pages, adapter and dots unchanged.
        List<String[]> mDatas = null;
        if (datas != null && datas.length != 0) {
            mDatas = new ArrayList<>();
            int max = getPageMaxCount();
            // 25 tags give ceil(25/12) = 3 pages of 12, 12 and 1 tags; 24 tags give 2 full pages
            // because the remainder is 0.
            int totalPage = (int) Math.ceil((double) datas.length / (double) max);
            for (int i = 0; i < totalPage; i++) {
                int length = max;
                if (i == totalPage - 1) {
                    int remain = datas.length % max;
                    if (remain != 0) {
                        length = remain;
                    }
                }
                String[] children = new String[length];
                System.arraycopy(datas, i * max, children, 0, children.length);
                mDatas.add(children);
            }
        }

        if (mDatas != null) {
            int size = mDatas.size();
            // Replacing the array drops the old pages; the new adapter below serves these instead.
            pages = new CategoryTagPageView[size];
            selectedPage = -1;
            for (int i = 0; i < size; i++) {
                pages[i] = new CategoryTagPageView(getContext(), null);
                pages[i].rowCount = TAG_MAX_ROW;
                pages[i].columnCount = TAG_MAX_COLUMN;
                pages[i].setTags(mDatas.get(i));
                pages[i].setPagePosition(i);
            }
            pager.setAdapter(new PageAdapter());
            indicatorLayout.removeAllViews();
            // Dots are added only when there is more than one page.
            if (size > 1) {
                for (int i = 0; i < size; i++) {
                    ImageView iv = new ImageView(getContext());
                    iv.setImageResource(R.drawable.channel_tag_view_indicator);
                    iv.setPadding(indicatorPadding, 0, indicatorPadding, 0);
                    indicatorLayout.addView(iv);
                }
            }
            // Selects the first tag on page 0 without animation, which also sets selectedPage back
            // to 0.
            selectTag(0, false);
            updateIndicator();
            // Re-applies the stored listener to the freshly created pages.
            setOnTagSelectedListener(tagListener);
        }

    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public final void onPageSelected(int position) {
        // Keeps the dots matching the page shown after a swipe or a setCurrentItem call.
        updateIndicator();
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
    }

    public final class PageAdapter extends PagerAdapter {
        @Override
        public final int getCount() {
            // Reads the current pages array, which setTags replaces before installing a new
            // adapter.
            return pages == null ? 0 : pages.length;
        }

        @Override
        public final boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @NonNull
        @Override
        public final Object instantiateItem(@NonNull ViewGroup container, int pos) {
            // Pages are built once in setTags and reused; the page view itself serves as the item
            // key, which isViewFromObject compares by identity.
            container.addView(pages[pos]);
            return pages[pos];
        }

        @Override
        public final void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // Only detaches the page; the same instance is added back if the pager needs it again.
            container.removeView(pages[position]);
        }
    }

}
