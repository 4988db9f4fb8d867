/*
 * Builds a drop-style indicator animation from int ValueAnimators that change width, height and
 * radius. Each animator writes its current value into one shared AnimationValues and passes the
 * whole object to the listener. updateDimensions rebuilds the AnimatorSet only when any dimension
 * changes. seekProgress scrubs the children to a fraction of the total duration. createAnimator
 * returns an empty set, so updateDimensions must run before seeking has children to move.
 */
package com.rd.animation.type;

import animation.BaseAnimation;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.view.animation.AccelerateDecelerateInterpolator;

import androidx.annotation.NonNull;

import manager.AnimationManager;
import values.AnimationValues;

public final class DropAnimation extends BaseAnimation {

    /**
     * The five dimension fields keep the values the current AnimatorSet was built from, so a call
     * with the same values keeps that set.
     */
    public int startWidth;
    public int endWidth;
    public int startHeight;
    public int endHeight;
    public int radius;

    /**
     * Shared by every child animator; each update changes one field, and the others keep their
     * last written values.
     */
    public AnimationValues animationValues = new AnimationValues();

    // 动画更新类型
    public enum AnimationType {
        /**
         * Picks which field of animationValues a child animator writes on each update.
         */
        Width, Height, Radius
    }

    public DropAnimation(@NonNull AnimationManager.ValueUpdateListener listener) {
        super(listener);
    }

    @NonNull
    @Override
    public final Animator createAnimator() {
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());

        return animatorSet;
    }

    /**
     * Seeks each child to a clamped time derived from progress times duration, for example 0.75 ×
     * 600 gives 450. Until a child as long as the whole duration is met, children are seeked at
     * the raw time. After it, the time is offset by the child's own length, so a 300 ms child gets
     * 450 − 300 = 150. Children whose time is negative are left as they are.
     */
    public final BaseAnimation seekProgress(float progress) {
        if (animator != null) {
            long playTime = (long) (progress * duration);

            int i = 0;
            for (Animator anim : ((AnimatorSet) animator).getChildAnimations()) {
                ValueAnimator valueAnimator = (ValueAnimator) anim;
                long childDuration = valueAnimator.getDuration();
                long currentPlayTime = (i != 0) ? playTime - childDuration : playTime;
                if (currentPlayTime < 0) {
                    continue;
                }

                // Holds a child at its end value once the seek time passes its length.
                if (currentPlayTime >= childDuration) {
                    currentPlayTime = childDuration;
                }

                if (valueAnimator.getValues() != null && valueAnimator.getValues().length > 0) {
                    valueAnimator.setCurrentPlayTime(currentPlayTime);
                }

                if (i == 0 && childDuration >= duration) {
                    i = 1;
                }
            }
        }

        return this;
    }

    /**
     * Builds a fresh AnimatorSet without starting it. Radius shrinks to radius / 1.5 truncated,
     * for example 12 to 8, and halfDuration is duration / 2, for example 600 to 300. In the first
     * phase, height goes from start to end and radius shrinks, each over halfDuration, while width
     * runs the full duration. Once the first height animator ends, height and radius return to
     * their start values.
     */
    public final DropAnimation updateDimensions(int startWidth, int endWidth, int startHeight, int endHeight, int radius) {

        if (this.startWidth != startWidth || this.endWidth != endWidth || this.startHeight != startHeight || this.endHeight != endHeight || this.radius != radius) {

            animator = new AnimatorSet();
            animator.setInterpolator(new AccelerateDecelerateInterpolator());

            this.startWidth = startWidth;
            this.endWidth = endWidth;
            this.startHeight = startHeight;
            this.endHeight = endHeight;
            this.radius = radius;

            int endRadius = (int) (radius / 1.5);

            long halfDuration = duration / 2;

            ValueAnimator anim_1_w = createValueAnimator(startWidth, endWidth, duration, AnimationType.Width);
            ValueAnimator anim_1_h = createValueAnimator(startHeight, endHeight, halfDuration, AnimationType.Height);
            ValueAnimator anim_1_r = createValueAnimator(radius, endRadius, halfDuration, AnimationType.Radius);
            ValueAnimator anim_2_h = createValueAnimator(endHeight, startHeight, halfDuration, AnimationType.Height);
            ValueAnimator anim_2_r = createValueAnimator(endRadius, radius, halfDuration, AnimationType.Radius);

            ((AnimatorSet) animator).play(anim_1_h).with(anim_1_r).with(anim_1_w).before(anim_2_h).before(anim_2_r);
        }

        return this;
    }

    /**
     * Creates one child animator from start to end, whatever animationType it serves.
     */
    public final ValueAnimator createValueAnimator(int start, int end, long duration, final AnimationType animationType) {
        ValueAnimator width = ValueAnimator.ofInt(start, end);
        width.setInterpolator(new AccelerateDecelerateInterpolator());
        width.setDuration(duration);
        width.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                int value = (int) animator.getAnimatedValue();

                switch (animationType) {
                    case Width:
                        animationValues.width = value;
                        break;
                    case Height:
                        animationValues.height = value;
                        break;
                    case Radius:
                        animationValues.radius = value;
                        break;
                }

                // Values are stored even when no listener is attached; only the notification is
                // skipped.
                if (listener != null) {
                    ((com.rd.a_2) listener).b(animationValues);
                }
            }
        });

        return width;
    }
}
