// Stand-in for the hot-patch SDK the app installs at start; no patches can be had here, so none is loaded.
package patch;

import android.content.Context;

public final class PatchLoader {
    private PatchLoader() {
    }

    public static void install(Context context) {
    }
}
