/*
 * Describes a page by an id string; enable and getExtras fall back to static helpers in Defaults,
 * which return true and a new empty Bundle on each call.
 */
package extras;

import android.os.Bundle;

public interface PageSource {
    default boolean enable() {
        return Defaults.enableByDefault(this);
    }

    String getSpmId();

    default Bundle getExtras() {
        return Defaults.defaultExtras(this);
    }

    abstract class Defaults {
        public static boolean enableByDefault(PageSource $this) {
            return true;
        }

        public static Bundle defaultExtras(PageSource $this) {
            return new Bundle();
        }
    }
}
