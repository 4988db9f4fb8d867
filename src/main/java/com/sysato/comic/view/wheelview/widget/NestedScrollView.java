/*
 * A ScrollView that, on every touch, searches itself and its descendants for a WheelView tagged
 * "com.wx.wheelview" and lets that wheel's parent chain intercept touches again, so the scroll
 * view can take the gesture back. The listener returns false, so normal ScrollView handling still
 * runs.
 */
package com.sysato.comic.view.wheelview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

public class NestedScrollView extends ScrollView {

    public NestedScrollView(Context context) {
        super(context);
        initTouchListener();
    }

    public NestedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initTouchListener();
    }

    public NestedScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initTouchListener();
    }

    public final void initTouchListener() {
        setOnTouchListener(new OnTouchListener() {
            @Override
            public final boolean onTouch(View view, MotionEvent motionEvent) {
                // The view carrying this tag must be a WheelView, or this cast throws
                // ClassCastException.
                WheelView wheelView = (WheelView) findViewWithTag("com.wx.wheelview");
                if (wheelView != null) {
                    // requestDisallowInterceptTouchEvent值设置为false表示允许父控件拦截点击事件
                    // 若wheelView不为null，表示ScrollView的子控件中含有wheelView控件
                    wheelView.getParent().requestDisallowInterceptTouchEvent(false);
                }
                return false;
            }
        });
    }
}
