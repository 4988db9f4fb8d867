/*
 * Shows a loading animation in which a circle-clipped container holds one ImageView that cycles
 * through seven drawable frames. Each frame moves up from one image height below into place over
 * 600 ms, then moves back down over 500 ms. After that the next frame is set, and the cycle
 * repeats after a 400 ms pause. onMeasure builds the two animations from the image's measured
 * height and rebuilds them whenever that height changes. Visibility changes and detaching start or
 * stop the cycle, and it runs only while the view is shown.
 */
package com.sysato.comic.layouts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.sysato.comic.base.ui.R;

public class LoadingView extends LinearLayout {
    private final int[] frameResIds;
    private ImageView imageView;
    private Animation slideDownAnimation;
    private Animation slideUpAnimation;

    private int frameIndex;
    /**
     * A value of -1 means no height has been seen yet. resetMeasuredHeight sets it back to -1 so
     * the next measure rebuilds the animations.
     */
    private int lastMeasuredHeight = -1;

    public LoadingView(Context context) {
        this(context, null);
    }

    public LoadingView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        frameResIds = new int[]{
                R.drawable.c0,
                R.drawable.f0,
                R.drawable.b0,
                R.drawable.a0,
                R.drawable.e0,
                R.drawable.d0,
                R.drawable.Z,
        };

        setBackgroundColor(Color.TRANSPARENT);
        setGravity(Gravity.CENTER);
        setOrientation(LinearLayout.VERTICAL);
        createViews();
    }

    /**
     * Clips its children to a circle centred in its bounds, with a radius of half its measured
     * width.
     */
    private class CircleClipLayout extends RelativeLayout {
        private Path clipPath;

        public CircleClipLayout(Context context) {
            super(context);
            initLayer();
        }

        private void initLayer() {
            setLayerType(LAYER_TYPE_SOFTWARE, null);
            clipPath = new Path();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            // The path is rebuilt on every draw from the current size. onDraw runs after the
            // background is drawn and before the children are drawn, so the clip cuts the image
            // and not the background.
            clipPath.reset();
            clipPath.addCircle(getMeasuredWidth() / 2f, getMeasuredHeight() / 2f, getMeasuredWidth
                    () / 2f, Path.Direction.CCW);
            canvas.clipPath(clipPath);
        }
    }

    private void nextFrame() {
        frameIndex++;
        // Wraps after the last of the seven frames: index 6 becomes 7, which equals the length, so
        // it goes back to 0.
        if (frameIndex == frameResIds.length) {
            frameIndex = 0;
        }
        imageView.setImageResource(frameResIds[frameIndex]);
    }


    private void initAnimations() {
        slideDownAnimation = new TranslateAnimation(0, 0, lastMeasuredHeight, 0);
        slideDownAnimation.setDuration(600);
        slideDownAnimation.setInterpolator(new DecelerateInterpolator());

        // Fill-after keeps the image one height below its place until the next slide starts.
        slideUpAnimation = new TranslateAnimation(0, 0, 0, lastMeasuredHeight);
        slideUpAnimation.setDuration(500);
        slideUpAnimation.setInterpolator(new AccelerateInterpolator());
        slideUpAnimation.setFillAfter(true);

        slideDownAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                // Chains the two moves, so reaching the place immediately starts the move back
                // down.
                imageView.startAnimation(slideUpAnimation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
        });

        slideUpAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                // The frame is swapped while the image is out of place. Together with the 400 ms
                // pause this gives 1.5 s per frame and 10.5 s for all seven.
                nextFrame();
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startSlideDown();
                    }
                }, 400);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
        });
    }

    private void createViews() {
        CircleClipLayout container = new CircleClipLayout(getContext());
        container.setBackgroundResource(R.drawable.Y);
        container.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams
                .WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        imageView = new ImageView(getContext());
        imageView.setImageResource(frameResIds[frameIndex]);
        // The image starts hidden and becomes visible the first time a slide starts while the view
        // is shown.
        imageView.setVisibility(View.INVISIBLE);

        container.addView(imageView);

        addView(container);
    }

    private void startSlideDown() {
        // A loader out of sight stays still, as a view that is not drawn does not animate.
        if (!isShown()) {
            // The same check also covers the delayed restart posted after each slide, so a loader
            // hidden or detached during the pause does not resume.
            return;
        }
        imageView.setVisibility(VISIBLE);
        imageView.clearAnimation();
        imageView.startAnimation(slideDownAnimation);
    }

    private void stopAnimation() {
        // Only the animation is cleared. frameIndex is kept, so a restart continues with the
        // current frame.
        imageView.clearAnimation();
    }

    public void resetMeasuredHeight() {
        lastMeasuredHeight = -1;
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Before the first measure there are no animations to start or stop.
        if (slideDownAnimation == null) {
            return;
        }
        if (isShown()) {
            startSlideDown();
        } else {
            stopAnimation();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopAnimation();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int height = imageView.getMeasuredHeight();
        // A measured height is never -1, so the first measure always passes this check; after
        // that, only a change in height rebuilds the slides with the new distance.
        if (height != lastMeasuredHeight) {
            lastMeasuredHeight = height;
            stopAnimation();
            initAnimations();
            startSlideDown();
        }
    }
}
