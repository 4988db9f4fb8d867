// Stand-in for fresco-helper's Phoenix loader (the library isn't served): with(context).setUrl(url)
// .setResult(callback).load() loads the picture as a Bitmap through ImageLoader (Fresco), scaled to the
// set width and height and cut to a circle when asked.
package com.facebook.fresco.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

import com.facebook.fresco.helper.listener.IResult;

public final class Phoenix {
    private final Context context;
    private String url;
    private IResult<Bitmap> result;
    private int width;
    private int height;
    private boolean circle;

    private Phoenix(Context context) {
        this.context = context;
    }

    public static Phoenix with(Context context) {
        return new Phoenix(context);
    }

    public Phoenix setUrl(String url) {
        this.url = url;
        return this;
    }

    public Phoenix setResult(IResult<Bitmap> result) {
        this.result = result;
        return this;
    }

    public Phoenix setWidth(int width) {
        this.width = width;
        return this;
    }

    public Phoenix setHeight(int height) {
        this.height = height;
        return this;
    }

    public Phoenix setCircleBitmap(boolean circle) {
        this.circle = circle;
        return this;
    }

    public void load() {
        if (width <= 0 && height <= 0 && !circle) {
            ImageLoader.loadImage(context, url, result);
            return;
        }
        ImageLoader.loadImage(context, url, bitmap -> {
            if (result == null) {
                return;
            }
            if (bitmap == null) {
                result.onResult(null);
                return;
            }
            Bitmap sized = Bitmap.createScaledBitmap(bitmap, width > 0 ? width : bitmap.getWidth(),
                    height > 0 ? height : bitmap.getHeight(), true);
            if (!circle) {
                result.onResult(sized);
                return;
            }
            Bitmap round = Bitmap.createBitmap(sized.getWidth(), sized.getHeight(), Bitmap.Config.ARGB_8888);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setShader(new BitmapShader(sized, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            new Canvas(round).drawCircle(sized.getWidth() / 2f, sized.getHeight() / 2f,
                    Math.min(sized.getWidth(), sized.getHeight()) / 2f, paint);
            result.onResult(round);
        });
    }
}
