/*
 * Base drawable that keeps an alpha, an explicit color filter and a tint list with its mode, and
 * draws through drawInternal in a canvas translated to its bounds. Tint changes and state changes
 * both rebuild a PorterDuff filter from the tint list's color for the current state.
 * resolveColorFilter lets an explicit filter override the tint, and subclasses read the alpha and
 * the resolved filter while drawing.
 */
package widget.ratingbar;

import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

abstract class TintableDrawable extends Drawable implements Tintable {

    protected int alpha = 0xff;
    protected ColorFilter colorFilter;
    protected PorterDuff.Mode tintMode = PorterDuff.Mode.SRC_IN;
    protected PorterDuffColorFilter tintFilter;
    protected ColorStateList tintList;

    /**
     * Every call to newDrawable hands back this same instance, so such copies share all state.
     */
    private TintableDrawable.ConstantState constantState = new TintConstantState();
    /**
     * Returns whether a redraw is needed: true when a filter was built or an old one was dropped,
     * false when there was no filter before or after.
     */
    private boolean updateTintFilter() {
        if (tintList != null && tintMode != null) {
            // States absent from the list fall back to transparent.
            int color = tintList.getColorForState(getState(), Color.TRANSPARENT);
            tintFilter = new PorterDuffColorFilter(color, tintMode);
            return true;
        } else {
            boolean hasTintFilter = tintFilter != null;
            tintFilter = null;
            return hasTintFilter;
        }
    }

    protected ColorFilter resolveColorFilter() {
        return colorFilter == null ? tintFilter : colorFilter;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        // Empty bounds skip drawing, and save and restore keep the translation from leaking into
        // later drawing.
        if (bounds.width() != 0 && bounds.height() != 0) {
            int saveCount = canvas.save();
            canvas.translate(bounds.left, bounds.top);
            drawInternal(canvas, bounds.width(), bounds.height());
            canvas.restoreToCount(saveCount);
        }
    }

    protected abstract void drawInternal(Canvas canvas, int width, int height);

    @Override
    public int getAlpha() {
        return alpha;
    }

    @Override
    public ColorFilter getColorFilter() {
        return colorFilter;
    }

    @Override
    public TintableDrawable.ConstantState getConstantState() {
        return constantState;
    }

    @Override
    public int getOpacity() {
        // Always reported as translucent, whatever the alpha or tint.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public boolean isStateful() {
        // Only a state-dependent tint list makes the drawable react to view state.
        return tintList != null && tintList.isStateful();
    }

    @Override
    protected boolean onStateChange(int[] state) {
        return updateTintFilter();
    }

    @Override
    public void setAlpha(int alpha) {
        // An unchanged alpha skips the redraw.
        if (this.alpha != alpha) {
            this.alpha = alpha;
            invalidateSelf();
        }
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        this.colorFilter = colorFilter;
        invalidateSelf();
    }

    @Override
    public void setTint(int color) {
        // A plain color becomes a single-color list, so it applies in every state.
        setTintList(ColorStateList.valueOf(color));
    }

    @Override
    public void setTintList(ColorStateList tintList) {
        this.tintList = tintList;
        if (updateTintFilter()) {
            invalidateSelf();
        }
    }

    @Override
    public void setTintMode(PorterDuff.Mode tintMode) {
        this.tintMode = tintMode;
        if (updateTintFilter()) {
            invalidateSelf();
        }
    }

    private class TintConstantState extends ConstantState {

        @Override
        public int getChangingConfigurations() {
            return 0;
        }

        @Override
        public Drawable newDrawable() {
            return TintableDrawable.this;
        }
    }

}
