/*
 * Lays out a small selectable option as one compound view, with an icon on the left and a text
 * label on the right. The init hooks load the label's left padding, create two bounds rects and
 * inflate the two children. onMeasure then sizes both children at their natural size and stores
 * their bounds, and onLayout only copies those bounds onto the children. The whole size is worked
 * out once, while the inherited measuredWidth or measuredHeight is still zero, and reused on later
 * passes.
 */
package com.sysato.comic.layouts.feedback;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import com.sysato.comic.R;

import view.BaseCompoundView;

public class FeedBackSelectView extends BaseCompoundView {
    private TextView selectTextView;
    private ImageView selectView;
    private Drawable selectDrawable;
    private int selectViewWidth;
    private int selectViewHeight;
    private int selectTextWidth;
    private int selectTextHeight;
    private int textPaddingLeft;
    private Rect selectViewBounds;
    private Rect selectTextBounds;

    public FeedBackSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initSpacing(Context context) {
        // Gap kept between the icon and the label; it is added into the total width in onMeasure.
        textPaddingLeft = (int) context.getResources().getDimension(R.dimen.feed_back_submit_type_text_padding_left);
    }

    @Override
    public void initRects(Context context) {
        selectViewBounds = new Rect();
        selectTextBounds = new Rect();
    }

    @Override
    public void initViews(Context context) {
        // Attaches the inflated children to this view, so the lookups below must come after it.
        LayoutInflater.from(context).inflate(R.layout.activity_feed_back_submit_type_view, this);
        selectView = findViewById(R.id.feed_back_select_view);
        selectTextView = findViewById(R.id.feed_back_select_text_view);
        selectDrawable = loadDrawable(R.drawable.feed_back_type_selector, selectView);
    }

    @Override
    public void initSizes(Context context) {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's measure specs are not read here. The first pass fixes the size and later
        // passes return the stored values, so label or icon changes made after that do not change
        // the size.
        if (measuredWidth == 0 || measuredHeight == 0) {
            measureSelectText();
            selectTextView.measure(MeasureSpec.makeMeasureSpec(selectTextWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(selectTextHeight, MeasureSpec.EXACTLY));
            measureSelectView();
            selectView.measure(MeasureSpec.makeMeasureSpec(selectViewWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(selectViewHeight, MeasureSpec.EXACTLY));
            // Icon, gap and label side by side: an icon 24 wide, a gap of 10 and a label 100 wide
            // give 134.
            measuredWidth = textPaddingLeft + selectViewWidth + selectTextWidth;
            // Height follows the label only; the icon is centered against it in layoutSelectView.
            measuredHeight = selectTextHeight;
            // Both layout helpers read measuredWidth and measuredHeight, so they must run after
            // those are set.
            layoutSelectText();
            layoutSelectView();
        }
        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        selectTextView.layout(selectTextBounds.left, selectTextBounds.top, selectTextBounds.right, selectTextBounds.bottom);
        selectView.layout(selectViewBounds.left, selectViewBounds.top, selectViewBounds.right, selectViewBounds.bottom);
    }

    private void measureSelectView() {
        // Measures the icon at its natural size first, then fixes it to that size with EXACTLY
        // specs.
        selectView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        selectViewWidth = selectView.getMeasuredWidth();
        selectViewHeight = selectView.getMeasuredHeight();
        selectView.measure(MeasureSpec.makeMeasureSpec(selectViewWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(selectViewHeight, MeasureSpec.EXACTLY));
    }

    private void measureSelectText() {
        selectTextView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        selectTextWidth = selectTextView.getMeasuredWidth();
        selectTextHeight = selectTextView.getMeasuredHeight();
    }

    private void layoutSelectView() {
        selectViewBounds.left = 0;
        selectViewBounds.right = selectViewWidth;
        // Shift binds looser than minus, so this is (measuredHeight - selectViewHeight) / 2. A
        // label 40 high and an icon 24 high give a top of 8. An icon taller than the label gets a
        // negative top.
        selectViewBounds.top = measuredHeight - selectViewHeight >> 1;
        selectViewBounds.bottom = selectViewBounds.top + selectViewHeight;
    }

    private void layoutSelectText() {
        selectTextBounds.right = measuredWidth;
        // The label sits flush right, so its left edge is measuredWidth minus its width: 134 - 100
        // = 34. That leaves the 10 pixel gap after an icon ending at 24.
        selectTextBounds.left = selectTextBounds.right - selectTextWidth;
        selectTextBounds.top = 0;
        selectTextBounds.bottom = selectTextBounds.top + selectTextHeight;
    }

    public final ImageView getSelectView() {
        return selectView;
    }

    public final TextView getSelectTextView() {
        return selectTextView;
    }
}
