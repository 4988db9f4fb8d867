/*
 * A dialog body that stacks a tips text, a full-width continue button, a centered or label, a
 * full-width skip button and a checkbox from top to bottom, using fixed margins and placing each
 * child by hand. loadDimens fills the margins and createRects the rectangles that onMeasure reads
 * and writes, so both must have run before the first measure. onLayout then just places each child
 * in its rectangle. Ticking the checkbox stores the inverse of its state in a preference, and
 * callers attach click listeners to the two buttons.
 */
package com.sysato.comic.layouts.dialog;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.sysato.comic.comic.R;
import com.sysato.comic.layouts.AbsViewGroup;

import app.storage.Preferences;

public class ComicSensitiveContentView extends AbsViewGroup implements CompoundButton.OnCheckedChangeListener {

    public CheckBox checkBox;

    public TextView continueButton;

    public TextView skipButton;

    public TextView orView;

    public TextView tipsText;

    /**
     * This is the left and right inset shared by the full-width children, and the x offset of the
     * tips, continue, skip and checkbox rows.
     */
    public int sideMargin;

    public int topMargin;

    /**
     * It is only added into the total height in onMeasure, so it leaves empty space under the
     * checkbox; no rect uses it.
     */
    public int bottomMargin;

    public int orViewTopMargin;

    public int checkBoxTopMargin;

    public int continueTopMargin;

    public int skipTopMargin;

    public int tipsWidth;

    public int tipsHeight;

    public int continueWidth;

    public int continueHeight;

    public int skipWidth;

    public int skipHeight;

    public int orViewWidth;

    public int orViewHeight;

    public int checkBoxWidth;

    public int checkBoxHeight;

    /**
     * These positions are computed in onMeasure and applied in onLayout, and they stay null until
     * createRects runs.
     */
    public Rect tipsRect;

    public Rect continueRect;

    public Rect skipRect;

    public Rect orViewRect;

    public Rect checkBoxRect;

    public ComicSensitiveContentView(Context context) {
        super(context);
    }

    public ComicSensitiveContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Left empty because every size here comes from measuring the children.
     */
    @Override
    public final void loadSizes(Context context) {

    }

    @Override
    public final void loadDimens(Context context) {
        // getDimension returns pixels as a float, which is truncated to int here.
        sideMargin = (int) getResources().getDimension(R.dimen.base_ui_padding_38_size);
        topMargin = (int) getResources().getDimension(R.dimen.base_ui_padding_70_size);
        bottomMargin = (int) getResources().getDimension(R.dimen.base_ui_padding_60_size);

        orViewTopMargin = (int) getResources().getDimension(R.dimen.base_ui_padding_15_size);
        checkBoxTopMargin = (int) getResources().getDimension(R.dimen.base_ui_padding_40_size);
        continueTopMargin = (int) getResources().getDimension(R.dimen.base_ui_padding_50_size);
        skipTopMargin = (int) getResources().getDimension(R.dimen.base_ui_padding_15_size);
    }

    @Override
    public final void createRects() {
        tipsRect = new Rect();
        continueRect = new Rect();
        skipRect = new Rect();
        orViewRect = new Rect();
        checkBoxRect = new Rect();
    }

    @Override
    public final void inflateViews(Context context) {
        setBackgroundResource(R.drawable.comic_sensitive_view_bg);
        LayoutInflater.from(context).inflate(R.layout.comic_layout_comic_sensitive_content_view, this);
        tipsText = (TextView) findViewById(R.id.tips_text);
        continueButton = (TextView) findViewById(R.id.continue_btn);
        skipButton = (TextView) findViewById(R.id.skip_btn);
        orView = (TextView) findViewById(R.id.or_view);
        checkBox = (CheckBox) findViewById(R.id.checkbox_btn);
        // This view is registered as the listener, so every change of the check state goes to
        // onCheckedChanged below.
        checkBox.setOnCheckedChangeListener(this);

    }

    public void setContinueClickListener(OnClickListener listener) {
        continueButton.setOnClickListener(listener);
    }

    public void setSkipClickListener(OnClickListener listener) {
        skipButton.setOnClickListener(listener);
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The inverse of the check state is stored: checked writes false and unchecked writes true
        // under the same key.
        if (isChecked) {
            Preferences.putBoolean("comic_sensitive_prompt", false);
        } else {
            Preferences.putBoolean("comic_sensitive_prompt", true);
        }
    }

    @Override
    public final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Children go exactly where onMeasure put their rects; the bounds passed in are not read.
        layoutView(tipsText, tipsRect);
        layoutView(continueButton, continueRect);
        layoutView(skipButton, skipRect);
        layoutView(orView, orViewRect);
        layoutView(checkBox, checkBoxRect);

    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only the size of the width spec is read; its mode and the whole height spec are ignored,
        // and the height is built from the content.
        width = MeasureSpec.getSize(widthMeasureSpec);
        tipsWidth = width - sideMargin * 2;
        // In this first pass an exact width with an unspecified height lets the text wrap and
        // report its natural height. For example, a width of 1000 with a side margin of 40 gives
        // the tips 920 pixels.
        tipsText.measure(MeasureSpec.makeMeasureSpec(tipsWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        tipsHeight = tipsText.getMeasuredHeight();

        continueWidth = width - sideMargin * 2;
        continueButton.measure(MeasureSpec.makeMeasureSpec(continueWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        continueHeight = continueButton.getMeasuredHeight();

        skipWidth = width - sideMargin * 2;
        skipButton.measure(MeasureSpec.makeMeasureSpec(skipWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        skipHeight = skipButton.getMeasuredHeight();

        // The or label and the checkbox keep their own natural size instead of the full content
        // width.
        measureToZero(orView);
        orViewWidth = orView.getMeasuredWidth();
        orViewHeight = orView.getMeasuredHeight();

        measureToZero(checkBox);
        checkBoxWidth = checkBox.getMeasuredWidth();
        checkBoxHeight = checkBox.getMeasuredHeight();

        // This second pass fixes every child at the size just taken, so the children hold the same
        // sizes as the rects built below.
        measureExactly(tipsText, tipsWidth, tipsHeight);
        measureExactly(continueButton, continueWidth, continueHeight);
        measureExactly(orView, orViewWidth, orViewHeight);
        measureExactly(skipButton, skipWidth, skipHeight);
        measureExactly(checkBox, checkBoxWidth, checkBoxHeight);


        tipsRect.top = topMargin;
        tipsRect.left = sideMargin;
        tipsRect.right = tipsRect.left + tipsWidth;
        tipsRect.bottom = tipsRect.top + tipsHeight;

        continueRect.left = tipsRect.left;
        continueRect.right = tipsRect.left + continueWidth;
        continueRect.top = tipsRect.bottom + continueTopMargin;
        continueRect.bottom = continueRect.top + continueHeight;

        // Each row starts below the previous rect plus its own margin, so the order tips,
        // continue, or, skip, checkbox is set by these chained tops.
        orViewRect.top = continueRect.bottom + orViewTopMargin;
        orViewRect.bottom = orViewRect.top + orViewHeight;
        // This centers the label: for a width of 1000 and a label 100 wide, left is 450.
        orViewRect.left = (width - orViewWidth) / 2;
        orViewRect.right = orViewRect.left + orViewWidth;

        skipRect.left = tipsRect.left;
        skipRect.right = tipsRect.left + skipWidth;
        skipRect.top = orViewRect.bottom + skipTopMargin;
        skipRect.bottom = skipRect.top + skipHeight;

        checkBoxRect.left = tipsRect.left;
        checkBoxRect.right = tipsRect.left + checkBoxWidth;
        checkBoxRect.top = skipRect.bottom + checkBoxTopMargin;
        checkBoxRect.bottom = checkBoxRect.top + checkBoxHeight;

        // The sum of every child height and every margin equals checkBoxRect.bottom plus
        // bottomMargin.
        height = tipsHeight + continueHeight + orViewHeight + skipHeight + checkBoxHeight + topMargin + bottomMargin + continueTopMargin + orViewTopMargin + skipTopMargin + checkBoxTopMargin;

        setMeasuredDimension(width, height);

    }
}
