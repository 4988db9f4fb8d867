/*
 * Splits a row swipe across the list's two touch hooks. onInterceptTouchEvent records where a
 * gesture starts and which front view lies under it, and startSwipe decides whether the gesture is
 * sideways. From then on onTouchEvent moves that view and settles it open or shut on release. The
 * down point, starting translation, front view and swiping flag are shared by these steps and
 * reset on each new touch.
 */
package com.sysato.comic.view.swipelistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

import com.sysato.comic.R;

/**
 * A list whose rows open to the left: a row's front view (id swipelist_frontview) follows a
 * sideways drag and, let go past half way, stays open with offsetLeft pixels of it still showing,
 * uncovering what lies behind it.
 */
public class SwipeListView extends ListView {
    private final int touchSlop;
    private float offsetLeft;
    private float downX;
    private float downY;
    private float startTranslation;
    private View swipingFront;
    private boolean swiping;

    public SwipeListView(Context context) {
        this(context, null);
    }

    public SwipeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** How much of an open row's front view stays on the screen, in pixels. */
    public void setOffsetLeft(float offsetLeft) {
        this.offsetLeft = offsetLeft;
    }

    public void closeOpenedItems() {
        for (int i = 0; i < getChildCount(); i++) {
            View front = getChildAt(i).findViewById(R.id.swipelist_frontview);
            if (front != null) {
                front.setTranslationX(0);
            }
        }
    }

    /**
     * The open position as a negative translation: with a width of 1080 and offsetLeft 200 it is
     * -880. An offsetLeft at or above the width gives 0, so rows cannot open.
     */
    private float openTranslation() {
        return -Math.max(0, getWidth() - offsetLeft);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
            swiping = false;
            int position = pointToPosition((int) downX, (int) downY);
            View row = position == INVALID_POSITION ? null : getChildAt(position - getFirstVisiblePosition());
            swipingFront = row == null ? null : row.findViewById(R.id.swipelist_frontview);
            // Starting from the row's current translation lets a drag on an open row continue from
            // its open place instead of jumping back to 0.
            startTranslation = swipingFront == null ? 0 : swipingFront.getTranslationX();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && startSwipe(ev)) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    private boolean startSwipe(MotionEvent ev) {
        float dx = ev.getX() - downX;
        // The gesture counts as a swipe only over a row with a front view, past the touch slop,
        // and when it moves more sideways than vertically. Once set, swiping holds until release,
        // and the intercept's true takes the rest of the gesture from the row's children.
        if (!swiping && swipingFront != null && Math.abs(dx) > touchSlop
                && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
            swiping = true;
        }
        return swiping;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_MOVE && startSwipe(ev)) {
            float translation = startTranslation + ev.getX() - downX;
            // Clamped between the open position and 0, so the front view can neither pass the open
            // point nor move right.
            swipingFront.setTranslationX(Math.max(openTranslation(), Math.min(0, translation)));
            return true;
        }
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && swiping) {
            // Half way decides the outcome: with an open position of -880, a release at -500 opens
            // the row fully and a release at -300 closes it.
            boolean open = swipingFront.getTranslationX() < openTranslation() / 2;
            swipingFront.setTranslationX(open ? openTranslation() : 0);
            swiping = false;
            return true;
        }
        return super.onTouchEvent(ev);
    }
}
