package com.sysato.comic.layouts.read;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The reader's list of pages: its touches also go to the reader's gesture listener (taps open the
 * menu or turn the page), and it can stop a fling.
 */
public class ReadRecyclerView extends RecyclerView {
    private GestureDetector gestureDetector;

    public ReadRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSimpleOnGestureListener(GestureDetector.SimpleOnGestureListener listener) {
        gestureDetector = new GestureDetector(getContext(), listener);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (gestureDetector != null) {
            gestureDetector.onTouchEvent(event);
        }
        return super.dispatchTouchEvent(event);
    }

    public void stopFling() {
        stopScroll();
    }

    /** A new episode starts: any scroll still running from the last one stops. */
    public void resetState() {
        stopScroll();
    }
}
