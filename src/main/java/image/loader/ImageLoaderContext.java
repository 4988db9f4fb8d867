package image.loader;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * The screen a picture is loaded for, handed to ImageTaskManager in its transform slot: the
 * picture is shown as it was loaded.
 */
public final class ImageLoaderContext implements ImageTaskManager.BitmapTransform {
    private ImageLoaderContext() {
    }

    public static ImageLoaderContext getKey(Context context) {
        return new ImageLoaderContext();
    }

    @Override
    public Bitmap transform(Bitmap bitmap) {
        return bitmap;
    }
}
