/*
 * Lays out a system message card. A title has a read-status icon at its right, a content text sits
 * below it, and a date under that is aligned to the icon's right edge. A thin divider follows,
 * with a background view behind everything except the divider. Sizes are measured once, icon first
 * because the title width is capped by it. Layout helpers then run in dependency order: title,
 * icon, content, date, divider, background. The result is cached in measuredHeight, and nothing in
 * this class clears it, so later text changes are not re-measured here.
 */
package com.sysato.comic.layouts.items;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.sysato.comic.message.R;

import view.BaseCompoundView;

public class SystemMessageItemFontView extends BaseCompoundView {

    private ImageView readStatusIcon;

    /**
     * The background stops at the date's bottom, so the divider below it is left out.
     */
    private void layoutBgRect() {
        bgRect.left = 0;
        bgRect.right = measuredWidth;
        bgRect.top = 0;
        bgRect.bottom = dateRect.bottom;
    }

    private void layoutContentRect() {
        contentRect.left = titleRect.left;
        contentRect.right = titleRect.left + contentWidth;
        // Content starts at titleRect.bottom, which already includes titleBottomMargin.
        contentRect.top = titleRect.bottom;
        contentRect.bottom = titleRect.bottom + contentHeight;
    }

    private void measureContent() {
        // Allows the full width minus a side margin on each side. AT_MOST lets short text report a
        // narrower width, while long text wraps into more lines and a larger height.
        contentWidth = measuredWidth - sideMargin * 2;
        contentView.measure(MeasureSpec.makeMeasureSpec(contentWidth, MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        contentHeight = contentView.getMeasuredHeight();
    }

    private void layoutDateRect() {
        // Right-aligned with the icon and placed directly under the content.
        dateRect.right = iconRect.right;
        dateRect.left = iconRect.right - dateWidth;
        dateRect.top = contentRect.bottom;
        dateRect.bottom = contentRect.bottom + dateHeight;
    }

    private void measureDate() {
        dateView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        dateWidth = dateView.getMeasuredWidth();
        dateHeight = dateView.getMeasuredHeight();
    }

    private void layoutDividerRect() {
        dividerRect.left = contentRect.left;
        dividerRect.right = measuredWidth;
        dividerRect.top = dateRect.bottom;
        // minSpacing gives the divider a fixed height of 2 pixels.
        dividerRect.bottom = dateRect.bottom + minSpacing;
    }

    private Rect iconRect;

    private int iconWidth;

    private int iconHeight;

    private Rect titleRect;

    private TextView titleView;

    private Rect contentRect;

    private TextView contentView;

    private Rect dateRect;

    private TextView dateView;

    private View dividerView;

    private int titleWidth;

    private int titleHeight;

    private int contentWidth;

    private int contentHeight;

    private int dateWidth;

    private int dateHeight;

    private Rect dividerRect;

    private View bgView;

    private Rect bgRect;

    private int sideMargin;

    private int titleTopMargin;

    private int titleBottomMargin;

    private int iconEndMargin;

    private final int minSpacing = 2;

    public SystemMessageItemFontView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void layoutIconRect() {
        iconRect.right = measuredWidth - iconEndMargin;
        iconRect.left = measuredWidth - iconEndMargin - iconWidth;
        // Centres the icon in the band from the top of the view to the title's bottom. Title top
        // margin 20, height 40 and bottom margin 10 give a bottom of 70, so a 24 pixel icon starts
        // at 23.
        iconRect.top = (titleRect.bottom - iconHeight) / 2;
        iconRect.bottom = iconRect.top + iconHeight;
    }

    private void layoutTitleRect() {
        titleRect.left = sideMargin;
        titleRect.right = sideMargin + titleWidth;
        titleRect.top = titleTopMargin;
        // The bottom margin is inside the title rect, so the title view is laid out taller than
        // its measured height by that margin.
        titleRect.bottom = titleTopMargin + titleHeight + titleBottomMargin;
    }

    private final void measureIcon() {
        Drawable d;

        // The icon's size comes from its drawable's intrinsic size rather than a measure pass, so
        // a drawable must be set before the first measure.
        d = readStatusIcon.getDrawable();
        iconWidth = d.getIntrinsicWidth();
        iconHeight = d.getIntrinsicHeight();
    }

    private void measureTitle() {
        titleView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));

        titleWidth = titleView.getMeasuredWidth();
        titleHeight = titleView.getMeasuredHeight();

        // Caps the title so it leaves room for the icon and two end margins: width 1080, icon 24
        // and margin 30 leave at most 996.
        if (titleWidth > measuredWidth - iconWidth - iconEndMargin * 2) {
            titleWidth = measuredWidth - iconWidth - iconEndMargin * 2;
        }

        measureExactly(titleView, titleWidth, titleHeight);
    }

    @Override
    public void initSpacing(Context context) {
        Resources resources;

        resources = context.getResources();
        sideMargin = resources.getDimensionPixelSize(R.dimen.message_side_margin);
        titleTopMargin = resources.getDimensionPixelSize(R.dimen.message_title_top_margin);
        titleBottomMargin = resources.getDimensionPixelSize(R.dimen.message_title_bottom_margin);
        iconEndMargin = resources.getDimensionPixelSize(R.dimen.message_icon_end_margin);

    }

    @Override
    public void initRects(Context context) {
        iconRect = new Rect();
        titleRect = new Rect();
        contentRect = new Rect();
        dateRect = new Rect();
        dividerRect = new Rect();
        bgRect = new Rect();
    }

    @Override
    public void initSizes(Context context) {
        DisplayMetrics metrics;
        WindowManager wm;

        wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        metrics = new DisplayMetrics();

        wm.getDefaultDisplay().getMetrics(metrics);
        measuredWidth = metrics.widthPixels;
    }

    @Override
    public void initViews(Context context) {
        LayoutInflater inflater;

        // Sets an opaque white background behind the card.
        setBackgroundColor(0xffffffff);
        inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.message_item_front, this);

        readStatusIcon = findViewById(R.id.k);
        titleView = findViewById(R.id.C);
        contentView = findViewById(R.id.z);
        dateView = findViewById(R.id.B);
        dividerView = findViewById(R.id.H);
        bgView = findViewById(R.id.b);
    }

    public View getBgView() {
        return bgView;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        titleView.layout(titleRect.left, titleRect.top, titleRect.right, titleRect.bottom);
        readStatusIcon.layout(iconRect.left, iconRect.top, iconRect.right, iconRect.bottom);
        contentView.layout(contentRect.left, contentRect.top, contentRect.right, contentRect.bottom);
        dateView.layout(dateRect.left, dateRect.top, dateRect.right, dateRect.bottom);
        dividerView.layout(dividerRect.left, dividerRect.top, dividerRect.right, dividerRect.bottom);
        bgView.layout(bgRect.left, bgRect.top, bgRect.right, bgRect.bottom);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Runs only while measuredWidth or measuredHeight is zero.
        if (measuredWidth == 0 || measuredHeight == 0) {
            measureIcon();
            measureTitle();

            measureContent();
            // Content is then measured at the full allowed width, not the narrower width it may
            // have reported.
            contentView.measure(MeasureSpec.makeMeasureSpec(contentWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(contentHeight, MeasureSpec.EXACTLY));

            measureDate();
            dateView.measure(MeasureSpec.makeMeasureSpec(dateWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(dateHeight, MeasureSpec.EXACTLY));

            layoutTitleRect();
            layoutIconRect();
            layoutContentRect();
            layoutDateRect();
            layoutDividerRect();
            layoutBgRect();

            // Equals the divider's bottom edge: margins of 20 and 10, title 40, content 60, date
            // 30 and the 2-pixel spacing give 162.
            measuredHeight = titleTopMargin + titleBottomMargin + titleHeight + contentHeight + dateHeight + minSpacing;
        }

        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    public void setContent(String content) {
        contentView.setText(content);
    }

    public void setDate(String date) {
        dateView.setText(date);
    }

    public void setReadStatus(boolean readStatus) {
        // Swaps the icon's drawable, but its slot keeps the size taken from the drawable at the
        // first measure.
        if (readStatus) {
            readStatusIcon.setImageResource(R.drawable.message_read);
        } else {
            readStatusIcon.setImageResource(R.drawable.message_unread);
        }
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

}
