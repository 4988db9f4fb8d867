// Stand-in for the mediation SDK's test suite (com.mitavio.testsuite, its helpers under the package names its screens import):
// what the app's manifest declares, read once per process.
package widget;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ProviderInfo;
import android.os.Bundle;

import java.util.List;

public final class AppInfoHolder {
    public static boolean loaded;
    public static List<String> permissions;
    public static List<ActivityInfo> activities;
    public static List<ActivityInfo> receivers;
    public static List<ProviderInfo> providers;
    public static Bundle metaData;

    private AppInfoHolder() {
    }

    public static void init(Context context) {
    }
}
