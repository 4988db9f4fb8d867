/*
 * Drives the left and right edges of one shared ProgressState with two chained half-length
 * ValueAnimators, and exposes them for scrubbing through seek rather than for playback. animate
 * stores the center, radius and reversed flag, seeds the state, and takes start and end values
 * from computeBounds. It then places both children in the inherited animatorSet. Every frame goes
 * through applyValue, which writes one edge and passes the state to the listener. seek does
 * nothing until animate has built a set.
 */
package app.animation;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.view.animation.AccelerateDecelerateInterpolator;
import animationcontrol.ProgressHost;
import animationvalue.ProgressState;

public class ViewportAnimator extends BaseAnimator {
    private ProgressState progress = new ProgressState();

    int left;
    int right;
    int centerX;
    int centerY;
    int radius;
    boolean reversed;

    public ViewportAnimator(ProgressHost.ProgressListener listener) {
        super(listener);
    }

    class Bounds {
        final int left, top, right, bottom;
        Bounds(int left, int top, int right, int bottom) {
            this.left = left;
            this.top = top;
            this.right = right;
            this.bottom = bottom;
        }
    }

    /**
     * For center (100, 50) and radius 20 this gives left 80, top 30, right 120, bottom 70;
     * reversed swaps each pair, giving 120, 70, 80, 30.
     */
    Bounds computeBounds(boolean reversed) {
        int left, top, right, bottom;
        if (reversed) {
            left = centerX + radius;
            top = centerY + radius;
            right = centerX - radius;
            bottom = centerY - radius;
        } else {
            left = centerX - radius;
            top = centerY - radius;
            right = centerX + radius;
            bottom = centerY + radius;
        }
        return new Bounds(left, top, right, bottom);
    }

    // When reversed, each half of the animation drives the opposite edge.
    private void applyValue(ProgressState progress, ValueAnimator animation, boolean isRight) {
        int value = (int) animation.getAnimatedValue();
        if (reversed) {
            if (!isRight) {
                progress.setRight(value);
            } else {
                progress.setLeft(value);
            }
        } else {
            if (!isRight) {
                progress.setLeft(value);
            } else {
                progress.setRight(value);
            }
        }
        // The same ProgressState goes out every frame, so the edge that is not being animated
        // keeps its last value.
        if (listener != null) listener.onProgress(progress);
    }

    ValueAnimator createValueAnimator(int start, int end, long duration, boolean isRight, ProgressState progress) {
        ValueAnimator animator = ValueAnimator.ofInt(start, end);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                applyValue(progress, animation, isRight);
            }
        });
        return animator;
    }

    @Override
    public AnimatorSet createAnimatorSet() {
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        return animatorSet;
    }

    /**
     * Fields start at zero and false, so a first animate(0, 0, 0, false) counts as unchanged and
     * builds no set.
     */
    boolean hasChanged(int centerX, int centerY, int radius, boolean reversed) {
        if (this.centerX != centerX) return true;
        if (this.centerY != centerY) return true;
        if (this.radius != radius) return true;
        if (this.reversed != reversed) return true;

        return false;
    }

    public ViewportAnimator setDuration(long ms) {
        super.applyDuration(ms);
        return this;
    }

    public ViewportAnimator animate(int centerX, int centerY, int radius, boolean reversed) {
        if (!hasChanged(centerX, centerY, radius, reversed)) return this;

        animatorSet = createAnimatorSet();

        this.centerX = centerX;
        this.centerY = centerY;
        this.radius = radius;
        this.reversed = reversed;

        // The state starts at the unreversed edges even when reversed is true.
        left = centerX - radius;
        right = centerX + radius;
        progress.setLeft(left);
        progress.setRight(right);

        Bounds bounds = computeBounds(reversed);

        // Integer halving means 1001 ms gives two 500 ms children. With the example bounds the
        // first child runs 80 to 30 and the second 120 to 70, or 120 to 70 and 80 to 30 when
        // reversed.
        long duration = this.duration / 2;
        ValueAnimator leftAnimator = createValueAnimator(bounds.left, bounds.top, duration, false, progress);
        ValueAnimator rightAnimator = createValueAnimator(bounds.right, bounds.bottom, duration, true, progress);

        ((AnimatorSet) animatorSet).playSequentially(leftAnimator, rightAnimator);

        return this;
    }

    @Override
    public ViewportAnimator seek(float progress) {
        if (animatorSet == null) return this;

        long seekPlayTime = (long) (progress * this.duration);

        // Spread the play time over the sequential child animators.
        for (Animator animator : ((AnimatorSet) animatorSet).getChildAnimations()) {
            ValueAnimator valueAnimator = (ValueAnimator) animator;
            long animatorDuration = valueAnimator.getDuration();
            // Each child takes at most its own length and passes the rest on: with two 500 ms
            // children, progress 0.75 (750 ms) sets 500 and 250, and anything past 1 leaves both
            // at their ends.
            long animatorPlayTime = seekPlayTime <= animatorDuration ? seekPlayTime : animatorDuration;
            valueAnimator.setCurrentPlayTime(animatorPlayTime);
            seekPlayTime -= animatorPlayTime;
        }

        return this;
    }
}
