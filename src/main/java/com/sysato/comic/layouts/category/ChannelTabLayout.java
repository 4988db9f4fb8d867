/*
 * A horizontally scrolling row of equal-width text tabs, with an image indicator under the row
 * that slides and stretches toward the selected tab. setTabsData rebuilds every tab view and
 * reapplies size, color, background, padding and click handling, then selects a position clamped
 * into range and scrolls so that tab sits near the screen center. The setters change views that
 * already exist and are also kept for later rebuilds. The selection and scroll math share
 * selectedPosition, tabWidth, the recorded left and right padding, maxScrollX and
 * scrollCenterOffset. A default position only takes effect if it is set before the next
 * setTabsData.
 */
package com.sysato.comic.layouts.category;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.Px;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sysato.comic.R;

import java.util.ArrayList;

/**
 * 频道
 */
public class ChannelTabLayout extends HorizontalScrollView {

    /**
     * When set, a click on an unselected tab only calls this listener and does not change the
     * selection, so the listener has to call setSelected itself.
     */
    private OnTabSelectedListener tabSelectedListener;

    /**
     * 标签文字
     */
    private String[] tabTitles;

    /**
     * 文字颜色
     */
    private ColorStateList tabTextColor;

    /**
     * 文字大小
     */
    private int tabTextSize;

    /**
     * 标签视图
     */
    private ArrayList<TextView> tabViews;

    /**
     * 标签选中指示器
     */
    private ImageView indicatorView;

    /**
     * 标签容器
     */
    private LinearLayout tabContainer;

    /**
     * 指示器容器
     */
    private LinearLayout indicatorContainer;

    /**
     * 根容器
     */
    private LinearLayout rootContainer;

    /**
     * -1 means no resource is set, so applyBackground falls back to the theme's selectable item
     * background.
     */
    private int tabBackgroundRes = -1;

    /**
     * Reset to true by updateScrollBounds, so the first scroll after a rebuild or width change is
     * posted with a delay.
     */
    private boolean firstScroll = true;

    /**
     * 左内边距
     */
    private int paddingLeft;

    /**
     * 右内边距
     */
    private int paddingRight;

    /**
     * 选中视图位置
     */
    private int selectedPosition;

    /**
     * 默认选中位置，在下次 setTabsData 时生效，null 表示未设置
     */
    private Integer defaultSelectedPosition;

    /**
     * 单个标签文字左内边距
     */
    private int tabPaddingLeft;

    /**
     * 单个标签文字右内边距
     */
    private int tabPaddingRight;

    /**
     * 单个标签文字上内边距
     */
    private int tabPaddingTop;

    /**
     * 单个标签文字下内边距
     */
    private int tabPaddingBottom;

    /**
     * 最大可水平滚动位置
     */
    private int maxScrollX;

    /**
     * 标签宽度
     */
    private int tabWidth;

    /**
     * 屏幕宽度
     */
    private int screenWidth;

    /**
     * 屏幕居中时左偏移量
     */
    private int scrollCenterOffset;

    public ChannelTabLayout(Context context) {
        this(context, null);
    }

    public ChannelTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        setHorizontalScrollBarEnabled(false);
        setOverScrollMode(OVER_SCROLL_NEVER);

        rootContainer = new LinearLayout(context);
        rootContainer.setOrientation(LinearLayout.VERTICAL);

        tabContainer = new LinearLayout(context);
        tabContainer.setOrientation(LinearLayout.HORIZONTAL);

        indicatorContainer = new LinearLayout(context);
        indicatorContainer.setOrientation(LinearLayout.HORIZONTAL);
        indicatorContainer.setGravity(Gravity.CENTER);
        // Hidden until refreshTabs finds titles; INVISIBLE still reserves its height in the root
        // container.
        indicatorContainer.setVisibility(INVISIBLE);

        indicatorView = new ImageView(context);

        setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        rootContainer.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        tabContainer.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        indicatorContainer.addView(indicatorView);
        rootContainer.addView(tabContainer);
        rootContainer.addView(indicatorContainer);

        addView(rootContainer);

        tabViews = new ArrayList<>();

        initDimens();
    }

    private void initDimens() {
        tabTextSize = (int) getResources().getDimension(R.dimen.channel_tab_text_size);
        tabTextColor = getResources().getColorStateList(R.color.channel_tab_text_color_selector);
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        // Five tabs fill the screen width by default; for example, 1080 px gives 216 px per tab.
        tabWidth = screenWidth / 5;
    }

    public void setTabsData(String[] data) {
        tabTitles = data;
        refreshTabs();
    }

    private void refreshTabs() {
        // A pending default replaces the current selection once and is then cleared, so later
        // rebuilds keep whatever is selected.
        if (defaultSelectedPosition != null) {
            selectedPosition = defaultSelectedPosition;
            defaultSelectedPosition = null;
        }
        if (tabTitles == null || tabTitles.length <= 0) {
            selectedPosition = 0;
            indicatorContainer.setVisibility(GONE);
        } else {
            // Clamps a stale position to the new title count; for example, position 7 with 5
            // titles becomes 4.
            if (selectedPosition >= tabTitles.length) {
                selectedPosition = tabTitles.length - 1;
            } else if (selectedPosition < 0) {
                selectedPosition = 0;
            }
            indicatorContainer.setVisibility(VISIBLE);
        }

        // Views must exist before styling, and the scroll bounds must be computed before
        // setTabSelected, because scrollToTab reads maxScrollX and scrollCenterOffset.
        clearTabs();
        addTabs();
        applyTabLayoutParams();
        applyTextColor();
        applyTextSize();
        applyBackground();
        bindClickListeners();
        applyTabPadding();
        // The indicator is placed by its left margin, for example position 2 × 216 px = 432 px.
        setIndicatorParams(selectedPosition * tabWidth);
        updateScrollBounds();
        // Because selectedPosition already equals this position, moveIndicator returns early, so
        // only the margin places the indicator while the scroll still runs.
        setTabSelected(selectedPosition);
    }

    private void clearTabs() {
        tabViews.clear();
        tabContainer.removeAllViews();
    }

    private void addTabs() {
        if (tabTitles == null || tabTitles.length == 0) {
            return;
        }

        for (int i = 0; i < tabTitles.length; ++i) {
            addTab(i);
        }
    }

    private void addTab(int tag) {
        TextView view = new TextView(getContext());
        view.setMaxLines(1);
        view.setEnabled(true);
        view.setClickable(true);
        view.setGravity(Gravity.CENTER);
        // The index stored as the tag is what the click listener reads back as the position.
        view.setTag(tag);
        view.setText(tabTitles[tag]);

        tabViews.add(view);
        tabContainer.addView(view);
    }

    private void applyTabPadding() {
        for (TextView textView : tabViews) {
            textView.setPadding(tabPaddingLeft, tabPaddingTop, tabPaddingRight, tabPaddingBottom);
        }
    }

    private void applyTextSize() {
        for (TextView textView : tabViews) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, tabTextSize);
        }
    }

    private void applyTextColor() {
        for (TextView textView : tabViews) {
            textView.setTextColor(tabTextColor);
        }
    }

    private void applyBackground() {
        if (tabBackgroundRes != -1) {
            for (TextView textView : tabViews) {
                textView.setBackgroundResource(tabBackgroundRes);
            }
        } else {
            for (TextView textView : tabViews) {
                // The attribute is resolved against the context theme once per tab, so each tab
                // gets the drawable from its own obtainStyledAttributes call; API 21 and later use
                // the borderless variant.
                int[] attrs = {android.R.attr.selectableItemBackground};
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    attrs = new  int[] {android.R.attr.selectableItemBackgroundBorderless};
                }
                TypedArray typedArray = getContext().obtainStyledAttributes(attrs);
                Drawable drawable = typedArray.getDrawable(0);
                typedArray.recycle();

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    textView.setBackground(drawable);
                } else {
                    textView.setBackgroundDrawable(drawable);
                }
            }
        }
    }

    private void bindClickListeners() {
        for (TextView textView : tabViews) {
            textView.setOnClickListener(tabClickListener);
        }
    }

    private OnClickListener tabClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            int clickPosition = (int) v.getTag();

            // A click on the tab that is already selected is ignored.
            if (clickPosition != selectedPosition) {
                if (tabSelectedListener != null) {
                    tabSelectedListener.onTabSelected(tabViews.get(clickPosition), clickPosition);
                } else {
                    setTabSelected(clickPosition);
                }
            }
        }
    };

    private void applyTabLayoutParams() {
        for (TextView textView : tabViews) {
            textView.setLayoutParams(new LinearLayout.LayoutParams(tabWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    private void setIndicatorParams(int leftMargin) {
        indicatorContainer.animate().cancel();
        // Cancels any slide in progress and clears its translation, so the new left margin alone
        // decides where the indicator sits.
        indicatorContainer.setTranslationX(0);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(tabWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(leftMargin, 0, 0, 0);
        indicatorContainer.setLayoutParams(layoutParams);
    }

    private void updateScrollBounds() {
        if (tabViews == null || tabViews.size() == 0) {
            return;
        }

        // For example, 8 tabs × 216 px with no padding gives 1728 px; on a 1080 px screen
        // maxScrollX is 648, and with fewer tabs it stays 0.
        int contentWidth = tabWidth * tabViews.size() + paddingLeft + paddingRight;
        maxScrollX = (contentWidth - screenWidth) < 0 ? 0 : contentWidth - screenWidth;
        // The x at which a tab's left edge makes it centered on screen, e.g. (1080 − 216) / 2 =
        // 432.
        scrollCenterOffset = (screenWidth - tabWidth) / 2;
        firstScroll = true;
    }

    private void setTabSelected(int position) {
        // An out-of-range position is ignored, including while there are no tabs.
        if (tabViews == null || position < 0 || position >= tabViews.size()) {
            return;
        }

        // Clears the old tab before marking the new one; selectedPosition itself is only updated
        // later, in moveIndicator.
        tabViews.get(selectedPosition).setSelected(false);
        tabViews.get(position).setSelected(true);

        scrollToTab(position);
    }

    private void scrollToTab(int toPosition) {
        int tabLeft = toPosition * tabWidth + paddingLeft;
        final int offset = scrollCenterOffset - tabLeft;
        int[] xy = new int[2];
        getLocationOnScreen(xy);
        // For example, with the view at screen x 0 and position 5: tabLeft = 1080, offset = 432 −
        // 1080 = −648, and newX = 648, which is then clamped into 0..maxScrollX.
        final int newX = xy[0] - offset;
        final int scrollX;
        if (newX < 0) {
            scrollX = 0;
        } else if (newX > maxScrollX) {
            scrollX = maxScrollX;
        } else {
            scrollX = newX;
        }
        final int scrollY = xy[1];

        // Targets are computed now, but right after a rebuild the scroll runs 200 ms later; later
        // selections scroll at once.
        if (firstScroll) {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    smoothScrollTo(scrollX, scrollY);
                }
            }, 200);
            firstScroll = false;
        } else {
            smoothScrollTo(scrollX, scrollY);
        }

        moveIndicator(toPosition);
    }

    private void moveIndicator(int toPosition) {
        if (toPosition == selectedPosition) {
            return;
        }

        // The image stretches to twice its width over 120 ms, and the end listener then shrinks it
        // back over another 120 ms.
        final ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 2.0f, 1.0f, 1.0f);
        scaleAnimation.setDuration(120);
        final ScaleAnimation scaleReverseAnim = new ScaleAnimation(2.0f, 1.0f, 1.0f, 1.0f);
        scaleReverseAnim.setDuration(120);
        scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                indicatorView.startAnimation(scaleReverseAnim);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        indicatorView.startAnimation(scaleAnimation);

        int[] start = new int[2];
        int[] end = new int[2];
        // Both positions are taken in window coordinates, so the translation is the on-screen
        // distance to the target tab; for example, from 216 to 648 it moves by 432 over 300 ms.
        indicatorContainer.getLocationInWindow(start);
        tabViews.get(toPosition).getLocationInWindow(end);
        indicatorContainer.animate()
                .translationXBy(end[0] - start[0])
                .setDuration(300)
                .start();

        // Recorded only after the slide starts, so the early return above compares against the
        // previous selection.
        selectedPosition = toPosition;
    }

    /**
     * 指示器样式
     * @param resId 资源id
     */
    public void setIndicatorResource(int resId) {
        indicatorView.setImageResource(resId);
    }

    public void setIndicatorSize(int width, int height) {
        // These are params for the indicator inside its centered, tab-wide container.
        indicatorView.setLayoutParams(new LinearLayout.LayoutParams(width, height));
    }

    public void setTabPadding(int paddingLeft, int paddingTop, int paddingRight, int paddingBottom) {
        this.tabPaddingLeft = paddingLeft;
        this.tabPaddingTop = paddingTop;
        this.tabPaddingRight = paddingRight;
        this.tabPaddingBottom  = paddingBottom;

        // Applied to current tabs now and kept for every later rebuild, as applyTabPadding runs in
        // refreshTabs too.
        applyTabPadding();
    }

    public void setTabTextSize(int size) {
        tabTextSize = size;
        applyTextSize();
    }

    @Override
    public void setPadding(@Px int left, @Px int top, @Px int right, @Px int bottom) {
        // Left and right are recorded for the scroll math, but the padding goes to the inner root
        // container, not to this view; new bounds only take effect at the next rebuild or
        // setTabWidth.
        paddingLeft = left;
        paddingRight = right;
        // rootContainer is still null for any call made before the constructor has created it.
        if (rootContainer != null) {
            rootContainer.setPadding(left, top, right, bottom);
        }
    }

    /// 暴露指定的方法

    /**
     * 设置选中位置
     * @param position
     */
    public void setSelected(int position) {
        // Selects, scrolls and moves the indicator without calling the tab-selected listener.
        setTabSelected(position);
    }

    /**
     * 设置默认选中位置
     * @param position
     */
    public void setTabDefaultSelectedPosition(int position) {
        // Does not touch the current tabs; refreshTabs reads it on the next setTabsData.
        defaultSelectedPosition = position;
    }

    public void setOnTabSelectedListener(OnTabSelectedListener listener) {
        tabSelectedListener = listener;
        // Rebinding is harmless because the shared click listener reads tabSelectedListener at
        // click time.
        bindClickListeners();
    }

    /**
     * 设置tab宽度
     * @param width
     */
    public void setTabWidth(int width) {
        // Resizes the tabs, resets the indicator margin and recomputes the scroll bounds, but does
        // not scroll to the selected tab.
        tabWidth = width;
        applyTabLayoutParams();
        setIndicatorParams(selectedPosition * tabWidth);
        updateScrollBounds();
    }

    /**
     * 设置颜色
     * @param colorStateList
     */
    public void setTabTextColorSelector(ColorStateList colorStateList) {
        tabTextColor = colorStateList;
        applyTextColor();
    }

    /**
     * 设置tab的背景
     * @param drawableRes
     */
    public void setTabBackgroundResource(int drawableRes) {
        // Passing -1 switches back to the theme's selectable background.
        tabBackgroundRes = drawableRes;
        applyBackground();
    }


    /**
     * tab选中回调
     */
    public interface OnTabSelectedListener {
        /**
         * Receives the clicked tab view and its index in the titles array.
         */
        void onTabSelected(View tabView, int position);
    }
}
