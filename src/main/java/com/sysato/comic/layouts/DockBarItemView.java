/*
 * Builds one dock item: an icon with a title laid over its lower part, plus a numeric notice badge
 * and a notice dot near the top right. Its width is a fifth of the display width read in
 * initSizes, and its height comes from the icon drawable and the title text. onMeasure computes
 * sizes and Rects while measuredWidth or measuredHeight is 0, and onLayout applies them. setNotice
 * and setNoticePointVisibility switch the badge and dot, and the getters expose the computed sizes
 * to a parent bar.
 */
package com.sysato.comic.layouts;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.sysato.comic.R;

import view.BaseCompoundView;

public class DockBarItemView extends BaseCompoundView {
    private ImageView iconView;
    private TextView titleView;
    private TextView noticeNumView;
    private ImageView noticeDotView;

    private int itemWidth;
    private int iconHeight;
    private int titleWidth;
    private int titleHeight;
    private int noticeNumWidth;
    private int noticeNumHeight;
    private int noticeDotWidth;
    private int noticeDotHeight;

    private Rect iconRect;
    private Rect titleRect;
    private Rect noticeNumRect;
    private Rect noticeDotRect;

    private int titleBottomOffset;
    private int noticePaddingTop;

    public DockBarItemView(Context context) {
        this(context, null);
    }

    public DockBarItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The work runs only while a size is still 0; after that the cached sizes are reported as
        // they are, so an icon or title set later does not change the item's size.
        if (measuredWidth == 0 || measuredHeight == 0) {
            measureBaseSizes();
            measureChildren();
            measureNoticeNum();
            measureNoticeDot();
            // Re-measures the badge EXACTLY at the size just read from its unspecified measure, so
            // its measured size matches noticeNumRect.
            noticeNumView.measure(MeasureSpec.makeMeasureSpec(noticeNumWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(noticeNumHeight, MeasureSpec.EXACTLY));
            layoutIconRect();
            layoutNoticeNumRect();
            layoutNoticeDotRect();
        }
        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        iconView.layout(iconRect.left, iconRect.top, iconRect.right, iconRect.bottom);
        titleView.layout(titleRect.left, titleRect.top, titleRect.right, titleRect.bottom);
        noticeDotView.layout(noticeDotRect.left, noticeDotRect.top, noticeDotRect.right, noticeDotRect.bottom);
        noticeNumView.layout(noticeNumRect.left, noticeNumRect.top, noticeNumRect.right, noticeNumRect.bottom);
    }

    @Override
    public void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.activity_main_dock_bar_item_view, this);
        iconView = (ImageView) findViewById(R.id.dock_bar_item_image_view);
        titleView = (TextView) findViewById(R.id.dock_bar_item_text_view);
        noticeNumView = (TextView) findViewById(R.id.dock_bar_item_notice_num_view);
        noticeDotView = (ImageView) findViewById(R.id.dock_bar_item_notice_dot_view);
    }

    @Override
    public void initSizes(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
    }

    @Override
    public void initSpacing(Context context) {
        noticePaddingTop = (int) context.getResources().getDimension(R.dimen.dock_item_notice_padding_top);
    }

    @Override
    public void initRects(Context context) {
        iconRect = new Rect();
        titleRect = new Rect();
        noticeNumRect = new Rect();
        noticeDotRect = new Rect();
    }

    private void measureBaseSizes() {
        // A fifth of the display width, e.g. 1080 / 5 = 216; the icon and the title both take the
        // full item width.
        measuredWidth = screenWidth / 5;
        itemWidth = measuredWidth;
        titleWidth = measuredWidth;
        titleView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        titleHeight = titleView.getMeasuredHeight();
        // An icon must be set before the first measure, since its drawable's intrinsic height sets
        // the item height.
        iconHeight = iconView.getDrawable().getIntrinsicHeight();
        // The title overlaps the icon by 19/97 of the icon height: with a 97 px icon and a 40 px
        // title, titleBottomOffset is 19 and measuredHeight = 40 + 97 - 19 = 118.
        titleBottomOffset = (iconHeight * 19) / 97;
        measuredHeight = titleHeight + iconHeight - titleBottomOffset;
    }

    private void measureChildren() {
        iconView.measure(MeasureSpec.makeMeasureSpec(itemWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(iconHeight, MeasureSpec.EXACTLY));
        titleView.measure(MeasureSpec.makeMeasureSpec(titleWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(titleHeight, MeasureSpec.EXACTLY));
    }

    private void measureNoticeNum() {
        noticeNumView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        noticeNumWidth = noticeNumView.getMeasuredWidth();
        noticeNumHeight = noticeNumView.getMeasuredHeight();
    }

    private void measureNoticeDot() {
        noticeDotView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        noticeDotWidth = noticeDotView.getMeasuredWidth();
        noticeDotHeight = noticeDotView.getMeasuredHeight();
    }

    private void layoutIconRect() {
        iconRect.left = 0;
        iconRect.right = itemWidth;
        iconRect.top = 0;
        iconRect.bottom = iconHeight;
        titleRect.left = 0;
        titleRect.right = titleWidth;
        // The title ends half the offset above the bottom: with height 118 and offset 19 it spans
        // 69-109, overlapping the icon, which ends at 97.
        titleRect.bottom = measuredHeight - titleBottomOffset / 2;
        titleRect.top = titleRect.bottom - titleHeight;
    }

    private void layoutNoticeNumRect() {
        // Badge and dot share a right edge a quarter of the item width in from the right, e.g. 216
        // - 54 = 162, and the same top padding.
        noticeNumRect.right = measuredWidth - measuredWidth / 4;
        noticeNumRect.left = noticeNumRect.right - noticeNumWidth;
        noticeNumRect.top = noticePaddingTop;
        noticeNumRect.bottom = noticeNumHeight + noticePaddingTop;
    }

    private void layoutNoticeDotRect() {
        noticeDotRect.right = measuredWidth - measuredWidth / 4;
        noticeDotRect.left = noticeDotRect.right - noticeDotWidth;
        noticeDotRect.top = noticePaddingTop;
        noticeDotRect.bottom = noticeDotHeight + noticePaddingTop;
    }

    public final void setIcon(int resId) {
        iconView.setImageResource(resId);
    }

    public final void setIcon(Bitmap bitmap) {
        iconView.setImageBitmap(bitmap);
    }

    public final void setText(int resId) {
        titleView.setText(resId);
    }

    public final void setText(String content) {
        titleView.setText(content);
    }

    /**
     * These getters let a parent bar size itself from this item; they return 0 until the first
     * measure has run.
     */
    public final int getScreenWidth() {
        return screenWidth;
    }

    public final int getViewHeight() {
        return measuredHeight;
    }

    public final int getViewWidth() {
        return measuredWidth;
    }

    /**
     * 显示消息数
     */
    public final void setNotice(int tag) {
        // A positive count shows the number badge, capped at 99, and hides the dot; zero or below
        // only hides the badge and leaves the dot and the badge text as they were.
        if (tag > 0) {
            if (tag > 99)
                tag = 99;
            noticeNumView.setVisibility(VISIBLE);
            noticeDotView.setVisibility(GONE);
            noticeNumView.setText(String.valueOf(tag));
        } else {
            noticeNumView.setVisibility(GONE);
        }
        resetLayout();
    }

    public final int getNoticeNum() {
        // Reads the count back from the badge text, 0 when it is empty; since hiding the badge
        // keeps its text, the last positive count is still returned.
        String tmp = noticeNumView.getText().toString();
        if (!TextUtils.isEmpty(tmp))
            return Integer.parseInt(tmp);
        else
            return 0;
    }

    public final void setNoticePointVisibility(boolean show) {
        // Unlike setNotice, this only changes the dot's visibility and leaves the number badge
        // alone.
        if (show)
            noticeDotView.setVisibility(VISIBLE);
        else
            noticeDotView.setVisibility(GONE);
    }
}
