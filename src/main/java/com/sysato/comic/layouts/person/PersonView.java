/*
 * Stacks four sections vertically: an optional VIP section, the head, the horizontal function row
 * and the function column. createChildViews builds and adds them. onMeasure measures each section
 * without constraints, takes the width from the head section, sums the heights and chains the
 * rects top to bottom, and onLayout places each section. As in PersonFunctionView, the sizes are
 * computed once, while mViewWidth or mViewHeight is zero, and reused afterwards.
 */
package com.sysato.comic.layouts.person;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.sysato.comic.layouts.BaseItemLayout;

public class PersonView extends BaseItemLayout {
	private PersonHeadView mHeadView;
	private PersonVipView mVipView;
	private PersonHeadFunctionView mHeadFunctionView;
	private PersonFunctionView mFunctionView;

	private int mHeadWidth; // SUPPRESS CHECKSTYLE
	private int mHeadHeight; // SUPPRESS CHECKSTYLE
	private int mVipWidth; // SUPPRESS CHECKSTYLE
	private int mVipHeight; // SUPPRESS CHECKSTYLE
	private int mFunctionWidth; // SUPPRESS CHECKSTYLE
	private int mFunctionHeight; // SUPPRESS CHECKSTYLE
	private int mHeadFunctionWidth; // SUPPRESS CHECKSTYLE
    private int mHeadFunctionHeight; // SUPPRESS CHECKSTYLE

	private Rect mHeadRect;
	private Rect mVipRect;
	private Rect mFunctionRect;
    private Rect mHeadFunctionRect;

	public PersonView(Context context) {
	    this(context, null);
	}

	public PersonView(Context context, AttributeSet attrs) {
        super(context, attrs);
	}

	@Override
	public void createChildViews(Context context) {
	    mHeadView = new PersonHeadView(context);
	    mFunctionView = new PersonFunctionView(context);
	    mVipView = new PersonVipView(context);
	    mHeadFunctionView = new PersonHeadFunctionView(context);
	    addView(mHeadView);
        addView(mVipView);
	    addView(mHeadFunctionView);
	    addView(mFunctionView);
	}

    /**
     * Nothing is loaded here; mViewWidth is set from the head section's measured width in
     * onMeasure.
     */
    @Override
    public void initScreenSize(Context context) {

    }

    @Override
    public void loadDimens(Context context) {

    }

    @Override
    public void initRects(Context context) {
        mHeadRect = new Rect();
        mVipRect = new Rect();
        mFunctionRect = new Rect();
        mHeadFunctionRect = new Rect();
    }

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (mViewWidth == 0 || mViewHeight == 0) {
		    measureHeadView();
		    measureVipView();
		    measureHeadFunctionView();
		    measureFunctionView();
		    // The whole view takes the head section's width rather than the screen width.
		    mViewWidth = mHeadWidth;
		    computeMeasuredHeight();

		    // the head rect is placed below the vip rect, so the vip rect goes first
		    layoutVipRect();
		    layoutHeadRect();
		    layoutHeadFunctionRect();
		    layoutFunctionRect();
		}
		// The sections are measured to their cached sizes on every pass, even after the rects have
		// been fixed.
		measureViewSize(mHeadView, mHeadWidth, mHeadHeight);
        measureViewSize(mVipView, mVipWidth, mVipHeight);
        measureViewSize(mHeadFunctionView, mHeadFunctionWidth, mHeadFunctionHeight);
        measureViewSize(mFunctionView, mFunctionWidth, mFunctionHeight);

        setMeasuredDimension(mViewWidth, mViewHeight);
	}

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        layoutView(mHeadView, mHeadRect);
        layoutView(mVipView, mVipRect);
        layoutView(mHeadFunctionView, mHeadFunctionRect);
        layoutView(mFunctionView, mFunctionRect);
    }

	private void measureHeadView() {
	    mHeadView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        mHeadWidth = mHeadView.getMeasuredWidth();
        mHeadHeight = mHeadView.getMeasuredHeight();
	}

	private void measureVipView() {
        mVipView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        mVipWidth = mVipView.getMeasuredWidth();
        mVipHeight = mVipView.getMeasuredHeight();
    }

	private void measureFunctionView() {
        mFunctionView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        mFunctionWidth = mFunctionView.getMeasuredWidth();
        mFunctionHeight = mFunctionView.getMeasuredHeight();
    }

	private void measureHeadFunctionView() {
	    mHeadFunctionView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        mHeadFunctionWidth = mHeadFunctionView.getMeasuredWidth();
        mHeadFunctionHeight = mHeadFunctionView.getMeasuredHeight();
    }

	private void computeMeasuredHeight() {
	    if (mVipView.getVisibility() == View.VISIBLE) {
	        // With head 300, VIP 80, function 450 and head-function 120, the height is 950 when
	        // the VIP section is visible and 870 otherwise.
	        mViewHeight = mHeadHeight + mVipHeight + mFunctionHeight + mHeadFunctionHeight;
	    } else {
	        mViewHeight = mHeadHeight + mFunctionHeight + mHeadFunctionHeight;
	    }
	}

	private void layoutHeadRect() {
	    mHeadRect.left = 0;
	    mHeadRect.right = mHeadWidth;
	    mHeadRect.top = mVipRect.bottom;
	    mHeadRect.bottom = mHeadRect.top + mHeadHeight;
	}

	private void layoutVipRect() {
	    if (mVipView.getVisibility() == View.VISIBLE) {
	        mVipRect.left = 0;
	        mVipRect.right = mVipWidth;
	        mVipRect.top =  0;
	        mVipRect.bottom = mVipRect.top + mVipHeight;
	    } else {
	        // A hidden VIP section gets an empty rect at the origin, so the head starts at 0 and
	        // no gap is left.
	        mVipRect.left = 0;
	        mVipRect.right = 0;
	        mVipRect.top = 0;
	        mVipRect.bottom = 0;
	    }
	}

	private void layoutHeadFunctionRect() {
        mHeadFunctionRect.left = 0;
        mHeadFunctionRect.right = mHeadFunctionWidth;
        mHeadFunctionRect.top = mHeadRect.bottom;
        mHeadFunctionRect.bottom = mHeadFunctionRect.top + mHeadFunctionHeight;
    }

    private void layoutFunctionRect() {
        mFunctionRect.left = 0;
        mFunctionRect.right = mFunctionWidth;
        // The function column sits below the head-function row and is the last section, so its
        // bottom matches the computed height.
        mFunctionRect.top = mHeadFunctionRect.bottom;
        mFunctionRect.bottom = mFunctionRect.top + mFunctionHeight;
    }

    public final PersonHeadView getPersonHeadView() {
        return mHeadView;
    }

    public final PersonVipView getPersonVipView() {
        return mVipView;
    }

    public final PersonFunctionView getPersonFunctionView() {
        return mFunctionView;
    }

    public final PersonHeadFunctionView getPersonHeadFunctionView() {
        return mHeadFunctionView;
    }

    /**
     * Resets the function column's fixed rows and refreshes the head-function entries; the head
     * and VIP sections are not touched.
     */
    public final void refreshViews() {
        mFunctionView.resetItems();
        mHeadFunctionView.refreshItems();
    }

}
