/*
 * Lays out a comment input bar with an edit field on the left and a publish button on the right,
 * on one row. The width comes from the screen width in initSizes. onMeasure measures the button at
 * its natural size, gives the edit field the remaining width, and takes the height from the
 * field's natural height plus top and bottom padding. Sizes and rects are computed only while
 * measuredWidth or measuredHeight is zero, and onLayout places both children at those rects.
 * editBackground is kept so releaseBackground can clear its callback.
 */
package com.sysato.comic.layouts.detail;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.sysato.comic.R;
import androidx.core.content.ContextCompat;

import view.BaseCompoundView;

public class DetailCommentEditView extends BaseCompoundView {

    private Drawable editBackground;
    private EditText editView;
    private Rect editRect;
    private TextView publishView;
    private Rect publishRect;

    private int paddingLeft, paddingTop, paddingRight, paddingBottom, publishPaddingLeft;
    private int editWidth, editHeight, publishWidth, publishHeight;

    /**
     * Delegates so that both constructors set the bar background.
     */
    public DetailCommentEditView(Context context) {
        this(context, null);
    }

    public DetailCommentEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundResource(R.drawable.detail_comment_input_box_bg);
    }

    /**
     * Measures with no constraint in either direction to get the button's natural size.
     */
    private void measurePublishView() {
        publishView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        publishWidth = publishView.getMeasuredWidth();
        publishHeight = publishView.getMeasuredHeight();
    }

    /**
     * The edit field takes the width left after both side paddings, the button and the gap before
     * it. With width 1080, paddings 24, button 120 and gap 16, that is 1080 - 24 - 24 - 120 - 16 =
     * 896. The field is measured unconstrained only to read its natural height, and publishWidth
     * must already be set.
     */
    private void measureEditView() {
        editWidth = measuredWidth - paddingLeft - paddingRight - publishWidth - publishPaddingLeft;
        editView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        editHeight = editView.getMeasuredHeight();
    }

    private void layoutPublishRect() {
        publishRect.right = measuredWidth - paddingRight;
        publishRect.left = publishRect.right - publishWidth;
        // Precedence makes this (measuredHeight - publishHeight) >> 1. It is negative if the button is
        // taller than the view.
        publishRect.top = measuredHeight - publishHeight >> 1;
        publishRect.bottom = publishRect.top + publishHeight;
    }

    /**
     * Because onMeasure sets measuredHeight to editHeight plus both vertical paddings, top works
     * out to (paddingTop + paddingBottom) >> 1. With 10 and 14, top is 12 rather than paddingTop.
     */
    private void layoutEditRect() {
        editRect.left = paddingLeft;
        editRect.right = editRect.left + editWidth;
        editRect.top = measuredHeight - editHeight >> 1;
        editRect.bottom = editRect.top + editHeight;
    }

    @Override
    public void initRects(Context context) {
        editRect = new Rect();
        publishRect = new Rect();
    }

    /**
     * Detaches the edit background drawable from its callback so it no longer invalidates a view.
     * initViews must have run first, or editBackground is null.
     */
    public final void releaseBackground() {
        editBackground.setCallback(null);
    }

    @Override
    public void initViews(Context context) {
        final LayoutInflater inflater = LayoutInflater.from(context);

        inflater.inflate(R.layout.activity_detail_comment_input_view, this);
        
        editView = (EditText) findViewById(R.id.detail_comment_edit_view);
        publishView = (TextView) findViewById(R.id.detail_comment_published_view);

        // Kept in a field so releaseBackground reaches the same drawable instance that is set on
        // the edit field.
        editBackground = ContextCompat.getDrawable(context, R.drawable.detail_comment_edit_bg);
        editView.setBackground(editBackground);
    }

    @Override
    public void initSpacing(Context context) {
        final Resources resources = context.getResources();
        // Left and right use the same dimension, and top and bottom only feed the bar height.
        paddingRight = paddingLeft = (int) resources.getDimension(R.dimen.detail_comment_input_padding_left);
        paddingTop = (int) resources.getDimension(R.dimen.detail_comment_input_padding_top);
        paddingBottom = (int) resources.getDimension(R.dimen.detail_comment_input_padding_bottom);
        publishPaddingLeft = (int) resources.getDimension(R.dimen.detail_comment_publish_padding_left);
    }

    @Override
    public void initSizes(Context context) {
        // onMeasure never reads the width spec, so the display width in pixels set here is the
        // only source of the bar width.
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);

        measuredWidth = dm.widthPixels;
    }

    public final EditText getEditView() {
        return editView;
    }

    /**
     * Places both children at the rects cached in onMeasure and ignores the given bounds.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        editView.layout(editRect.left, editRect.top, editRect.right, editRect.bottom);
        publishView.layout(publishRect.left, publishRect.top, publishRect.right, publishRect.bottom);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (measuredWidth == 0 || measuredHeight == 0) {
            // The button is measured first because the edit width subtracts publishWidth. The
            // second measure then fixes it exactly at the natural size just read.
            measurePublishView();

            publishView.measure(MeasureSpec.makeMeasureSpec(publishWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(publishHeight, MeasureSpec.EXACTLY));

            measureEditView();
            editView.measure(MeasureSpec.makeMeasureSpec(editWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(editHeight, MeasureSpec.EXACTLY));

            // The height follows the edit field and the paddings only; the button's height does
            // not enter it.
            measuredHeight = editHeight + paddingTop + paddingBottom;

            // Both rects centre on measuredHeight, so they must follow the line above.
            layoutEditRect();
            layoutPublishRect();
        }

        // Both specs are ignored, and the cached size is reported on every pass.
        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    /**
     * Only the publish button gets the listener; the edit field's text is reached through
     * getEditView.
     */
    public final void setSendCommentClick(OnClickListener listener) {
        publishView.setOnClickListener(listener);
    }
}
