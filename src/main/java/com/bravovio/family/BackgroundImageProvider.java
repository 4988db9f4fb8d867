package com.bravovio.family;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

/**
 * The family page's background: a drawable of the app, drawn at the given alpha (0 to 255).
 */
final class BackgroundImageProvider {

    private BackgroundImageProvider() {
    }

    static Drawable loadDrawable(Context context, int resId, int alpha) {
        Drawable drawable = ContextCompat.getDrawable(context, resId).mutate();
        drawable.setAlpha(alpha);
        return drawable;
    }
}
