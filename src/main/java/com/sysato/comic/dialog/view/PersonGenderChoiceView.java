/*
 * Compound view with a title, one wheel listing the strings of the R.array.a resource, and sure
 * and cancel buttons. initViews inflates the layout and sets up the wheel, and getCurrentPosition
 * reports the selected index, leaving its meaning to the caller. onMeasure computes every child
 * Rect once from the width spec, stacking title, wheel and buttons, and onLayout places the
 * children in those Rects.
 */
package com.sysato.comic.dialog.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.widget.adapter.TextItemAdapter;
import com.sysato.comic.mine.R;
import com.sysato.comic.view.wheelview.widget.WheelView;

import java.util.Arrays;
import java.util.List;

import view.BaseCompoundView;

public class PersonGenderChoiceView extends BaseCompoundView {
    private int backgroundHeight;
    private Rect backgroundRect;
    private int backgroundWidth;
    private ImageView backgroundView;
    private Rect cancelRect;
    private int cancelWidth;
    private TextView cancelView;
    private int cancelHeight;
    private Rect genderRect;
    private int genderHeight;
    private WheelView genderWheel;
    /**
     * Smallest width either button gets, read from a dimension resource.
     */
    private int minButtonWidth;
    private Rect sureRect;
    private int sureWidth;
    private TextView sureView;
    private int sureHeight;
    private int spacing;
    private Rect titleRect;
    private int titleWidth;
    private TextView titleView;
    private int titleHeight;
    private int genderWidth;

    public PersonGenderChoiceView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    private WheelView.WheelViewStyle getWheelViewStyle() {
        WheelView.WheelViewStyle style = new WheelView.WheelViewStyle();
        style.textZoom = 1.4f;
        style.backgroundColor = android.R.color.transparent;
        return style;
    }

    @Override
    public void initSpacing(Context context) {
        Resources resources = context.getResources();
        this.spacing = (int) resources.getDimension(R.dimen.d);
        this.minButtonWidth = (int) resources.getDimension(R.dimen.a);
    }

    @Override
    public void initRects(Context context) {
        // onMeasure fills these Rects in place, so they must exist before measuring.
        this.backgroundRect = new Rect();
        this.titleRect = new Rect();
        this.genderRect = new Rect();
        this.sureRect = new Rect();
        this.cancelRect = new Rect();
    }

    @Override
    public void initSizes(Context context) {
    }

    @Override
    public void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.gender_choice_view, this);
        this.sureView = findViewById(R.id.C1);
        this.backgroundView = findViewById(R.id.f);
        this.genderWheel = findViewById(R.id.D);
        this.titleView = findViewById(R.id.G1);
        this.cancelView = findViewById(R.id.k);
        // Wheel data comes from a string array resource; Arrays.asList wraps the array in a
        // fixed-size list.
        List asList = Arrays.asList(getResources().getStringArray(R.array.a));
        this.genderWheel.setWheelData(asList);
        // Three rows, matching the factor 3 that onMeasure applies to genderHeight; no initial
        // selection is set here.
        this.genderWheel.setWheelSize(3);
        this.genderWheel.setLoop(true);
        this.genderWheel.setSkin(WheelView.Skin.None);
        this.genderWheel.setStyle(getWheelViewStyle());
        this.genderWheel.setWheelAdapter(new TextItemAdapter(context));
    }

    /**
     * Index into the string array shown on the wheel; callers map it to a value.
     */
    public int getCurrentPosition() {
        return this.genderWheel.getCurrentPosition();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        layoutChild(this.titleView, this.titleRect);
        layoutChild(this.backgroundView, this.backgroundRect);
        layoutChild(this.genderWheel, this.genderRect);
        layoutChild(this.sureView, this.sureRect);
        layoutChild(this.cancelView, this.cancelRect);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Computed once, while measuredWidth or measuredHeight is zero; later passes reuse it, and
        // the height spec is ignored.
        if (this.measuredWidth == 0 || this.measuredHeight == 0) {
            this.measuredWidth = View.MeasureSpec.getSize(widthMeasureSpec);
            measureWrapped(this.titleView);
            this.titleWidth = this.titleView.getMeasuredWidth();
            this.titleHeight = this.titleView.getMeasuredHeight();
            measureWrapped(this.genderWheel);
            // The wheel spans the width minus one spacing per side, so centering it below starts
            // it exactly one spacing in; e.g. width 1080 and spacing 40 give width 1000 at left
            // 40.
            this.genderWidth = this.measuredWidth - (this.spacing * 2);
            this.genderHeight = this.genderWheel.getMeasuredHeight() * 3;
            measureWrapped(this.sureView);
            int measuredWidth = this.sureView.getMeasuredWidth();
            int minWidth = this.minButtonWidth;
            this.sureWidth = Math.max(measuredWidth, minWidth);
            this.sureHeight = this.sureView.getMeasuredHeight();
            measureWrapped(this.cancelView);
            this.cancelWidth = Math.max(this.cancelView.getMeasuredWidth(), minWidth);
            this.cancelHeight = this.cancelView.getMeasuredHeight();
            this.backgroundWidth = this.measuredWidth;
            // Four spacings: above the title, title to wheel, wheel to buttons, and below the
            // buttons. E.g. spacing 40, title 60, wheel 300, buttons 100 give 160 + 60 + 300 + 100
            // = 620, with the wheel at 140 to 440 and the buttons at 480 to 580.
            this.backgroundHeight = (this.spacing * 4) + this.titleHeight + this.genderHeight + Math.max(this.sureHeight, this.cancelHeight);
            this.measuredHeight = this.backgroundHeight;
            this.backgroundRect.left = 0;
            this.backgroundRect.right = this.backgroundRect.left + this.backgroundWidth;
            this.backgroundRect.top = 0;
            this.backgroundRect.bottom = this.backgroundRect.top + this.backgroundHeight;
            Rect titleRect = this.titleRect;
            int margin = this.spacing;
            titleRect.left = margin;
            titleRect.right = margin + this.titleWidth;
            titleRect.top = margin;
            titleRect.bottom = margin + this.titleHeight;
            Rect genderRect = this.genderRect;
            int genderLeft = (this.measuredWidth - this.genderWidth) / 2;
            genderRect.left = genderLeft;
            genderRect.right = genderLeft + this.genderWidth;
            int genderTop = titleRect.bottom + margin;
            genderRect.top = genderTop;
            genderRect.bottom = genderTop + this.genderHeight;
            Rect sureRect = this.sureRect;
            int backgroundRight = this.backgroundRect.right;
            int buttonSpacing = this.spacing;
            // Buttons anchor to the bottom-right corner, sure rightmost and cancel one spacing to
            // its left, each at least minButtonWidth wide.
            int sureRight = backgroundRight - buttonSpacing;
            sureRect.right = sureRight;
            sureRect.left = sureRight - this.sureWidth;
            int buttonBottom = this.backgroundRect.bottom - buttonSpacing;
            sureRect.bottom = buttonBottom;
            sureRect.top = buttonBottom - this.sureHeight;
            Rect cancelRect = this.cancelRect;
            cancelRect.right = sureRect.left - buttonSpacing;
            cancelRect.left = cancelRect.right - this.cancelWidth;
            cancelRect.bottom = buttonBottom;
            cancelRect.top = buttonBottom - this.cancelHeight;
        }
        // Measured exactly on every pass so each child's size matches its Rect in onLayout.
        measureExactly(this.titleView, this.titleWidth, this.titleHeight);
        measureExactly(this.backgroundView, this.backgroundWidth, this.backgroundHeight);
        measureExactly(this.genderWheel, this.genderWidth, this.genderHeight);
        measureExactly(this.sureView, this.sureWidth, this.sureHeight);
        measureExactly(this.cancelView, this.cancelWidth, this.cancelHeight);
        setMeasuredDimension(this.measuredWidth, this.measuredHeight);
    }

    public void setCancelClickListener(View.OnClickListener onClickListener) {
        this.cancelView.setOnClickListener(onClickListener);
    }

    public void setSureClickListener(View.OnClickListener onClickListener) {
        this.sureView.setOnClickListener(onClickListener);
    }
}
