package widget.ratingbar;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;

/**
 * Tint setters; TintableDrawable's setTint wraps the color in a single-color list.
 */
public interface Tintable {
    void setTint(int tint);

    void setTintList(ColorStateList tint);

    void setTintMode(PorterDuff.Mode tintMode);
}
