/*
 * Lays out one episode row of a book detail list by hand: a title with an optional history marker,
 * a date line under it, price or status badges and an unlock-time label on the right, and a
 * one-pixel divider at the bottom. The setters change text, colors and visibility, while isPaid,
 * isNew and feeState combine in getState into one of five states that decide which badges get
 * width. onMeasure turns those sizes into Rects while viewWidth or viewHeight is still 0, and
 * onLayout places each child into its Rect.
 */
package com.sysato.comic.apps.book.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import com.sysato.comic.R;
import com.sysato.comic.utils.ActivityNavigator;
import com.sysato.comic.layouts.BaseItemView;
import com.sysato.comic.models.ComicDetailEpisodesResult;

public class BookDetailEpisodeItemView extends BaseItemView {
    private TextView dateView;
    private ImageView historyIcon;

    private int horizontalPadding;

    private Rect titleRect;
    private Rect dateRect;
    private Rect payRect;
    private Rect newRect;
    private Rect historyRect;

    private int payWidth;
    private int payHeight;
    private TextView payView;
    /**
     * Read only by getState, where it picks between the new and not-new states; it reaches the
     * layout only when onMeasure next computes the rects.
     */
    private boolean isNew = false;
    /**
     * Set by showPaid and cleared by setNeedPay; while true, getState returns 2 whatever isNew and
     * feeState hold.
     */
    private boolean isPaid = false;
    /**
     * Only setNeedPay changes this, setting it to 1 for a positive price and back to 0 for a free
     * episode.
     */
    private int feeState = 0;// 0:免费,1:金币
    private int newWidth;
    private int newHeight;
    private TextView newView;
    private int titleWidth;
    private int titleHeight;
    private TextView titleView;
    private int sliderPaddingTop;
    private ImageView dividerView;
    private TextView lockTimeView;
    private Rect dividerRect;
    private Rect lockTimeRect;
    private int historyWidth;
    private int historyHeight;
    private int paddingLarge;
    private int dateWidth;
    private int dateHeight;
    private int dividerWidth;
    private int dividerHeight;
    private int lockTimeWidth;
    private int lockTimeHeight;

    public BookDetailEpisodeItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundResource(R.drawable.list_item_selector);
    }

    public BookDetailEpisodeItemView(Context context) {
        this(context, null);
    }

    @Override
    public void initDimens(Context context) {
        Resources res = context.getResources();
        paddingLarge = (int) res.getDimension(R.dimen.padding_xxx_large);
        // One value is used both as the left inset of the title and date and as the right inset of
        // the pay and lock-time badges.
        horizontalPadding = paddingLarge;
        // Serves below as the horizontal gap between the new badge and the pay badge, and is taken
        // off the title's room once for each gap the state needs.
        sliderPaddingTop = (int) res.getDimension(R.dimen.detail_switch_slider_padding_top);
    }

    @Override
    public void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.activity_detail_book_episode_item_layout, this);
        titleView = (TextView) findViewById(R.id.detail_book_episode_title_view);
        titleView.setSelected(true);
        historyIcon = (ImageView) findViewById(R.id.detail_book_history_location);
        newView = (TextView) findViewById(R.id.detail_book_episode_new_view);
        payView = (TextView) findViewById(R.id.detail_book_episode_pay_view);
        dateView = (TextView) findViewById(R.id.detail_book_episode_date_view);
        dividerView = (ImageView) findViewById(R.id.detail_book_dividing_end_line_view);
        lockTimeView = (TextView) findViewById(R.id.detail_book_episode_lock_time_view);
    }

    @Override
    public void initScreen(Context context) {

    }

    @Override
    public void initRects(Context context) {
        titleRect = new Rect();
        newRect = new Rect();
        payRect = new Rect();
        historyRect = new Rect();
        dateRect = new Rect();
        dividerRect = new Rect();
        lockTimeRect = new Rect();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Sizes and Rects are computed only while viewWidth or viewHeight is 0; once both are set,
        // later passes reuse the cached values and only hand them to the children, so state or
        // visibility changes after that keep the earlier geometry.
        if (viewWidth == 0 || viewHeight == 0) {
            viewWidth = MeasureSpec.getSize(widthMeasureSpec);
            // The new and pay badges are sized before the title because measureTitle subtracts
            // their widths from the room left for the title.
            measureNewView();
            measurePayView();
            measureTitle();
            measureHistoryIcon();
            measureDate();
            measureDivider();
            measureLockTime();
            // The row is three title heights tall: with a 40 px title, viewHeight is 40 * 75 / 25
            // = 120.
            viewHeight = titleHeight * 75 / 25;
            // Order matters here: pay comes before new because newRect is placed from
            // payRect.left, and title comes before history, date and lock time, which are placed
            // from titleRect.
            layoutTitleRect();
            layoutPayRect();
            layoutNewRect();
            layoutHistoryRect();
            layoutDateRect();
            layoutDividerRect();
            layoutLockTimeRect();
        }
        measureChild(titleView, titleWidth, titleHeight);
        measureChild(dateView, dateWidth, dateHeight);
        measureChild(historyIcon, historyWidth, historyHeight);
        measureChild(dividerView, dividerWidth, dividerHeight);
        measureChild(lockTimeView, lockTimeWidth, lockTimeHeight);
        measureChild(newView, newWidth, newHeight);
        measureChild(payView, payWidth, payHeight);
        setMeasuredDimension(viewWidth, viewHeight);
    }

    private void measureNewView() {
        measureChild(newView);
        // Only the two new states, 0 and 3, give the new badge room; every other state gets 0 x 0.
        if (getState() == 0 || getState() == 3) {
            newWidth = newView.getMeasuredWidth();
            newHeight = newView.getMeasuredHeight();
        } else {
            newWidth = 0;
            newHeight = 0;
        }
    }

    private void measurePayView() {
        measureChild(payView);
        // States 1, 2 and 3 reserve room for the pay badge; with empty text, as showPaid and
        // showUnlock leave it, the badge becomes a square of its own height, e.g. 36 x 36.
        if (getState() == 2 || getState() == 3 || getState() == 1) {
            payWidth = payView.getMeasuredWidth();
            payHeight = payView.getMeasuredHeight();
            if (TextUtils.isEmpty(payView.getText()))
                payWidth = payHeight;
        } else {
            payWidth = 0;
            payHeight = 0;
        }
    }

    private void measureTitle() {
        measureChild(titleView);
        titleHeight = titleView.getMeasuredHeight();
        titleWidth = titleView.getMeasuredWidth();
        // Runs here so the history width uses the title height read just above.
        measureHistoryIcon();
        // Room for the title is the full width less both badges, the history marker, both side
        // paddings and the badge gaps: one gap in states 0, 1 and 2, two in state 3, none in state
        // 4. In state 3 with width 1080, padding 48, new 60, pay 100, history 40 and gap 10 this
        // gives 1080 - 60 - 100 - 40 - 96 - 20 = 764.
        int titleMaxWidth = viewWidth - newWidth - payWidth - historyWidth - (horizontalPadding * 2);
        if (getState() == 0 || getState() == 2 || getState() == 1) {
            titleMaxWidth -= sliderPaddingTop;
        } else if (getState() == 3) {
            titleMaxWidth -= (sliderPaddingTop * 2);
        }
        // Only a title wider than that room is cut down; a shorter title keeps its own width, so
        // the history marker follows the end of the text.
        if (titleWidth > titleMaxWidth)
            titleWidth = titleMaxWidth;
    }

    private void measureHistoryIcon() {
        // The marker is as wide as the title is tall and half as high, e.g. 40 x 20 for a 40 px
        // title; when not VISIBLE it takes no space.
        if (historyIcon.getVisibility() == VISIBLE) {
            historyWidth = titleHeight;
            historyHeight = titleHeight / 2;
        } else {
            historyWidth = 0;
            historyHeight = 0;
        }
    }

    private void measureDate() {
        measureChild(dateView);
        dateWidth = dateView.getMeasuredWidth();
        dateHeight = dateView.getMeasuredHeight();
    }

    private void measureDivider() {
        dividerWidth = viewWidth;
        dividerHeight = 1;
    }

    private void measureLockTime() {
        measureChild(lockTimeView);
        lockTimeWidth = lockTimeView.getMeasuredWidth();
        lockTimeHeight = lockTimeView.getMeasuredHeight();
    }

    private void layoutTitleRect() {
        titleRect.left = horizontalPadding;
        titleRect.right = titleRect.left + titleWidth;
        // Centers the title and date block vertically: with viewHeight 120, title 40 and date 30,
        // top = (120 - 40 - 30) / 2 = 25, so the title spans 25-65 and the date 65-95.
        titleRect.top = (viewHeight - titleHeight - dateHeight) / 2;
        titleRect.bottom = titleRect.top + titleHeight;
    }

    private void layoutPayRect() {
        payRect.right = viewWidth - horizontalPadding;
        payRect.left = payRect.right - payWidth;
        // The pay badge is right-aligned inside the padding and centered on the title line.
        payRect.top = titleRect.top + (titleHeight - payHeight) / 2;
        payRect.bottom = payRect.top + payHeight;
    }

    private void layoutNewRect() {
        // The new badge sits left of the pay badge with a sliderPaddingTop gap in states 1, 2 and
        // 3; in state 0 payWidth is 0, so it meets the right padding directly.
        newRect.right = payRect.left - (getState() == 2 || getState() == 1 || getState() == 3 ? sliderPaddingTop : 0);
        newRect.left = newRect.right - newWidth;
        newRect.top = titleRect.top + (titleHeight - newHeight) / 2;
        newRect.bottom = newRect.top + newHeight;
    }

    private void layoutHistoryRect() {
        historyRect.left = titleRect.right;
        historyRect.right = historyRect.left + historyWidth;
        // Starting a quarter title height down with half its height, the marker is centered on the
        // title line, e.g. 35-55 for a title spanning 25-65.
        historyRect.top = titleRect.top + titleHeight / 4;
        historyRect.bottom = historyRect.top + historyHeight;
    }

    private void layoutDateRect() {
        dateRect.left = horizontalPadding;
        dateRect.right = dateRect.left + dateWidth;
        dateRect.top = titleRect.bottom;
        dateRect.bottom = dateRect.top + dateHeight;
    }

    private void layoutDividerRect() {
        dividerRect.left = 0;
        dividerRect.right = dividerRect.left + dividerWidth;
        // The divider is pinned to the bottom edge of the row.
        dividerRect.bottom = viewHeight;
        dividerRect.top = dividerRect.bottom - dividerHeight;
    }

    private void layoutLockTimeRect() {
        // The lock-time label is right-aligned on the same line as the date.
        lockTimeRect.right = viewWidth - horizontalPadding;
        lockTimeRect.left = lockTimeRect.right - lockTimeWidth;
        lockTimeRect.top = titleRect.bottom;
        lockTimeRect.bottom = lockTimeRect.top + lockTimeHeight;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        layoutChild(titleView, titleRect);
        layoutChild(dateView, dateRect);
        layoutChild(dividerView, dividerRect);
        layoutChild(historyIcon, historyRect);
        layoutChild(lockTimeView, lockTimeRect);
        layoutChild(newView, newRect);
        layoutChild(payView, payRect);
    }

    public void setEpisodeData(ComicDetailEpisodesResult.ComicEpisode data) {
        // Shows the row, fills title and formatted date, and clears any unlock text left from
        // earlier data.
        setVisibility(VISIBLE);
        titleView.setText(data.title);
        dateView.setText(ActivityNavigator.formatDate(data.time));
        lockTimeView.setText("");
    }

    public void setIsNew(boolean isNew) {
        this.isNew = isNew;
    }

    /**
     * 设置是否有历史浏览位置标志
     */
    public void setHistoryVisible(boolean isHas) {
        historyIcon.setVisibility(isHas ? VISIBLE : GONE);
    }

    /**
     * 设置时间
     */
    public void setDateTime(long time) {
        // A time of 0 hides the date with INVISIBLE, which keeps its space, so the title stays
        // where dateHeight placed it.
        if (time != 0) {
            dateView.setText(ActivityNavigator.formatDate(time));
        } else
            dateView.setVisibility(INVISIBLE);
    }

    /**
     * 显示解锁时间
     */
    public void setLockTime(int time) {
        // The lock-time label and the pay badge share the right side, so showing the label hides
        // the badge.
        payView.setVisibility(GONE);
        lockTimeView.setVisibility(VISIBLE);
        lockTimeView.setText(getResources().getString(R.string.detail_unlock_text, time));
    }

    /**
     * 已解锁
     */
    public void showUnlock() {
        // Clears the text so the unlock drawable shows alone; unlike showPaid it leaves isPaid as
        // it is.
        payView.setVisibility(VISIBLE);
        payView.setText("");
        payView.setBackgroundResource(R.drawable.detail_episode_item_unlock);
        lockTimeView.setVisibility(GONE);
    }

    /**
     * 隐藏分割线
     */
    public void hideDivider() {
        dividerView.setVisibility(GONE);
    }

    /**
     * 设置为已付费
     */
    public void showPaid() {
        // Setting isPaid makes getState return 2, and the empty text makes measurePayView size the
        // badge as a square.
        isPaid = true;
        payView.setVisibility(VISIBLE);
        payView.setText("");
        payView.setBackgroundResource(R.drawable.has_paid);
        lockTimeView.setVisibility(GONE);
    }

    /**
     * 需要付费
     */
    public void setNeedPay(final ComicDetailEpisodesResult.ComicEpisode.FeeInformation feeInformation) {
        // A null fee or a price of 0 or below counts as free, so the row reports state 0 or 4.
        if (feeInformation == null || feeInformation.price <= 0) {// 免费
            isPaid = false;
            feeState = 0;
            payView.setVisibility(GONE);
            lockTimeView.setVisibility(GONE);
        } else {// 金币
            // isPaid is cleared in both branches, so only a later showPaid brings the row back to
            // state 2.
            isPaid = false;
            feeState = 1;
            payView.setVisibility(VISIBLE);
            payView.setText(getResources().getString(R.string.rice, feeInformation.price));
            payView.setBackgroundResource(R.drawable.book_episode_item_red_bg);
            lockTimeView.setVisibility(GONE);
        }
    }

    public void hidePayAndLock() {
        // Hides the views only; isPaid and feeState stay, so getState still reports the same
        // state.
        payView.setVisibility(GONE);
        lockTimeView.setVisibility(GONE);
    }

    /**
     * 设置是否已读
     */
    public void setHasRead(boolean isRead) {
        if (isRead) {
            titleView.setTextColor(getResources().getColor(R.color.gray_text_color));
        } else {
            titleView.setTextColor(getResources().getColor(R.color.black));
        }
    }

    /**
     * @return 0:免费新书,1:金币,2:已付费,3:金币新书,4:免费非新书
     */
    private int getState() {
        // Paid wins over everything; otherwise isNew and feeState pick one of the other four, e.g.
        // isNew true with feeState 1 gives 3.
        if (isPaid) {
            return 2;
        } else if (isNew) {
            if (feeState == 0)
                return 0;
            else
                return 3;
        } else {
            if (feeState == 0)
                return 4;
            else
                return 1;
        }
    }
}
