/*
 * Builds a settings row with a name on the left, a content text, a check box and a LinearLayout
 * toward the right, and a one-pixel line along the bottom. Sizes and rects are worked out only
 * when measuredWidth or measuredHeight is zero. In that case each child is measured unconstrained,
 * then the layout helpers run in a fixed order. Later passes reuse the cached values and only
 * re-measure each child exactly at them. refreshLayout clears the height to force the first path
 * again, and onLayout copies the cached rects onto the children.
 */
package com.sysato.comic.layouts.items;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sysato.comic.mine.R;

import view.BaseCompoundView;

public class SettingsItemView extends BaseCompoundView {

    private Rect nameRect;

    private TextView nameView;

    private int nameWidth;

    private int nameHeight;

    private Rect contentRect;

    private TextView contentView;

    private TextView noticeNumView;

    private int contentWidth;

    private int contentHeight;

    private Rect checkBoxRect;

    private CheckBox checkBox;

    private int checkBoxWidth;

    private int checkBoxHeight;

    private Rect iconRect;

    private ImageView iconView;

    private int iconWidth;

    private int iconHeight;

    private Rect layoutRect;

    private LinearLayout linearLayout;

    private int layoutWidth;

    private int layoutHeight;

    private int leftPadding;

    private int topPadding;

    private int rightMargin;

    private int bottomPadding;

    private int innerEndMargin;

    public SettingsItemView(Context context, AttributeSet attrs) {
        super(context, attrs);

        setBackgroundResource(com.sysato.comic.base.ui.R.drawable.X);
    }

    /**
     * Right-aligns the check box to the content's right edge less innerEndMargin, so
     * layoutContentRect must run first.
     */
    private void layoutCheckBoxRect() {
        checkBoxRect.right = contentRect.right - innerEndMargin;
        checkBoxRect.left = contentRect.right - innerEndMargin - checkBoxWidth;
        // Sits in its own slot below topPadding, the same slot that sets the row height.
        checkBoxRect.top = topPadding;
        checkBoxRect.bottom = topPadding + checkBoxHeight;
    }

    private void measureCheckBox() {
        checkBox.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        checkBoxWidth = checkBox.getMeasuredWidth();
        checkBoxHeight = checkBox.getMeasuredHeight();
    }

    private void layoutContentRect() {
        // Content is right-aligned to the row: measuredWidth 1080, rightMargin 40 and a content
        // width of 200 give x 840 to 1040.
        contentRect.right = measuredWidth - rightMargin;
        contentRect.left = measuredWidth - rightMargin - contentWidth;
        /**
         * both top and bottom are the same as nameRect's
         */
        contentRect.top = nameRect.top;
        contentRect.bottom = nameRect.bottom;
    }

    private void measureContent() {
        contentView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        contentWidth = contentView.getMeasuredWidth();
        contentHeight = contentView.getMeasuredHeight();
    }

    /**
     * Needs measuredHeight already set, because the line is pinned to the row's bottom edge.
     */
    private void layoutIconRect() {
        iconRect.right = measuredWidth;
        iconRect.left = measuredWidth - iconWidth;
        iconRect.bottom = measuredHeight;
        iconRect.top = measuredHeight - iconHeight;
    }

    private void measureIcon() {
        // This unconstrained measure does not decide the size, since both values are overwritten
        // just after it.
        iconView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        // one pixel high, from the left padding to the right edge
        iconWidth = measuredWidth - leftPadding;
        iconHeight = 1;
    }

    private void layoutNameRect() {
        nameRect.left = leftPadding;
        nameRect.right = leftPadding + nameWidth;
        // Shifting right by one halves the free space to centre the name. Height 101 and name
        // height 41 give a top of 30, and the one-pixel line counts in that height.
        nameRect.top = (measuredHeight - nameHeight) >> 1;
        nameRect.bottom = nameRect.top + nameHeight;
    }

    private void measureName() {
        nameView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        nameWidth = nameView.getMeasuredWidth();
        nameHeight = nameView.getMeasuredHeight();
    }

    /**
     * Shares the check box's right edge and is centred vertically the same way as the name.
     */
    private void layoutLayoutRect() {
        layoutRect.right = contentRect.right - innerEndMargin;
        layoutRect.left = contentRect.right - innerEndMargin - layoutWidth;
        layoutRect.top = (measuredHeight - layoutHeight) >> 1;
        layoutRect.bottom = layoutRect.top + layoutHeight;
    }

    private void measureLayout() {
        linearLayout.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        layoutWidth = linearLayout.getMeasuredWidth();
        layoutHeight = linearLayout.getMeasuredHeight();
    }

    @Override
    public void initSpacing(Context context) {
        Resources res = context.getResources();

        // getDimension returns float pixels, and the casts drop any fraction.
        leftPadding = (int) res.getDimension(R.dimen.g);
        topPadding = (int) res.getDimension(R.dimen.h);
        rightMargin = (int) res.getDimension(R.dimen.e);
        bottomPadding = (int) res.getDimension(R.dimen.f);
    }

    @Override
    public void initRects(Context context) {
        nameRect = new Rect();
        contentRect = new Rect();
        checkBoxRect = new Rect();
        iconRect = new Rect();
        layoutRect = new Rect();
    }

    @Override
    public void initSizes(Context context) {
        DisplayMetrics metrics;
        WindowManager wm;

        wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);

        // Sets the width from the display. onMeasure never reads its width spec, so the row stays
        // at this width.
        measuredWidth = metrics.widthPixels;
    }

    @Override
    public void initViews(Context context) {
        LayoutInflater inflater;

        inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.n, this);

        nameView = findViewById(R.id.w1);
        contentView = findViewById(R.id.r1);
        // A fixed text colour is set in code, replacing any colour the inflated layout gave this
        // view.
        contentView.setTextColor(Color.argb(0xbf, 0x00, 0xc4, 0x7c));
        checkBox = findViewById(R.id.A1);
        iconView = findViewById(R.id.t1);
        linearLayout = findViewById(R.id.x1);
        noticeNumView = findViewById(R.id.y1);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Children are placed from the cached rects; the l, t, r and b arguments are ignored.
        nameView.layout(nameRect.left, nameRect.top, nameRect.right, nameRect.bottom);
        contentView.layout(contentRect.left, contentRect.top, contentRect.right, contentRect.bottom);
        checkBox.layout(checkBoxRect.left, checkBoxRect.top, checkBoxRect.right, checkBoxRect.bottom);
        iconView.layout(iconRect.left, iconRect.top, iconRect.right, iconRect.bottom);
        linearLayout.layout(layoutRect.left, layoutRect.top, layoutRect.right, layoutRect.bottom);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Runs on the first pass or after refreshLayout. Measure steps come before layout steps,
        // and name before content, because each layout helper reads sizes or rects set earlier.
        if (measuredWidth == 0 || measuredHeight == 0) {
            measureName();
            measureContent();
            measureCheckBox();
            measureIcon();
            measureLayout();

            // The check box alone sets the content height: paddings of 20 and 20, a check box of
            // 60 and the one-pixel line give 101.
            measuredHeight = topPadding + checkBoxHeight + bottomPadding + iconHeight;

            layoutNameRect();
            layoutContentRect();
            layoutCheckBoxRect();
            layoutIconRect();
            layoutLayoutRect();
        }

        // Even when the values are cached, each child is measured again exactly at its stored
        // size, so every child has a measure pass before onLayout places it.
        nameView.measure(MeasureSpec.makeMeasureSpec(nameWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(nameHeight, MeasureSpec.EXACTLY));
        contentView.measure(MeasureSpec.makeMeasureSpec(contentWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(contentHeight, MeasureSpec.EXACTLY));
        checkBox.measure(MeasureSpec.makeMeasureSpec(checkBoxWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(checkBoxHeight, MeasureSpec.EXACTLY));
        iconView.measure(MeasureSpec.makeMeasureSpec(iconWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(iconHeight, MeasureSpec.EXACTLY));
        linearLayout.measure(MeasureSpec.makeMeasureSpec(layoutWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(layoutHeight, MeasureSpec.EXACTLY));

        // Both specs are ignored, and the row reports its cached size whatever the parent asks.
        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    public final void setCheckListener(final CompoundButton.OnCheckedChangeListener onCheckedChangeListener) {
        checkBox.setOnCheckedChangeListener(onCheckedChangeListener);
    }

    public final void setChecked(boolean checked) {
        checkBox.setChecked(checked);
    }

    public final void setContentText(String content) {
        contentView.setText(content);
    }

    /**
     * Takes a string resource id; the String overload below sets literal text.
     */
    public final void setNameText(int resId) {
        nameView.setText(resId);
    }

    public final void setNoticeNumText(String content) {
        noticeNumView.setText(content);
    }

    /**
     * Hiding changes only visibility. No measure or layout step here reads it, so the other
     * children keep their slots.
     */
    public final void hideCheckBox() {
        checkBox.setVisibility(GONE);
    }

    public final void hideContent() {
        contentView.setVisibility(GONE);
    }

    public final void hideLayout() {
        linearLayout.setVisibility(GONE);
    }

    public final void setNameText(String content) {
        nameView.setText(content);
    }

    public final void showCheckBox() {
        checkBox.setVisibility(VISIBLE);
    }

    /**
     * Shows the view held in iconView, which is the one-pixel strip along the bottom.
     */
    public final void showArrow() {
        iconView.setVisibility(VISIBLE);
    }

    /**
     * Drops the cached height, so the next pass measures the row with its new texts and views (the
     * width stays the screen's, which only initSizes gives).
     */
    public final void refreshLayout() {
        measuredHeight = 0;
        requestLayout();
    }
}
