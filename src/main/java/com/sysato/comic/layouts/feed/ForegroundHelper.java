/*
 * Holds a drawable drawn over a host view's content, with its gravity, whether it covers the
 * padding, and a flag that defers bounds work. The host forwards its drawable-state, jump, size,
 * layout, draw and touch callbacks here. Setters and size or layout changes raise
 * needsBoundsUpdate, and drawForeground recomputes the bounds only when that flag is set, just
 * before drawing. setForeground moves the drawable callback from the old drawable to the host, so
 * the drawable can request redraws.
 */
package com.sysato.comic.layouts.feed;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;

import com.sysato.comic.R;

/**
 * The foreground is drawn after the content of the host.
 * Putting the ripple effect into the foreground will enable it
 * to be always drawn on top.
 */
class ForegroundHelper {
    /**
     * The host view whose state, size and padding decide the foreground's state and bounds.
     */
    private final View view;

    /**
     * Bounds used to layout the foreground.
     */
    private final Rect selfBounds = new Rect();
    /**
     * Scratch rects reused on every bounds update so drawing allocates nothing. selfBounds is the
     * available area and overlayBounds is the result after applying gravity.
     */
    private final Rect overlayBounds = new Rect();

    /**
     * FILL stretches the drawable over the whole available area.
     */
    private int gravity = Gravity.FILL;

    /**
     * Drawable to draw over the content.
     */
    private Drawable foreground;

    /**
     * If true, the foreground covers the padding area as well.
     */
    protected boolean boundsInPadding = true;

    /**
     * When true, the foreground bounds need to be updated.
     */
    boolean needsBoundsUpdate = false;


    public ForegroundHelper(View view) {
        this.view = view;
    }

    /**
     * Reads the ForegroundWidget styleable by position: index 0 is the drawable, 1 the gravity and
     * 2 whether bounds include padding, so these indices must follow the attribute order in that
     * styleable. A missing drawable keeps the current one, and a missing padding flag resets it to
     * true.
     */
    public void loadAttributes(Context context, AttributeSet attrs, int defStyle) {
        TypedArray typedArray =
                context.obtainStyledAttributes(attrs, R.styleable.ForegroundWidget,
                        defStyle, 0);

        // Assigned directly, so the START and TOP defaults that setGravity adds are not applied
        // here.
        gravity = typedArray.getInt(1, gravity);

        Drawable drawable = typedArray.getDrawable(0);
        if (drawable != null) {
            setForeground(drawable);
        }

        boundsInPadding = typedArray.getBoolean(2, true);

        typedArray.recycle();
    }


    public int getGravity() {
        return gravity;
    }

    /**
     * An unchanged value returns without any layout request. Missing axes get defaults:
     * Gravity.CENTER_VERTICAL has no horizontal bits and gains START, and Gravity.RIGHT alone
     * gains TOP.
     */
    public void setGravity(int gravity) {
        if (this.gravity != gravity) {
            if ((gravity & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK) == 0) {
                gravity |= Gravity.START;
            }

            if ((gravity & Gravity.VERTICAL_GRAVITY_MASK) == 0) {
                gravity |= Gravity.TOP;
            }

            this.gravity = gravity;
            needsBoundsUpdate = true;

            if (this.gravity == Gravity.FILL && foreground != null) {
                Rect padding = new Rect();
                foreground.getPadding(padding);
            }

            // The new gravity is applied on the next draw, because needsBoundsUpdate is now set.
            view.requestLayout();
        }
    }

    /**
     * Lets the host's verifyDrawable accept invalidation and scheduling requests from the
     * foreground.
     */
    public boolean isOwnDrawable(Drawable drawable) {
        return drawable == foreground;
    }

    public void jumpDrawableToCurrentState() {
        if (foreground != null) {
            foreground.jumpToCurrentState();
        }
    }

    public void drawableStateChanged() {
        if (foreground != null && foreground.isStateful()) {
            foreground.setState(view.getDrawableState());
        }
    }

    /**
     * Passing the drawable already set does nothing.
     */
    public void setForeground(Drawable drawable) {
        if (foreground != drawable) {
            if (foreground != null) {
                // Detaching the old drawable stops it from invalidating or scheduling animation
                // frames on the host.
                foreground.setCallback(null);
                view.unscheduleDrawable(foreground);
            }

            foreground = drawable;
            needsBoundsUpdate = true;

            if (drawable != null) {
                // Clearing willNotDraw ensures the host's draw runs, which is where the foreground
                // is painted; it is set back when the foreground is removed.
                view.setWillNotDraw(false);

                drawable.setCallback(view);

                // Syncs the new drawable with the host's current state, so one set while the host
                // is pressed shows as pressed at once.
                if (drawable.isStateful()) {
                    drawable.setState(view.getDrawableState());
                }
                if (gravity == Gravity.FILL) {
                    Rect padding = new Rect();
                    drawable.getPadding(padding);
                }
            } else {
                view.setWillNotDraw(true);
            }
            view.requestLayout();
            view.invalidate();
        }
    }

    public Drawable getForeground() {
        return foreground;
    }

    /**
     * Only raises the flag; passing false leaves any pending update in place.
     */
    public void setNeedsBoundsUpdate(boolean changed) {
        if (changed) {
            needsBoundsUpdate = true;
        }
    }


    public void markNeedsBoundsUpdate() {
        this.needsBoundsUpdate = true;
    }

    /**
     * Bounds are recomputed lazily here rather than on every layout. Example: a 200x100 host with
     * padding 10 on each side and boundsInPadding false gets selfBounds (10, 10, 190, 90).
     */
    public void drawForeground(final Canvas canvas) {
        if (foreground != null) {
            final Drawable foreground = this.foreground;
            if (needsBoundsUpdate) {
                needsBoundsUpdate = false;
                final Rect selfBounds = this.selfBounds;
                final Rect overlayBounds = this.overlayBounds;
                final int w = view.getRight() - view.getLeft();
                final int h = view.getBottom() - view.getTop();

                if (boundsInPadding) {
                    selfBounds.set(0, 0, w, h);
                } else {
                    selfBounds.set(view.getPaddingLeft(), view.getPaddingTop(), w
                            - view.getPaddingRight(), h - view.getPaddingBottom());
                }
                // With FILL the overlay takes the whole available area; other gravities place a
                // box of the drawable's intrinsic size inside it.
                Gravity.apply(gravity, foreground.getIntrinsicWidth(), foreground
                        .getIntrinsicHeight(), selfBounds, overlayBounds);
                foreground.setBounds(overlayBounds);
            }

            foreground.draw(canvas);
        }
    }

    /**
     * Only ACTION_DOWN moves the hotspot, so a ripple starts where the touch began and does not
     * follow later moves. setHotspot exists from API 21, hence the version check.
     */
    @TargetApi(21)
    public void updateHotspot(MotionEvent event) {
        if (Build.VERSION.SDK_INT >= 21) {
            final int action = event.getActionMasked();
            if (action == MotionEvent.ACTION_DOWN) {
                if (foreground != null) {
                    foreground.setHotspot(event.getX(), event.getY());
                }
            }
        }
    }


}
