/*
 * Lays out one row of tag labels, one TextView per title, left to right with fixed spacing, and
 * shows only the leading tags that fit the measured width. setTagTitles rebuilds everything in
 * order: clearTags drops the old views, spacing is read, a label is built per title, then one Rect
 * per label is allocated. initRects must run after initViews because it sizes itself from
 * tagViews. onMeasure fixes visibleCount and fills the Rects, and onLayout places those labels.
 * The row's height is that of the first label.
 */
package com.sysato.comic.layouts.detail;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.sysato.comic.detail.R;

import view.BaseCompoundView;

public class DetailInfoTagView extends BaseCompoundView {
    private int paddingHorizontal;
    private int paddingVertical;
    /**
     * Input titles; after a rebuild, tagViews, tagWidths and tagBounds all have this array's
     * length.
     */
    private String[] tagTitles;
    private TextView[] tagViews;
    private int[] tagWidths;
    private int tagHeight;
    private int tagSpacing;

    private Rect[] tagBounds;
    /**
     * Count of leading tags that fit, written by each onMeasure and reset to 0 by clearTags.
     */
    private int visibleCount = 0;

    public DetailInfoTagView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void clearTags() {
        tagViews = null;
        tagWidths = null;
        tagBounds = null;
        visibleCount = 0;
        tagHeight = 0;
        // Detaches the previous labels so a repeated setTagTitles does not stack old and new
        // children.
        removeAllViews();
    }

    @Override
    public void initSpacing(Context context) {
        Resources resources = getResources();
        tagSpacing = (int) resources.getDimension(R.dimen.detail_tag_spacing);
        paddingVertical = (int) resources.getDimension(R.dimen.detail_tag_padding_vertical);
        paddingHorizontal = (int) resources.getDimension(R.dimen.detail_tag_padding_horizontal);
    }

    @Override
    public void initRects(Context context) {
        // With null titles no views are built and tagBounds stays null; onMeasure and onLayout
        // both guard on tagViews, so it is never read.
        if (tagViews != null) {
            tagBounds = new Rect[tagViews.length];
            for (int i = 0; i < tagBounds.length; i++) {
                tagBounds[i] = new Rect();
            }
        }
    }

    @Override
    public void initSizes(Context context) {

    }

    @Override
    public void initViews(Context context) {
        if (tagTitles != null) {
            tagViews = new TextView[tagTitles.length];
            tagWidths = new int[tagTitles.length];
            for (int i = 0; i < tagViews.length; i++) {
                tagViews[i] = new TextView(context);
                tagViews[i].setText(tagTitles[i]);
                tagViews[i].setTextColor(getResources().getColor(R.color.detail_tag_text));
                tagViews[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                tagViews[i].setBackgroundResource(R.drawable.detail_tag_bg);
                // Padding is set before any measure, so measured widths include it; initSpacing
                // must have run first or the padding is 0.
                tagViews[i].setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical);
                tagViews[i].setGravity(Gravity.CENTER);
                addView(tagViews[i]);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (tagViews != null) {
            // Only the tags counted by the last onMeasure get bounds. Tags beyond visibleCount
            // stay attached but are laid out with zero size.
            for (int i = 0; i < visibleCount; i++) {
                layoutChild(tagViews[i], tagBounds[i]);
            }
            for (int i = visibleCount; i < tagViews.length; i++) {
                tagViews[i].layout(0, 0, 0, 0);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The spec size is used as the width whatever the spec mode is.
        measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
        visibleCount = 0;
        measuredHeight = 0;
        if (tagViews != null) {
            int left = 0;
            // Only the tags that fit on a single line are shown
            for (int i = 0; i < tagViews.length; i++) {
                measureWrapped(tagViews[i]);
                // tagHeight comes from the first label before the fit check, so it is set even
                // when that label does not fit.
                if (i == 0) {
                    tagHeight = tagViews[i].getMeasuredHeight();
                }
                tagWidths[i] = tagViews[i].getMeasuredWidth();
                int right = left + tagWidths[i];
                // The spacing after a tag is added only after the check, so trailing spacing never
                // counts against the width. Example: width 300, spacing 8, widths 100, 120, 90
                // give 0..100 (left 108), 108..228 (left 236), then 236..326 > 300, so
                // visibleCount is 2.
                if (right <= measuredWidth) {
                    visibleCount++;
                    left = right + tagSpacing;
                } else {
                    break;
                }
            }
            // Height stays the first label's height even when visibleCount is 0; it is 0 only when
            // no labels exist.
            measuredHeight = tagHeight;
            left = 0;
            // Repeats the same left-to-right accumulation as the fit loop, so each Rect matches
            // the widths just measured; all tops are 0.
            for (int i = 0; i < visibleCount; i++) {
                Rect bounds = tagBounds[i];
                bounds.left = left;
                bounds.right = left + tagWidths[i];
                bounds.top = 0;
                bounds.bottom = tagHeight;
                left = bounds.right + tagSpacing;
            }
        }
        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    public void setTagTitles(String[] titles) {
        // Order matters: views must be cleared before tagTitles is replaced, and spacing read
        // before views are padded.
        clearTags();
        tagTitles = titles;
        initSpacing(getContext());
        initViews(getContext());
        initRects(getContext());
    }
}
