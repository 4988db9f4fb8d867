/*
 * Builds a comment input bar from an inflated layout: a full-width one-pixel strip at the top, an
 * edit box with a send button to its right, and a left icon row beneath the edit box. The init
 * hooks inflate the children, read the spacing and create the rectangles that onMeasure fills and
 * onLayout places each child into. Geometry is worked out only while measuredWidth or
 * measuredHeight is zero; later passes reuse the cached sizes. A text watcher tracks the edit
 * box's line count and calls resetLayout when that count changes.
 */
package com.sysato.comic.layouts;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.sysato.comic.base.ui.R;
import com.bravovio.emojikeyboard.ui.widget.EmoticonsEditText;
import view.BaseCompoundView;

public class CommentEditView extends BaseCompoundView {
    private ImageView mSendView;
    private ImageView mLeftIconView;
    private EmoticonsEditText mEditText;
    private ImageView mExtraView;

    private int mSendHeight;
    private int mSendWidth;
    private int mEditWidth;
    private int mEditHeight;
    private int mExtraWidth;
    private int mExtraHeight;
    private int mLeftIconWidth;
    private int mLeftIconHeight;


    private int mVerticalPadding;
    private int mHorizontalMargin;

    /**
     * Holds the last accepted line count of the edit box. A geometry pass in onMeasure overwrites
     * it with the edit box's own count, and the text watcher compares new counts against it.
     */
    private int lineCount = 1;


    private Rect mSendRect;
    private Rect mEditRect;
    private Rect mExtraRect;
    private Rect mLeftIconRect;

    public CommentEditView(Context ctx) {
        this(ctx, null);

    }

    public CommentEditView(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
        setBackgroundColor(Color.WHITE);
    }

    @Override
    public void initSpacing(Context ctx) {
        // The horizontal margin is used three times across the width: left of the edit box,
        // between it and the send button, and right of the send button.
        mHorizontalMargin = (int) ctx.getResources().getDimension(com.bravovio.comic.base.res.R.dimen.i);
        // The vertical padding is applied once between the top strip and the edit row, and once
        // below the icon row.
        mVerticalPadding = (int) ctx.getResources().getDimension(R.dimen.g);
    }

    @Override
    public void initRects(Context ctx) {
        mSendRect = new Rect();
        mEditRect = new Rect();
        mLeftIconRect = new Rect();
        mExtraRect = new Rect();
    }

    @Override
    public void initSizes(Context ctx) {

    }

    @Override
    public void initViews(Context ctx) {
        // All four children must be present in the inflated layout, because measuring and layout
        // use them without null checks.
        LayoutInflater.from(ctx).inflate(R.layout.h, this);
        mLeftIconView = findViewById(R.id.i);
        mSendView = findViewById(R.id.U0);
        mEditText = findViewById(R.id.u);
        mExtraView = findViewById(R.id.v0);

        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                mEditText.onTextChanged(charSequence, start, before, count);
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // the edit box grows with its text, up to five lines
                int newLineCount = mEditText.getLineCount();
                // Counts above five are ignored, so the stored count stays at the last accepted
                // value of at most five. An unchanged count also returns without a relayout.
                if (lineCount == newLineCount || newLineCount > 5) {
                    return;
                }

                lineCount = newLineCount;
                // Only a real change in line count reaches resetLayout, for example going from one
                // line to two, or from five back to four.
                resetLayout();
            }
        });
    }

    public String getEditTextToString() {
        return mEditText.getText().toString();
    }

    public EmoticonsEditText getEditView() {
        return mEditText;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Uses the rectangles filled in onMeasure, so layout must follow a measure pass.
        layoutChild(mSendView, mSendRect);
        layoutChild(mLeftIconView, mLeftIconRect);
        layoutChild(mEditText, mEditRect);
        layoutChild(mExtraView, mExtraRect);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Geometry is computed in the first pass, or again after measuredWidth or measuredHeight
        // has returned to zero. Every other pass only re-measures the children with the cached
        // sizes.
        if (measuredWidth == 0 || measuredHeight == 0) {
            measuredWidth = MeasureSpec.getSize(widthMeasureSpec);

            measureWrapped(mSendView);
            mSendWidth = mSendView.getMeasuredWidth();
            mSendHeight = mSendView.getMeasuredHeight();

            measureWrapped(mEditText);
            // The edit box's wrapped height serves as the height of one line when more than one
            // line is shown.
            int lineHeight = mEditText.getMeasuredHeight();

            // The height below counts the icon row, so the icon is measured first.
            measureWrapped(mLeftIconView);
            mLeftIconHeight = mLeftIconView.getMeasuredHeight();

            mExtraWidth = measuredWidth;
            mExtraHeight = 1;

            lineCount = mEditText.getLineCount();
            if (lineCount == 1) {
                // One line uses the send button's height. With padding 20, send height 80 and icon
                // height 60, the total is 80 + 60 + 40 + 1 = 181, and the text is centred
                // vertically.
                mEditHeight = mSendHeight;
                measuredHeight = mEditHeight + (mLeftIconHeight) + (mVerticalPadding << 1) + (mExtraHeight);
                mEditText.setGravity(Gravity.CENTER_VERTICAL);
            } else {
                // Several lines stack the wrapped height. With three lines of 50 and the same
                // padding and icon, the edit height is 150 and the total is 251, with the text
                // aligned to the top.
                mEditHeight = lineCount * lineHeight;
                measuredHeight = (mVerticalPadding << 1) + (mLeftIconHeight) + (mExtraHeight) +
                        (lineCount * lineHeight);
                mEditText.setGravity(Gravity.TOP);
            }
            // With width 1080, margin 30 and send width 100, the edit width is 1080 - 90 - 100 =
            // 890.
            mEditWidth = measuredWidth - (mHorizontalMargin * 3) - mSendWidth;

            mLeftIconWidth = mEditWidth;
            // This is the shared edge where the edit box and send button end and the icon row
            // starts. In the 181 example it is 181 - 20 - 60 = 101, so the edit box spans 21 to
            // 101.
            int bottom = measuredHeight - mVerticalPadding - mLeftIconHeight;

            // With the numbers above, the send button spans 950 to 1050, leaving a gap of 30 after
            // the edit box's right edge at 920.
            mSendRect.right = measuredWidth - mHorizontalMargin;
            mSendRect.left = mSendRect.right - mSendWidth;

            mSendRect.bottom = bottom;
            mSendRect.top = mSendRect.bottom - mSendHeight;

            mLeftIconRect.left = mHorizontalMargin;
            mLeftIconRect.right = mLeftIconRect.left + mLeftIconWidth;
            mLeftIconRect.top = bottom;
            mLeftIconRect.bottom = mLeftIconRect.top + mLeftIconHeight;

            mEditRect.left = mHorizontalMargin;
            mEditRect.right = mEditRect.left + mEditWidth;
            mEditRect.bottom = bottom;
            mEditRect.top = mEditRect.bottom - mEditHeight;

            mExtraRect.left = 0;
            mExtraRect.right = mExtraWidth;
            mExtraRect.top = 0;
            mExtraRect.bottom = mExtraHeight;
        }

        // Children are measured exactly on every pass so that they match the cached rectangles.
        measureExactly(mEditText, mEditWidth, mEditHeight);
        measureExactly(mSendView, mSendWidth, mSendHeight);
        measureExactly(mLeftIconView, mLeftIconWidth, mLeftIconHeight);
        measureExactly(mExtraView, mExtraWidth, mExtraHeight);

        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    public void setEditClickListener(View.OnClickListener clickListener) {
        mEditText.setOnClickListener(clickListener);
    }

    public void setEditTextHint(int resId) {
        // The text is cleared first because a hint shows only while the box is empty.
        mEditText.setText("");
        mEditText.setHint(resId);
    }

    public void setEditViewLine(int line) {
        this.lineCount = line;
    }


    public void setSendClickListener(View.OnClickListener clickListener) {
        mSendView.setOnClickListener(clickListener);
    }
}
