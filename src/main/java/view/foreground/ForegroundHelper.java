/*
 * Manages a foreground drawable painted over a host View. It keeps the drawable's callback, state
 * and hotspot in step with the host, and positions it inside the host with a Gravity. The host
 * forwards its draw, drawable-state, touch, layout and size events. Layout and size changes only
 * set needsBoundsUpdate, and the next draw recomputes the bounds from the host's current size,
 * optionally inset by its padding. setForeground and setGravity also mark the bounds dirty and
 * request a new layout.
 */
package view.foreground;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;

class ForegroundHelper {
    /**
     * The host that owns this helper: it supplies size, padding and drawable state, and receives
     * the drawable's callbacks.
     */
    private final View view;

    public ForegroundHelper(View view) {
        this.view = view;
    }

    private Drawable foreground;
    private final Rect containerBounds = new Rect();
    private final Rect drawBounds = new Rect();
    /**
     * FILL stretches the foreground over the whole container rectangle.
     */
    private int gravity = Gravity.FILL;
    /**
     * When true, the container is the whole view and padding is ignored; when false, the container
     * is inset by the view's padding.
     */
    protected boolean fillView = true;
    boolean needsBoundsUpdate = false;

    /**
     * Does nothing, so XML attributes passed here have no effect on the foreground.
     */
    public void init(Context context, AttributeSet attrs, int defStyle) {
    }

    public void draw(Canvas canvas) {
        final Drawable foreground = this.foreground;
        if (foreground != null) {
            // Bounds are recomputed lazily, only after a layout, size, drawable or gravity change
            // has flagged them.
            if (needsBoundsUpdate) {
                needsBoundsUpdate = false;
                final Rect selfBounds = containerBounds;
                final Rect overlayBounds = drawBounds;
                // Size comes from the host's edges, not its measured size, so it matches the last
                // layout.
                final int w = view.getRight() - view.getLeft();
                final int h = view.getBottom() - view.getTop();

                if (fillView) { // squeeze to fit
                    selfBounds.set(0, 0, w, h);
                } else {
                    selfBounds.set(view.getPaddingLeft(), view.getPaddingTop(),
                            w - view.getPaddingRight(), h - view.getPaddingBottom());
                }

                // Gravity.apply places a box of the drawable's intrinsic size inside the
                // container. With FILL that box becomes the whole container.
                Gravity.apply(gravity, foreground.getIntrinsicWidth(),
                        foreground.getIntrinsicHeight(), selfBounds, overlayBounds);
                foreground.setBounds(overlayBounds);
            }

            foreground.draw(canvas);
        }
    }

    public void updateDrawableState() {
        final Drawable foreground = this.foreground;

        if (foreground != null && foreground.isStateful()) {
            // Copies the host's state, such as pressed or focused, so a stateful foreground
            // follows the host.
            foreground.setState(view.getDrawableState());
        }
    }

    public Drawable getForeground() {
        return this.foreground;
    }

    public int getGravity() {
        return gravity;
    }

    public void jumpToCurrentState() {
        if (foreground != null)
            foreground.jumpToCurrentState();
    }

    /**
     * Called from onLayout with its changed flag, so a layout that keeps the same bounds leaves
     * the cached bounds in place.
     */
    public void markBoundsDirtyIf(boolean changed) {
        if (changed) needsBoundsUpdate = true;
    }

    public void markBoundsDirty() {
        this.needsBoundsUpdate = true;
    }

    public void updateHotspot(MotionEvent event) {
        int action = event.getActionMasked();
        // The hotspot moves only on ACTION_DOWN, so later moves in the same gesture do not shift
        // it.
        if (action == MotionEvent.ACTION_DOWN) {
            final Drawable foreground = this.foreground;
            if (foreground != null) {
                foreground.setHotspot(event.getX(), event.getY());
            }
        }
    }

    public void setForeground(Drawable d) {
        // Setting the same drawable again is a no-op.
        if (this.foreground != d) {
            if (this.foreground != null) {
                // The old drawable is detached and its pending scheduled work cancelled before it
                // is replaced, so it can no longer invalidate the host.
                this.foreground.setCallback(null);
                this.view.unscheduleDrawable(foreground);
            }
            this.foreground = d;
            if (d != null) {
                // The host must not be marked willNotDraw, or its draw, and with it the
                // foreground, would be skipped. Clearing the foreground restores willNotDraw.
                view.setWillNotDraw(false);
                d.setCallback(view);
                if (d.isStateful()) {
                    d.setState(view.getDrawableState());
                }
                if (gravity == Gravity.FILL) {
                    Rect padding = new Rect();
                    d.getPadding(padding);
                }

            } else {
                view.setWillNotDraw(true);
            }
            needsBoundsUpdate = true;
            view.requestLayout();
            view.invalidate();
        }
    }

    public void setGravity(int gravity) {
        if (this.gravity != gravity) {
            // Missing axes are filled in before storing. Example: CENTER_HORIZONTAL alone becomes
            // CENTER_HORIZONTAL | TOP, and a gravity with only a vertical part gets START.
            if ((gravity & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK) == 0) {
                gravity |= Gravity.START;
            }

            if ((gravity & Gravity.VERTICAL_GRAVITY_MASK) == 0) {
                gravity |= Gravity.TOP;
            }

            this.gravity = gravity;

            if (this.gravity == Gravity.FILL && this.foreground != null) {
                Rect padding = new Rect();
                this.foreground.getPadding(padding);
            }

            needsBoundsUpdate = true;
            view.requestLayout();
        }
    }

    /**
     * Lets the host's verifyDrawable accept invalidation and scheduling requests coming from the
     * foreground.
     */
    public boolean hasDrawable(Drawable who) {
        return who == foreground;
    }
}
