/*
 * Reads values from the app's manifest meta-data through PackageManager. A failed package lookup
 * is swallowed and a fallback is returned instead.
 */
package ui.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

public abstract class MetaDataUtils {
    public static int getMetaDataInt(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            Bundle bundle = info.metaData;
            if (bundle != null) {
                // A missing key or a non-int value yields 0, the same result as having no
                // meta-data at all.
                return bundle.getInt(key, 0);
            }
        } catch (PackageManager.NameNotFoundException ignore) {
        }
        return 0;
    }

    public static String getMetaDataString(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            Bundle bundle = info.metaData;
            if (bundle != null) {
                // Bundle.getString returns null for a missing key, whereas a missing bundle or a
                // failed lookup gives the empty string below.
                return bundle.getString(key);
            }
        } catch (PackageManager.NameNotFoundException ignore) {
        }
        return "";
    }
}
