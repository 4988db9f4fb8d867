/*
 * An image view that spins itself while attached to a window, adding 10 degrees every 30
 * milliseconds, about 333 degrees a second.
 */
package com.bravovio.account.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class LoadingCircleView extends AppCompatImageView {

    private int angle = 0;

    private Runnable rotateTask = new Runnable() {
        @Override
        public void run() {
            angle += 10;
            setRotation(angle);
            removeCallbacks(rotateTask);
            postDelayed(rotateTask, 30);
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
        // Removing any queued step before posting, here and in each step, keeps a single loop
        // running after repeated attaches. Detaching removes the step and stops the spin.
        removeCallbacks(rotateTask);
        postDelayed(rotateTask, 30);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeCallbacks(rotateTask);
    }

}
