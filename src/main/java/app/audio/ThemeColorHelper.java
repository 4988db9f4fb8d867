/*
 * Reads one color attribute from the app's manifest-level theme rather than from the caller's
 * current theme. It builds a package context for the app itself, applies the theme id from its
 * ApplicationInfo, resolves the attribute and then recycles the TypedArray.
 */
package app.audio;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.TypedArray;

/**
 * 主题色读取工具：按应用 package 的 theme 读取属性颜色。
 */
public abstract class ThemeColorHelper {
    public static int getThemeColor(Context context, int themeId, int def) {
        int color = 0;
        String packageName = context.getPackageName();
        try {
            Context themeContext = context.createPackageContext(packageName, 0);
            int theme = context.getPackageManager().getApplicationInfo(packageName, 0).theme;
            themeContext.setTheme(theme);
            Resources.Theme theme2 = themeContext.getTheme();
            TypedArray obtainStyledAttributes = theme2.obtainStyledAttributes(new int[]{themeId});
            // def is used when the theme lacks the attribute; if the package lookup throws, the
            // method returns 0 instead.
            color = obtainStyledAttributes.getColor(0, def);
            obtainStyledAttributes.recycle();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return color;
    }
}
