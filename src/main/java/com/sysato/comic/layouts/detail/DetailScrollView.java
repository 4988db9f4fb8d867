/*
 * A ScrollView that stops taking over touches that start on views registered with
 * addInterceptView, so those views keep the gesture. It also calls a DetailScrollListener on every
 * scroll change that leaves the content at or past the bottom.
 */
package com.sysato.comic.layouts.detail;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

import java.util.ArrayList;

public class DetailScrollView extends ScrollView {


    public DetailScrollView(Context context) {
        this(context, null);
    }

    public DetailScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Null until setOnScrollChangedListener is called; onScrollChanged checks it before each call.
     */
    private DetailScrollListener scrollistener;

    /**
     * Reused on every touch event to receive each registered view's visible bounds, so no Rect is
     * allocated per event.
     */
    private final Rect tempRect = new Rect();

    /**
     * Each entry is checked on every intercept; duplicates are kept, and the list only grows.
     */
    private ArrayList<View> views = new ArrayList<View>(4);

    public void addInterceptView(View view) {
        views.add(view);
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        final int x = (int) ev.getRawX();
        final int y = (int) ev.getRawY();
        for (View view : views) {
            view.getGlobalVisibleRect(tempRect);
            // Returning false lets the touched child handle the event instead of the scroll view
            // starting a drag over it.
            if (tempRect.contains(x, y)){
                return false;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * Notifies the listener once the content has been scrolled to the bottom.
     */
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // With a height of 800 and a scroll range of 2000, this holds once t reaches 1200. From
        // then on, the listener runs on every scroll change that still meets it, not just the
        // first.
        if (getHeight() + t >= computeVerticalScrollRange()
                && scrollistener != null) {
            scrollistener.onScrollToBottom(l, t, oldl, oldt);
        }
    }

    /**
     * Sets the listener notified when the view is scrolled to the bottom.
     */
    public final void setOnScrollChangedListener(
            DetailScrollListener scrollistener) {
        this.scrollistener = scrollistener;
    }

}
