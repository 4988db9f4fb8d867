/*
 * Shared DisplayCallback that shows placeholders and loaded bitmaps only when the display target
 * is an ImageView; any other target, a null bitmap or a placeholder id of zero or less is ignored.
 */
package image.loader;

import android.graphics.Bitmap;
import android.widget.ImageView;

public class DefaultDisplayCallback implements ImageTaskManager.DisplayCallback {
    private static DefaultDisplayCallback instance;

    protected DefaultDisplayCallback() {
    }

    /**
     * Created on first call and reused afterwards; the protected constructor lets subclasses
     * change the display behaviour.
     */
    public static DefaultDisplayCallback getInstance() {
        if (instance == null) {
            instance = new DefaultDisplayCallback();
        }
        return instance;
    }

    @Override
    public void showPlaceholder(Object displayTarget, int resId) {
        if (resId <= 0) {
            return;
        }
        if (displayTarget == null || !(displayTarget instanceof ImageView)) {
            return;
        }
        ImageView imageView = (ImageView) displayTarget;
        imageView.setImageResource(resId);
    }

    @Override
    public void showBitmap(Object displayTarget, Bitmap image) {
        if (image == null) {
            return;
        }
        if (displayTarget == null || !(displayTarget instanceof ImageView)) {
            return;
        }
        ImageView imageView = (ImageView) displayTarget;
        imageView.setImageBitmap(image);
    }
}
