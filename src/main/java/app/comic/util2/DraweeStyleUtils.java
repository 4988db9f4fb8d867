/*
 * Sets a Fresco SimpleDraweeView's hierarchy to centre-crop its image around the middle. When
 * rounding is already configured, it also sets the rounding overlay colour. On API levels below 28
 * the view is left unchanged.
 */
package app.comic.util2;

import android.graphics.PointF;
import android.os.Build;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;

public abstract class DraweeStyleUtils {
    public static void applyRoundedImageStyle(final SimpleDraweeView simpleDraweeView) {
        if (Build.VERSION.SDK_INT >= 28) {
            final GenericDraweeHierarchy hierarchy = simpleDraweeView.getHierarchy();
            hierarchy.setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
            hierarchy.setActualImageFocusPoint(new PointF(0.5f, 0.5f));
            // A null result means no rounding is set up, and in that case none is added. The
            // overlay colour -1 is opaque white as an ARGB int. The params are set back on the
            // hierarchy so the change takes effect.
            final RoundingParams roundingParams = hierarchy.getRoundingParams();
            if (roundingParams != null) {
                roundingParams.setOverlayColor(-1);
                hierarchy.setRoundingParams(roundingParams);
            }
        }
    }
}
