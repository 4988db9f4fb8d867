/*
 * Hands out one shared ImageOptions whose transform crops every loaded picture to a circle;
 * getOptions and create both return that same instance.
 */
package com.bravovio.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

/**
 * Options that show a user's picture cut to a circle.
 */
public abstract class AvatarHelper {
    private static final ImageOptions AVATAR = new ImageOptions(AvatarHelper::toCircle);

    public static ImageOptions getOptions(Context context) {
        return AVATAR;
    }

    public static ImageOptions create(Context context) {
        return getOptions(context);
    }

    /**
     * Uses the shorter side as the diameter: a 200x120 bitmap gives a 120x120 result with a circle
     * of radius 60 centred at (60,60). The shader draws the source from its top-left corner, so
     * the right part of a wide picture is cut off, and the corners outside the circle stay
     * transparent.
     */
    private static Bitmap toCircle(Bitmap source) {
        int size = Math.min(source.getWidth(), source.getHeight());
        Bitmap circle = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        new Canvas(circle).drawCircle(size / 2f, size / 2f, size / 2f, paint);
        return circle;
    }
}
