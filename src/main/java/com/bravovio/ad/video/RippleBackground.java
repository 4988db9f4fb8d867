/*
 * Draws an animated ripple effect: centred circle views that keep growing and fading, each
 * starting half a second after the one before. initAttributes reads colour, radii, timing, count,
 * scale and style from XML attributes, adds the RippleView children and puts three endless
 * animators per child into one AnimatorSet. startRipples starts that set; stopRipples fades the
 * children out over 200 ms and only then ends the set and clears the animating flag. The children
 * share this class's paint and maxRadius when drawing.
 */
package com.bravovio.ad.video;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

import com.bravovio.ad.base.R;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 水波纹ViewGroup
 */
public class RippleBackground extends RelativeLayout {

    private int color = 0x00000000;
    /**
     * Filled from the strokeWidth attribute; it enlarges each child and insets the drawn circle by
     * the same amount, and is forced to 0 for style 0.
     */
    private float maxRadius;
    private float baseRadius;
    private int duration;
    private int rippleCount;

    private ArrayList animators;

    private float scale;
    private Paint paint;

    private boolean animating = false;

    private int delay;
    private RelativeLayout.LayoutParams layoutParams;

    private AnimatorSet animatorSet;

    private ArrayList rippleViews = new ArrayList();

    private int style;

    public RippleBackground(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        // Skips all setup in the layout editor preview, so no children or animators exist there.
        if (isInEditMode()) {
            return;
        }
        if (attrs == null) {
            // With no attributes the view throws instead of falling back to the resource defaults.
            throw new IllegalArgumentException("Attributes should be provided to this view,");
        }
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RippleBackground);
        color = a.getColor(R.styleable.RippleBackground_color, getResources().getColor(R.color.rippleColor));
        maxRadius = a.getDimension(R.styleable.RippleBackground_strokeWidth,
                getResources().getDimension(R.dimen.rippleStrokeWidth));
        baseRadius = a.getDimension(R.styleable.RippleBackground_radius,
                getResources().getDimension(R.dimen.rippleRadius));
        duration = a.getInt(R.styleable.RippleBackground_duration, 3000);
        rippleCount = a.getInt(R.styleable.RippleBackground_rippleAmount, 6);
        scale = a.getFloat(R.styleable.RippleBackground_scale, 6.0f);
        style = a.getInt(R.styleable.RippleBackground_type, 0);
        a.recycle();

        delay = 500;
        paint = new Paint();
        paint.setAntiAlias(true);
        // Style 0 draws filled circles with no inset; any other value draws outlines.
        if (style == 0) {
            maxRadius = 0.0f;
            paint.setStyle(Paint.Style.FILL);
        } else {
            paint.setStyle(Paint.Style.STROKE);
        }
        paint.setColor(color);
        layoutParams = new RelativeLayout.LayoutParams(
                (int) (2 * (baseRadius + maxRadius)), (int) (2 * (baseRadius + maxRadius)));
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, TRUE);
        animatorSet = new AnimatorSet();
        animatorSet.setDuration(duration);
        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        animators = new ArrayList();
        // Three animators per ripple, so the default count of 6 gives 18, with start delays 0,
        // 500, … 2500 ms staggering the waves.
        for (int i = 0; i < rippleCount; i++) {
            RippleView rippleView = new RippleView(getContext());
            this.addView(rippleView, layoutParams);
            rippleViews.add(rippleView);
            ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(rippleView,
                    "ScaleX", 2.6f, scale);
            scaleXAnimator.setRepeatCount(ObjectAnimator.INFINITE);
            scaleXAnimator.setRepeatMode(ObjectAnimator.RESTART);
            scaleXAnimator.setStartDelay(i * delay);
            animators.add(scaleXAnimator);

            ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(rippleView,
                    "ScaleY", 2.6f, scale);
            scaleYAnimator.setRepeatCount(ObjectAnimator.INFINITE);
            scaleYAnimator.setRepeatMode(ObjectAnimator.RESTART);
            scaleYAnimator.setStartDelay(i * delay);
            animators.add(scaleYAnimator);

            ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(rippleView,
                    "Alpha", 0.6f, 0f);
            alphaAnimator.setRepeatCount(ObjectAnimator.INFINITE);
            alphaAnimator.setRepeatMode(ObjectAnimator.RESTART);
            alphaAnimator.setStartDelay(i * delay);
            animators.add(alphaAnimator);

        }
        animatorSet.playTogether(animators);
    }

    public boolean isAnimating() {
        return animating;
    }

    public void startRipples() {
        // The flag makes repeated calls no-ops; it stays true through the 200 ms stop fade, so a
        // start during that fade is ignored.
        if (!isAnimating()) {
            for (Object view : rippleViews) {
                ((RippleView) view).clearAnimation();
            }
            // The loop body is empty; the update clause makes each child visible in turn.
            for (Iterator iterator = rippleViews.iterator(); iterator.hasNext(); ((RippleView) iterator.next())
                    .setVisibility(VISIBLE)) {
            }

            animatorSet.start();
            animating = true;
        }
    }

    public void stopRipples() {
        if (isAnimating()) {
            // A view-animation fade layered over the running animators; fill-after keeps the
            // children transparent once it ends.
            Animation stopAnimation = new AlphaAnimation(0.8f, 0f);
            stopAnimation.setDuration(200);
            stopAnimation.setFillAfter(true);
            stopAnimation.setFillEnabled(true);
            stopAnimation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Ending the set only after the fade lets the ripples keep moving while they
                    // disappear.
                    animatorSet.end();
                    animating = false;
                }
            });

            RippleView rippleView;
            // The update clause hides the child that the body just gave the fade.
            for (Iterator iterator = rippleViews.iterator(); iterator.hasNext(); rippleView
                    .setVisibility(INVISIBLE)) {
                rippleView = (RippleView) iterator.next();
                rippleView.setAnimation(stopAnimation);
            }

            stopAnimation.startNow();
        }
    }

    /**
     * Changes only the shared paint; children show the new colour when next redrawn.
     */
    public void setColor(int color) {
        paint.setColor(color);
    }

    private class RippleView extends View {

        public RippleView(Context context) {
            super(context);
            this.setVisibility(INVISIBLE);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // Half the shorter side, so the circle sits centred in its square child.
            int radius = Math.min(this.getWidth(), this.getHeight()) / 2;
            canvas.drawCircle(radius, radius, radius - maxRadius, paint);
        }
    }

}
