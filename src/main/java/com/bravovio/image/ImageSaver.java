package com.bravovio.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import image.loader.ImageTaskManager;

/**
 * Saves a picture, loaded through the app's image loader, as a JPEG file in a folder.
 */
public final class ImageSaver {

    public interface SaveCallback {
        /** On the main thread: the saved file's path and the picture, or a null picture when it failed. */
        void onSaveComplete(String imagePath, Bitmap bitmap);
    }

    private ImageSaver() {
    }

    /**
     * Loads the picture of imageUrl and writes it to dirPath (named after the url); the callback
     * tells the outcome. Returns null: the save finishes later.
     */
    public static String saveImage(Context context, String dirPath, String imageUrl, SaveCallback callback) {
        final String path = new File(dirPath, Integer.toHexString(imageUrl.hashCode()) + ".jpg").getPath();
        final Handler main = new Handler(Looper.getMainLooper());
        ImageTaskManager.loadBitmapAsync(imageUrl, (imgId, bitmap) -> {
            Bitmap saved = null;
            if (bitmap != null) {
                try (FileOutputStream out = new FileOutputStream(path)) {
                    if (bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out)) {
                        saved = bitmap;
                    }
                } catch (IOException e) {
                    saved = null;
                }
            }
            final Bitmap result = saved;
            main.post(() -> callback.onSaveComplete(path, result));
        });
        return null;
    }
}
