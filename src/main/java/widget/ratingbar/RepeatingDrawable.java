/*
 * Draws its inner drawable repeatedly across the bounds handed over by TintableDrawable, scaled so
 * its intrinsic height fills the height.
 */
package widget.ratingbar;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;

class RepeatingDrawable extends TintableDrawable {

    private Drawable drawable;
    /**
     * -1 means tile freely; setCount fixes the number of copies.
     */
    private int count = -1;

    public RepeatingDrawable(Drawable drawable) {
        super();
        this.drawable = drawable;
    }

    @Override
    protected void drawInternal(Canvas canvas, int width, int height) {
        // Alpha and any resolved filter are pushed into the inner drawable on every draw.
        drawable.setAlpha(alpha);
        ColorFilter colorFilter = resolveColorFilter();
        if (colorFilter != null) {
            drawable.setColorFilter(colorFilter);
        }

        int intrinsicHeight = drawable.getIntrinsicHeight();
        float scale = (float) height / intrinsicHeight;
        canvas.scale(scale, scale);
        // Width is converted to scaled units: a height of 48 with an intrinsic height of 24 gives
        // a scale of 2, so a width of 240 becomes 120.
        float scaledWidth = width / scale;

        int count = this.count;
        if (count < 0) {
            // No fixed count: tile the drawable across the whole width
            int intrinsicWidth = drawable.getIntrinsicWidth();
            // With a 24-wide image and a scaled width of 120, this draws five copies at 0, 24, 48,
            // 72 and 96.
            for (int i = 0; i < scaledWidth; i += intrinsicWidth) {
                drawable.setBounds(i, 0, i + intrinsicWidth, intrinsicHeight);
                drawable.draw(canvas);
            }
        } else {
            // Fixed count: center each copy in its equal share of the width
            float tilesWidth = scaledWidth / count;
            for (int i = 0; i < this.count; i++) {
                int intrinsicWidth = drawable.getIntrinsicWidth();
                // This is the center of copy i: with a width of 120 and a count of 5, each share
                // is 24, so copy 0 centers at 12 and spans 0 to 24.
                float tileWidth = (i + 0.5f) * tilesWidth;
                float halfIntrinsicWidth = intrinsicWidth / 2.0f;
                drawable.setBounds(Math.round(tileWidth - halfIntrinsicWidth), 0,
                        Math.round(tileWidth + halfIntrinsicWidth), intrinsicHeight);
                drawable.draw(canvas);
            }

        }
    }

    public Drawable getDrawable() {
        return drawable;
    }

    public void setCount(int count) {
        this.count = count;
        invalidateSelf();
    }

    @Override
    public Drawable mutate() {
        // Replaces the inner drawable with its mutated form so that tints do not leak into shared
        // state.
        drawable = drawable.mutate();
        return this;
    }
}
