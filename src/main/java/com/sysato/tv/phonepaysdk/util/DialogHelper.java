package com.sysato.tv.phonepaysdk.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

/** The SDK's resources looked up by name in the host app. */
public class DialogHelper {

    public static String getString(Context context, String name) {
        return context.getString(context.getResources().getIdentifier(name, "string", context.getPackageName()));
    }

    /** The drawable named normal, and the one named pressed while pressed. */
    public static Drawable getStateDrawable(Context context, String normal, String pressed) {
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_pressed}, getDrawable(context, pressed));
        drawable.addState(new int[0], getDrawable(context, normal));
        return drawable;
    }

    private static Drawable getDrawable(Context context, String name) {
        return context.getResources().getDrawable(context.getResources().getIdentifier(name, "drawable", context.getPackageName()));
    }
}
