/*
 * Draws one optional Drawable over a host View, placed by a gravity inside either the host's full
 * area or its padded interior. Placement is cached. draw recomputes the Drawable's bounds only
 * after markDirty or setDirtyIf(true), so the flag has to be set whenever the host's size or
 * padding changes. setDrawable moves the Drawable's callback from the old Drawable to the host and
 * switches the host's will-not-draw flag, so the host draws only while a Drawable is set.
 * updateState, refreshState and setHotspot pass the host's drawable state and touch position on to
 * the current Drawable.
 */
package app.ui.tvauth;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;

/**
 * Helper class for drawing a foreground drawable in a custom view.
 */
public class ForegroundDrawableHelper {
    private Drawable drawable;
    private final Rect drawBounds = new Rect();
    private final Rect resolvedBounds = new Rect();
    /**
     * Gravity.FILL stretches the drawable over the whole container and ignores its intrinsic size.
     */
    private int gravity = Gravity.FILL;
    /**
     * When true, the bounds span the host's whole width and height. When false, the host's padding
     * is subtracted first.
     */
    protected boolean useFullBounds = true;
    /**
     * Set when the cached bounds are stale. It starts false, so draw keeps whatever bounds the
     * drawable already had until something marks it dirty.
     */
    boolean dirty = false;
    private final View hostView;

    public ForegroundDrawableHelper(View hostView) {
        this.hostView = hostView;
    }

    public void draw(Canvas canvas) {
        if (drawable != null) {
            if (dirty) {
                dirty = false;
                final Rect drawBounds = this.drawBounds;
                final Rect resolvedBounds = this.resolvedBounds;
                // The size comes from the host's current layout position, so it is only meaningful
                // after the host has been laid out.
                final int w = hostView.getRight() - hostView.getLeft();
                final int h = hostView.getBottom() - hostView.getTop();

                if (useFullBounds) {
                    drawBounds.set(0, 0, w, h);
                } else {
                    drawBounds.set(hostView.getPaddingLeft(), hostView.getPaddingTop(),
                            w - hostView.getPaddingRight(), h - hostView.getPaddingBottom());
                }
                // Example: a 200x100 host with no padding, useFullBounds true, gravity CENTER and
                // a 40x40 drawable gives resolvedBounds (80, 30, 120, 70).
                Gravity.apply(gravity, drawable.getIntrinsicWidth(),
                        drawable.getIntrinsicHeight(), drawBounds, resolvedBounds);
                drawable.setBounds(resolvedBounds);
            }
            drawable.draw(canvas);
        }
    }

    public void updateState() {
        if (drawable != null && drawable.isStateful()) {
            drawable.setState(hostView.getDrawableState());
        }
    }

    public Drawable getDrawable() {
        return drawable;
    }

    public int getGravity() {
        return gravity;
    }

    public void init(Context context, AttributeSet attrs, int resid) {
    }

    public void refreshState() {
        if (drawable != null) {
            drawable.jumpToCurrentState();
        }
    }

    public void setDirtyIf(boolean value) {
        if (value) {
            dirty = true;
        }
    }

    public void markDirty() {
        dirty = true;
    }

    public void setHotspot(MotionEvent event) {
        // Only ACTION_DOWN moves the hotspot, so later moves in the same gesture leave it where
        // the touch began.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && drawable != null) {
            drawable.setHotspot(event.getX(), event.getY());
        }
    }

    public void setDrawable(Drawable drawable) {
        if (this.drawable != drawable) {
            // The old drawable's callback is cleared and its scheduled frames are removed, so it
            // no longer invalidates or animates through the host.
            if (this.drawable != null) {
                this.drawable.setCallback(null);
                hostView.unscheduleDrawable(this.drawable);
            }

            this.drawable = drawable;
            if (drawable != null) {
                // Lets the host's draw pass run even when the host draws nothing else itself.
                hostView.setWillNotDraw(false);
                drawable.setCallback(hostView);
                if (drawable.isStateful()) {
                    drawable.setState(hostView.getDrawableState());
                }

                if (this.gravity == Gravity.FILL) {
                    drawable.getPadding(new Rect());
                }
            } else {
                hostView.setWillNotDraw(true);
            }

            hostView.requestLayout();
            hostView.invalidate();
        }
    }

    public void setGravity(int gravity) {
        if (this.gravity != gravity) {
            // A missing horizontal part defaults to START and a missing vertical part to TOP, so
            // CENTER_HORIZONTAL becomes CENTER_HORIZONTAL|TOP. The comparison above uses the value
            // from before this filling in.
            if ((gravity & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK) == 0) {
                gravity |= Gravity.START;
            }

            if ((gravity & Gravity.VERTICAL_GRAVITY_MASK) == 0) {
                gravity |= Gravity.TOP;
            }

            this.gravity = gravity;

            if (this.gravity == Gravity.FILL && drawable != null) {
                Rect padding = new Rect();
                drawable.getPadding(padding);
            }

            // Only layout is requested here. draw applies the new gravity the next time dirty is
            // set.
            hostView.requestLayout();
        }
    }

    public boolean isCurrentDrawable(Drawable drawable) {
        return drawable == this.drawable;
    }
}
