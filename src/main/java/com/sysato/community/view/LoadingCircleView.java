/*
 * `ImageView` that spins itself while attached to a window, turning 10 degrees every 30 ms, so a
 * full turn takes 36 steps or about 1.08 s.
 */
package com.sysato.community.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class LoadingCircleView extends ImageView {
    private int angle = 0;
    private Runnable rotationTask = new Runnable() {
        @Override
        public void run() {
            angle += 10;
            setRotation(angle);
            // Removing before reposting keeps a single rotation chain running at a time.
            removeCallbacks(rotationTask);
            postDelayed(rotationTask, 30);
        }
    };

    public LoadingCircleView(Context context) {
        this(context, null);
    }

    public LoadingCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        removeCallbacks(rotationTask);
        postDelayed(rotationTask, 30);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the rotation while detached; reattaching restarts it from the current angle.
        removeCallbacks(rotationTask);
    }
}
