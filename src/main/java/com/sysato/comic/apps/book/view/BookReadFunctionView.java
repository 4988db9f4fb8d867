/*
 * Draws a reader's one-row bottom bar: previous-episode and next-episode dock items at the two
 * ends and a page label between them. The width comes from the display in initScreen and the
 * height from the previous-episode item; onMeasure turns both into three Rects once, onLayout
 * applies them, and showPage only changes the label text.
 */
package com.sysato.comic.apps.book.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.widget.TextView;

import com.sysato.comic.R;
import com.sysato.comic.layouts.BaseItemView;
import com.sysato.comic.layouts.DockBarItemView;

public class BookReadFunctionView extends BaseItemView {
    public DockBarItemView lastEpisodeView;
    public DockBarItemView nextEpisodeView;
    private TextView pageView;

    private int padding;

    private int itemHeight;
    private int itemWidth;
    private int pageHeight;
    private int pageWidth;

    private Rect lastEpisodeRect;
    private Rect nextEpisodeRect;
    private Rect pageRect;

    public BookReadFunctionView(Context context) {
        super(context);
    }

    public BookReadFunctionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundResource(R.color.title_background_color);
    }

    @Override
    public void initDimens(Context context) {
        padding = (int) context.getResources().getDimension(R.dimen.padding_middle);
    }

    @Override
    public void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.activity_book_read_function_view, this);
        lastEpisodeView = (DockBarItemView) findViewById(R.id.book_read_last_episode_view);
        nextEpisodeView = (DockBarItemView) findViewById(R.id.book_read_next_episode_view);
        pageView = (TextView) findViewById(R.id.book_read_page_view);
        lastEpisodeView.setIcon(R.drawable.read_last_episode_selector);
        nextEpisodeView.setIcon(R.drawable.read_next_episode_selector);
        lastEpisodeView.setText(R.string.book_read_last_episode_text);
        nextEpisodeView.setText(R.string.book_read_next_episode_text);
    }

    @Override
    public void initScreen(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        // Taking the display width here sets viewWidth before the first measure, so onMeasure's
        // one-time block runs because viewHeight is still 0.
        viewWidth = dm.widthPixels;
    }

    @Override
    public void initRects(Context context) {
        lastEpisodeRect = new Rect();
        nextEpisodeRect = new Rect();
        pageRect = new Rect();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (viewWidth == 0 || viewHeight == 0) {
            // Each button gets a quarter of the width inside the paddings and the page label gets
            // the rest: with width 1080 and padding 20, itemWidth = 1040 >> 2 = 260 and pageWidth
            // = 1080 - 40 - 520 = 520.
            itemWidth = ((viewWidth - (padding << 1)) >> 2);
            measureChild(lastEpisodeView);
            // The row height follows the previous-episode item's own measured height, and the page
            // label and the whole view share it.
            itemHeight = lastEpisodeView.getMeasuredHeight();
            pageWidth = viewWidth - (padding << 1) - (itemWidth << 1);
            measureChild(pageView);
            pageHeight = itemHeight;
            viewHeight = itemHeight;
            lastEpisodeRect.left = padding;
            lastEpisodeRect.right = lastEpisodeRect.left + itemWidth;
            lastEpisodeRect.top = 0;
            lastEpisodeRect.bottom = lastEpisodeRect.top + itemHeight;
            // Because pageWidth is the remainder, any pixels lost to the shift go to the label,
            // and the three rects still meet end to end from padding to padding.
            pageRect.left = lastEpisodeRect.right;
            pageRect.right = pageRect.left + pageWidth;
            pageRect.top = lastEpisodeRect.top;
            pageRect.bottom = pageRect.top + pageHeight;
            nextEpisodeRect.right = viewWidth - padding;
            nextEpisodeRect.left = nextEpisodeRect.right - itemWidth;
            nextEpisodeRect.top = lastEpisodeRect.top;
            nextEpisodeRect.bottom = nextEpisodeRect.top + itemHeight;
        }
        // Every pass hands the cached sizes to the children, even when the rects are not
        // recomputed.
        measureChild(lastEpisodeView, itemWidth, itemHeight);
        measureChild(nextEpisodeView, itemWidth, itemHeight);
        measureChild(pageView, pageWidth, pageHeight);
        setMeasuredDimension(viewWidth, viewHeight);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        layoutChild(lastEpisodeView, lastEpisodeRect);
        layoutChild(nextEpisodeView, nextEpisodeRect);
        layoutChild(pageView, pageRect);
    }

    /**
     * 设置当前阅读页码
     */
    public void showPage(int curPage, int maxPage) {
        // The text is built from R.string.book_read_show_page_text with the current page first and
        // the last page second.
        pageView.setText(getResources().getString(R.string.book_read_show_page_text, curPage, maxPage));
    }
}
