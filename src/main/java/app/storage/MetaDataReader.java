/*
 * Reads a string from the app's own manifest meta-data. It returns "" when the package lookup
 * fails or no meta-data bundle exists. It returns null when the bundle lacks the key or holds a
 * non-string value there.
 */
package app.storage;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public abstract class MetaDataReader {

    public static String getMetaData(Context context, String key) {
        String metaData = "";
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (appInfo.metaData != null) {
                // Bundle.getString returns null for a missing key or a value of another type.
                metaData = appInfo.metaData.getString(key);
            }
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return metaData;
    }

}
