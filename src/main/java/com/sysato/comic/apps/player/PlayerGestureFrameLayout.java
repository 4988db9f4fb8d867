/*
 * Turns raw touches on the player into tap, double-tap and drag callbacks through a
 * GestureDetector. Each gesture gets one drag mode, chosen on its first scroll step and kept until
 * the finger lifts or the gesture is cancelled, so a drag that starts vertical keeps changing the
 * level even if it later drifts sideways. onTouchEvent feeds every event to the detector and then
 * reports the end of the gesture.
 */
package com.sysato.comic.apps.player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * The full-screen player's touch layer over the video: a tap, a double tap, and drags. A vertical
 * drag on the left half changes the brightness, on the right half the volume; a horizontal drag
 * seeks. The listener hears when the finger lifts.
 */
public class PlayerGestureFrameLayout extends FrameLayout {
    private static final int SCROLL_NONE = 0;
    private static final int SCROLL_BRIGHTNESS = 1;
    private static final int SCROLL_VOLUME = 2;
    private static final int SCROLL_SEEK = 3;

    private VideoGestureListener listener;
    /**
     * Reset to SCROLL_NONE in onDown and at the gesture's end; any other value means the mode is
     * fixed for the rest of the drag.
     */
    private int scrollMode = SCROLL_NONE;
    private final GestureDetector detector;

    public PlayerGestureFrameLayout(Context context) {
        this(context, null);
    }

    public PlayerGestureFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                scrollMode = SCROLL_NONE;
                if (listener != null) {
                    listener.onDown(e);
                }
                // Returning true claims the down event, so this view goes on receiving the rest of
                // the gesture.
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (listener != null) {
                    listener.onSingleTap(e);
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (listener != null) {
                    listener.onDoubleTap2(e);
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent first, MotionEvent now, float dx, float dy) {
                // Without a listener or a start event the scroll is left unhandled.
                if (listener == null || first == null) {
                    return false;
                }
                if (scrollMode == SCROLL_NONE) {
                    // dx and dy are the distances of this step only. Example: a first step with dx
                    // 12 and dy 4 picks seek; dx 3 and dy 9 starting at x 100 on a 1080-wide view
                    // picks brightness, since 100 < 540. Equal distances count as vertical.
                    if (Math.abs(dx) > Math.abs(dy)) {
                        scrollMode = SCROLL_SEEK;
                    } else {
                        scrollMode = first.getX() < getWidth() / 2f ? SCROLL_BRIGHTNESS : SCROLL_VOLUME;
                    }
                }
                if (scrollMode == SCROLL_SEEK) {
                    listener.onSeekScroll(first, now, dx, getWidth());
                } else if (scrollMode == SCROLL_BRIGHTNESS) {
                    listener.onBrightnessScroll(first, now, dy, getWidth());
                } else {
                    listener.onVolumeScroll(first, now, dy, getWidth());
                }
                return true;
            }
        });
    }

    public void setVideoGestureListener(VideoGestureListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = detector.onTouchEvent(event);
        int action = event.getActionMasked();
        // The mode is cleared here only when a listener is set; otherwise the next onDown clears
        // it.
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && listener != null) {
            listener.onGestureEnd(event);
            scrollMode = SCROLL_NONE;
        }
        return handled || super.onTouchEvent(event);
    }

    public interface VideoGestureListener {
        void onSingleTap(MotionEvent e);

        void onDoubleTap2(MotionEvent e);

        void onDown(MotionEvent e);

        /**
         * delta is the last step's distance along the drag's axis and width the view's width, for
         * scaling the change.
         */
        void onBrightnessScroll(MotionEvent firstMove, MotionEvent now, float delta, float width);

        void onVolumeScroll(MotionEvent firstMove, MotionEvent now, float delta, float width);

        void onSeekScroll(MotionEvent firstMove, MotionEvent now, float delta, float width);

        void onGestureEnd(MotionEvent event);
    }
}
