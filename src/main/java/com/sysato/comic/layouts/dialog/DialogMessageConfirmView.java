/*
 * Builds the content of a confirmation dialog: an icon filling the whole view as background, a
 * title, a message, and cancel and confirm buttons in the bottom-right corner, all placed by hand.
 * initViews inflates the children from a layout. The first onMeasure computes every size and Rect
 * and caches them in fields. Later passes only re-measure children exactly to the cached sizes,
 * and onLayout places each child in its Rect. The setters change text, listeners or visibility but
 * do not reset the cache, so text set after the first measure is laid out in the sizes computed
 * then.
 */
package com.sysato.comic.layouts.dialog;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.StringRes;

import com.sysato.comic.base.ui.R;

import view.BaseCompoundView;

public class DialogMessageConfirmView extends BaseCompoundView {

    /**
     * Both paddings and the minimum button width are read from dimension resources in initSpacing.
     */
    private int outerPadding;
    private int innerPadding;
    private int minButtonWidth;
    private int iconWidth;
    private int iconHeight;
    private int titleWidth;
    private int titleHeight;
    private int messageWidth;
    private int messageHeight;
    private int confirmWidth;
    private int confirmHeight;
    private int cancelWidth;
    private int cancelHeight;

    /**
     * Rect of the icon, which covers the full measured view.
     */
    private Rect bounds;
    private Rect titleBounds;
    private Rect messageBounds;
    private Rect cancelBounds;
    private Rect confirmBounds;

    private ImageView iconView;
    private TextView titleView;
    private TextView messageView;
    private TextView cancelView;
    private TextView confirmView;

    public DialogMessageConfirmView(Context context) {
        this(context, null);
    }

    public DialogMessageConfirmView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initSpacing(Context context) {
        Resources resources = context.getResources();
        outerPadding = (int) resources.getDimension(R.dimen.c);
        innerPadding = (int) resources.getDimension(R.dimen.d);
        minButtonWidth = (int) resources.getDimension(R.dimen.a);
    }

    @Override
    public void initRects(Context context) {
        bounds = new Rect();
        titleBounds = new Rect();
        messageBounds = new Rect();
        cancelBounds = new Rect();
        confirmBounds = new Rect();
    }

    @Override
    public void initSizes(Context context) {

    }

    @Override
    public void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.q, this);
        iconView = findViewById(R.id.j);
        titleView = findViewById(R.id.n);
        messageView = findViewById(R.id.m);
        cancelView = findViewById(R.id.k);
        confirmView = findViewById(R.id.l);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        layoutChild(iconView, bounds);
        layoutChild(titleView, titleBounds);
        layoutChild(messageView, messageBounds);
        layoutChild(cancelView, cancelBounds);
        layoutChild(confirmView, confirmBounds);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Sizes and child bounds are computed once and reused afterwards
        if (measuredWidth == 0 || measuredHeight == 0) {
            // Uses the smaller spec dimension minus both outer paddings. Example: 1080 by 1920
            // with outerPadding 40 gives 1000, and innerPadding 30 then gives contentWidth 940.
            measuredWidth = Math.min(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec)) - outerPadding * 2;
            int contentWidth = measuredWidth - innerPadding * 2;
            // The title may come out narrower than the content width (AT_MOST), while the message
            // is forced to the full content width (EXACTLY) and wraps to it.
            titleView.measure(MeasureSpec.makeMeasureSpec(contentWidth, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            titleWidth = titleView.getMeasuredWidth();
            titleHeight = titleView.getMeasuredHeight();
            messageView.measure(MeasureSpec.makeMeasureSpec(contentWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            messageWidth = messageView.getMeasuredWidth();
            messageHeight = messageView.getMeasuredHeight();
            measureWrapped(confirmView);
            // Buttons are at least minButtonWidth wide: a measured 90 with a minimum of 120 gives
            // 120.
            confirmWidth = Math.max(confirmView.getMeasuredWidth(), minButtonWidth);
            confirmHeight = confirmView.getMeasuredHeight();
            measureWrapped(cancelView);
            cancelWidth = Math.max(cancelView.getMeasuredWidth(), minButtonWidth);
            cancelHeight = cancelView.getMeasuredHeight();
            // Four inner paddings: above the title, between title and message, between message and
            // buttons, and below the buttons. Example: padding 30, title 50, message 200, buttons
            // 60 and 56 give 120 + 50 + 200 + 60 = 430.
            measuredHeight = innerPadding * 4 + titleHeight + messageHeight + Math.max(confirmHeight, cancelHeight);
            iconWidth = measuredWidth;
            iconHeight = measuredHeight;
            bounds.left = 0;
            bounds.right = iconWidth;
            bounds.top = 0;
            bounds.bottom = iconHeight;
            // The first assignment to right is overwritten on the next line. Confirm ends
            // innerPadding from the right and bottom edges: width 1000, padding 30, button 120
            // give left 850, right 970.
            confirmBounds.left = confirmBounds.right = iconWidth - innerPadding - confirmWidth;
            confirmBounds.right = iconWidth - innerPadding;
            confirmBounds.bottom = iconHeight - innerPadding;
            confirmBounds.top = confirmBounds.bottom - confirmHeight;
            // Cancel sits innerPadding left of confirm and is bottom-aligned with it: continuing
            // the example with a 120-wide button gives right 820, left 700.
            cancelBounds.left = cancelBounds.right = confirmBounds.left - innerPadding - cancelWidth;
            cancelBounds.right = confirmBounds.left - innerPadding;
            cancelBounds.bottom = confirmBounds.bottom;
            cancelBounds.top = cancelBounds.bottom - cancelHeight;
            // The title and message are left-aligned at innerPadding, and the message starts
            // innerPadding below the title.
            titleBounds.left = innerPadding;
            titleBounds.right = titleBounds.left + titleWidth;
            titleBounds.top = innerPadding;
            titleBounds.bottom = titleBounds.top + titleHeight;
            messageBounds.left = innerPadding;
            messageBounds.right = messageBounds.left + messageWidth;
            messageBounds.top = titleBounds.bottom + innerPadding;
            messageBounds.bottom = messageBounds.top + messageHeight;

        }

        // Runs on every pass, including cached ones, so children always get their computed sizes.
        measureExactly(iconView, iconWidth, iconHeight);
        measureExactly(titleView, titleWidth, titleHeight);
        measureExactly(messageView, messageWidth, messageHeight);
        measureExactly(cancelView, cancelWidth, cancelHeight);
        measureExactly(confirmView, confirmWidth, confirmHeight);

        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    public void setCancelClickListener(View.OnClickListener listener) {
        cancelView.setOnClickListener(listener);
    }

    public void setCancelText(@StringRes int textRes) {
        cancelView.setText(textRes);
    }

    public void setCancelViewVisible(boolean visible) {
        cancelView.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setConfirmClickListener(View.OnClickListener listener) {
        confirmView.setOnClickListener(listener);
    }

    public void setConfirmTag(Object tag) {
        confirmView.setTag(tag);
    }

    public void setConfirmText(@StringRes int textRes) {
        confirmView.setText(textRes);
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }

    public void setMessage(@StringRes int textRes) {
        messageView.setText(textRes);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setTitle(@StringRes int textRes) {
        titleView.setText(textRes);
    }
}
