// Stand-in for fresco-helper's Phoenix loader (the library isn't served): with(context).setUrl(url)
// .setResult(callback).load() loads the picture as a Bitmap through ImageLoader (Fresco).
package com.facebook.fresco.helper;

import android.content.Context;
import android.graphics.Bitmap;

import com.facebook.fresco.helper.listener.IResult;

public final class Phoenix {
    private final Context context;
    private String url;
    private IResult<Bitmap> result;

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

    public void load() {
        ImageLoader.loadImage(context, url, result);
    }
}
