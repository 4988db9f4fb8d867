package com.bravovio.image;

import image.loader.ImageTaskManager;

/**
 * How a loaded picture is changed before it is shown; the default shows it as it is.
 */
public class ImageOptions {
    private static final ImageOptions DEFAULT = new ImageOptions(null);

    final ImageTaskManager.BitmapTransform transform;

    ImageOptions(ImageTaskManager.BitmapTransform transform) {
        this.transform = transform;
    }

    public static ImageOptions getDefault() {
        return DEFAULT;
    }
}
