package app.dialog3;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

/**
 * The background of the app's compound dialog views: a white panel with rounded corners.
 */
public final class BackgroundDrawables {
    private BackgroundDrawables() {
    }

    public static Drawable create(Context context) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(Color.WHITE);
        drawable.setCornerRadius(8 * context.getResources().getDisplayMetrics().density);
        return drawable;
    }
}
