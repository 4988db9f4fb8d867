/*
 * Builds a three-layer rating-bar drawable whose layers are tagged as background, secondary
 * progress and progress, so a progress-based widget can clip them. Every layer is a tinted
 * RepeatingDrawable, the two progress layers are wrapped in RepeatingLayer, and the indicator flag
 * chooses the drawables and tint sources. setRepeatCount pushes one count into all three layers so
 * their copies line up. getRatio reads the width-to-height ratio of the progress layer's image.
 */
package widget.ratingbar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

import me.zhanghai.android.materialratingbar.R;
import theme.ThemeColors;
import res.ContextDrawables;

public class RatingBarDrawable extends LayerDrawable {

    public RatingBarDrawable(Context context, boolean indicator) {
        // In indicator mode the secondary-progress layer is tinted transparent, so only the
        // background and progress layers show.
        super(new Drawable[]{
                createTintedFromAttr(indicator ? R.drawable.b : R.drawable.a,
                        indicator ? R.attr.b : R.attr.c, context),
                indicator ? createRepeatedTinted(R.drawable.b, Color.TRANSPARENT, context)
                        : createRepeated(R.drawable.a, R.attr.a, context),
                createRepeated(R.drawable.b, R.attr.a, context),});
        // Ids are set by array index, so their order must match the order of the layers above.
        setId(0, android.R.id.background);
        setId(1, android.R.id.secondaryProgress);
        setId(2, android.R.id.progress);
    }

    private static Drawable createRepeated(int drawable, int attr, Context context) {
        Drawable layer = createTintedFromAttr(drawable, attr, context);
        return new RepeatingLayer(layer, 3, 1);
    }

    private static Drawable createRepeatedTinted(int drawable, int color, Context context) {
        Drawable layer = createTinted(drawable, color, context);
        return new RepeatingLayer(layer, 3, 1);
    }

    private static Drawable createTintedFromAttr(int drawable, int attr, Context context) {
        int color = ThemeColors.getColorFromAttr(attr, context);
        return createTinted(drawable, color, context);
    }

    private static Drawable createTinted(int drawable, int color, Context context) {
        RepeatingDrawable repeatingDrawable = new RepeatingDrawable(ContextDrawables.getDrawable(context, drawable));
        // Mutating before tinting keeps the tint off the drawable that is shared from resources.
        repeatingDrawable.mutate();
        repeatingDrawable.setTint(color);
        return repeatingDrawable;
    }

    private RepeatingDrawable getTintLayer(int layerId) {
        Drawable layerDrawable = findDrawableByLayerId(layerId);
        // The background is a bare RepeatingDrawable while the progress layers sit inside
        // RepeatingLayer, so each needs its own unwrapping; any other id throws.
        if (layerId == android.R.id.background) {
            return (RepeatingDrawable) layerDrawable;
        }
        if (layerId == android.R.id.progress || layerId == android.R.id.secondaryProgress) {
            return (RepeatingDrawable) ((RepeatingLayer) layerDrawable).getDrawable();
        }
        throw new RuntimeException();
    }

    public float getRatio() {
        RepeatingDrawable repeatingDrawable = getTintLayer(android.R.id.progress);
        Drawable drawable = repeatingDrawable.getDrawable();
        // Example: a 24 by 16 image gives 1.5.
        return (float) drawable.getIntrinsicWidth() / drawable.getIntrinsicHeight();
    }

    public void setRepeatCount(int count) {
        getTintLayer(android.R.id.background).setCount(count);
        getTintLayer(android.R.id.secondaryProgress).setCount(count);
        getTintLayer(android.R.id.progress).setCount(count);
    }
}
