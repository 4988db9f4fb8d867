package extras;

import android.os.Bundle;

public interface PageSource {
    boolean enable();

    String getTitle2();

    Bundle getExtras();

    /**
     * Fallbacks for implementers: enabled by default, and a new empty Bundle on every call.
     */
    abstract class Defaults {
        public static boolean enableByDefault(PageSource $this) {
            return true;
        }

        public static Bundle defaultExtras(PageSource $this) {
            return new Bundle();
        }
    }
}
