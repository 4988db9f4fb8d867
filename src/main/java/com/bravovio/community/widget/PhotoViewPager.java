/*
 * ViewPager that keeps exceptions thrown while handling touch events from escaping its touch
 * handlers.
 */
package com.bravovio.community.widget;

import android.content.Context;
import androidx.viewpager.widget.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 一个带try catch保护的ViewPager
 */
public class PhotoViewPager extends ViewPager {

	public PhotoViewPager(Context context) {
		super(context);
	}

	public PhotoViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean intercept = false;
		try {
			// Any exception while intercepting is swallowed and reported as no interception.
			intercept = super.onInterceptTouchEvent(ev);
		} catch (Exception e) {
		}
		return intercept;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean touch = false;
		try {
			// Only IllegalArgumentException is swallowed here; other exceptions still propagate.
			touch = super.onTouchEvent(ev);
		} catch (IllegalArgumentException e) {
		}
		return touch;
	}
}
