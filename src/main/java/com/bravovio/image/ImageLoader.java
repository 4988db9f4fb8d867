/*
 * Routes every overload to one of four ImageTaskManager calls. Plain views go through
 * loadBitmapInto, and views with options go through loadBitmapWithKey and the options' transform.
 * Callbacks that take over the display use loadBitmapWithTarget, and loads with no view use
 * loadBitmapAsync. The load, display and loadImage names are aliases for the same calls.
 */
package com.bravovio.image;

import android.graphics.Bitmap;
import android.widget.ImageView;

import image.loader.ImageTaskManager;

/**
 * Shows pictures given by URL in their views, or hands the bitmap to a callback, through the
 * app's own memory and disk cached loader (ImageTaskManager).
 */
public abstract class ImageLoader {

    /**
     * Lets callers write a transform without importing the loader's own interface; any such
     * transform is also an ImageTaskManager.BitmapTransform.
     */
    public interface BitmapTransform extends ImageTaskManager.BitmapTransform {
    }

    /**
     * ImageCallback and Callback take the same two loader events: the placeholder reaches
     * ImageCallback as onResourceLoaded and Callback as onLoadFailed.
     */
    public interface ImageCallback {
        void onBitmapLoaded(Object container, Bitmap bmp);

        void onResourceLoaded(Object container, int resId);
    }

    public interface Callback {
        void onLoaded(Object token, Bitmap bmp);

        void onLoadFailed(Object token, int resId);
    }

    public interface ImageLoadCallback {
        void onLoaded(String key, Bitmap bitmap);
    }

    public interface ImageCallback2 {
        void onImageLoaded(String uri, Bitmap bitmap);
    }

    public static void loadImage(String url, ImageView view, int placeholder) {
        ImageTaskManager.loadBitmapInto(url, view, placeholder);
    }

    public static void load(String url, ImageView view, int placeholder) {
        loadImage(url, view, placeholder);
    }

    public static void display(String url, ImageView view, int placeholder) {
        loadImage(url, view, placeholder);
    }

    /**
     * The transform comes from the options: ImageOptions.getDefault carries a null one, and
     * AvatarHelper's options carry the circle crop.
     */
    public static void loadImage(String url, ImageOptions options, ImageView view, int placeholder) {
        ImageTaskManager.loadBitmapWithKey(url, options.transform, view, placeholder);
    }

    public static void load(String url, ImageOptions options, ImageView view, int placeholder) {
        loadImage(url, options, view, placeholder);
    }

    public static void display(String url, ImageOptions options, ImageView view, int placeholder) {
        loadImage(url, options, view, placeholder);
    }

    public static void loadImageWithOptions(String url, ImageOptions options, ImageView view, int placeholder) {
        loadImage(url, options, view, placeholder);
    }

    public static void load(String url, final ImageCallback callback, ImageView view, int placeholder) {
        // The loader's showPlaceholder and showBitmap are passed straight to the ImageCallback,
        // with the loader's target as the container.
        ImageTaskManager.loadBitmapWithTarget(url, new ImageTaskManager.DisplayCallback() {
            @Override
            public void showPlaceholder(Object target, int placeholderId) {
                callback.onResourceLoaded(target, placeholderId);
            }

            @Override
            public void showBitmap(Object target, Bitmap bitmap) {
                callback.onBitmapLoaded(target, bitmap);
            }
        }, view, placeholder);
    }

    public static void loadWithCallback(String url, final Callback callback, ImageView view, int placeholder) {
        ImageTaskManager.loadBitmapWithTarget(url, new ImageTaskManager.DisplayCallback() {
            @Override
            public void showPlaceholder(Object target, int placeholderId) {
                // Each placeholder display from the loader reaches the caller as onLoadFailed,
                // carrying the placeholder id.
                callback.onLoadFailed(target, placeholderId);
            }

            @Override
            public void showBitmap(Object target, Bitmap bitmap) {
                callback.onLoaded(target, bitmap);
            }
        }, view, placeholder);
    }

    public static void load(String url, final ImageLoadCallback callback) {
        // With no view involved, the bitmap goes to the callback together with the key the loader
        // passes, through a method reference.
        ImageTaskManager.loadBitmapAsync(url, callback::onLoaded);
    }

    public static void loadImage(String url, final ImageCallback2 callback) {
        ImageTaskManager.loadBitmapAsync(url, callback::onImageLoaded);
    }
}
