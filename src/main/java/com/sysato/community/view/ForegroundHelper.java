/*
 * Holds the foreground drawable for a host view and paints it over that view. Its bounds are
 * worked out lazily: gravity changes, drawable changes, layout changes and size changes only set
 * `needsLayout`. The next `drawForeground` then recomputes the bounds, by placing the drawable's
 * intrinsic size within the view or its padded area by gravity. Drawable state, callbacks and the
 * touch hotspot are kept in step with the host view.
 */
package com.sysato.community.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;

class ForegroundHelper {

    private final View view;

    /**
     * Both rects are reused on each bounds recomputation to avoid allocating during draw.
     */
    private final Rect selfBounds = new Rect();

    private final Rect overlayBounds = new Rect();

    private int gravity = Gravity.FILL;

    // The drawable used to draw the foreground
    private Drawable foreground;

    /**
     * True uses the whole view as the container; false uses the area inside the view's padding.
     */
    protected boolean fillBounds = true;

    boolean needsLayout = false;

    public ForegroundHelper(View view) {
        this.view = view;
    }

    /**
     * Does nothing; attributes and the style are ignored.
     */
    public void initAttrs(Context context, AttributeSet attrs, int defStyleAttr) {

    }

    public int getGravity() {
        return gravity;
    }

    public void setGravity(int gravity) {
        if (this.gravity != gravity) {
            // A missing axis gets a default: `Gravity.BOTTOM` alone becomes `BOTTOM | START`, and
            // `Gravity.START` alone becomes `START | TOP`.
            if ((gravity & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK) == 0) {
                gravity |= Gravity.START;
            }

            if ((gravity & Gravity.VERTICAL_GRAVITY_MASK) == 0) {
                gravity |= Gravity.TOP;
            }

            this.gravity = gravity;
            needsLayout = true;

            if (this.gravity == Gravity.FILL && foreground != null) {
                Rect padding = new Rect();
                foreground.getPadding(padding);
            }

            view.requestLayout();
        }
    }

    public boolean isForegroundDrawable(Drawable who) {
        return who == foreground;
    }

    public void jumpToCurrentState() {
        if (foreground != null) {
            foreground.jumpToCurrentState();
        }
    }

    public void updateDrawableState() {
        if (foreground != null && foreground.isStateful()) {
            foreground.setState(view.getDrawableState());
        }
    }

    public void setForegroundDrawable(Drawable d) {
        if (foreground != d) {
            // The old drawable is detached, with its callback cleared and scheduled frames
            // cancelled, so it no longer invalidates the view.
            if (foreground != null) {
                foreground.setCallback(null);
                view.unscheduleDrawable(foreground);
            }

            foreground = d;
            needsLayout = true;

            if (d != null) {
                // A `ViewGroup` skips `draw` by default; clearing will-not-draw makes `draw`, and
                // so the foreground, run.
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
            view.requestLayout();
            view.invalidate();
        }
    }

    public Drawable getForegroundDrawable() {
        return foreground;
    }

    public void setNeedsLayout(boolean changed) {
        // Only a true value sets the flag; false leaves any pending recompute in place.
        if (changed) {
            needsLayout = true;
        }
    }

    public void markNeedsLayout() {
        needsLayout = true;
    }

    public void drawForeground(Canvas canvas) {
        if (foreground != null) {
            final Drawable foreground = this.foreground;

            if (needsLayout) {
                needsLayout = false;

                final Rect selfBounds = this.selfBounds;
                final Rect overlayBounds = this.overlayBounds;

                // Width and height come from the view's current bounds, in its own coordinates.
                final int w = this.view.getRight() - this.view.getLeft();
                final int h = this.view.getBottom() - this.view.getTop();

                if (fillBounds) {
                    selfBounds.set(0, 0, w, h);
                } else {
                    selfBounds.set(
                            this.view.getPaddingLeft(),
                            this.view.getPaddingTop(),
                            w - this.view.getPaddingRight(),
                            h - this.view.getPaddingBottom()
                    );
                }

                // With `FILL` the drawable takes the whole container. With `CENTER`, a 48x48
                // drawable in 200x100 gets bounds (76,26,124,74).
                Gravity.apply(gravity, foreground.getIntrinsicWidth(),
                        foreground.getIntrinsicHeight(), selfBounds, overlayBounds);
                foreground.setBounds(overlayBounds);
            }

            foreground.draw(canvas);
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void updateHotspot(MotionEvent event) {
        // `setHotspot` exists from API 21; the hotspot moves only on `ACTION_DOWN`.
        if (Build.VERSION.SDK_INT >= 21) {
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                if (foreground != null) {
                    foreground.setHotspot(event.getX(), event.getY());
                }
            }
        }
    }
}
