package global;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The app-wide settings the configuration file hands out at start ("global_settings").
 */
public final class GlobalSettings {
    private static Map<String, String> settings = Collections.emptyMap();

    private GlobalSettings() {
    }

    /** A null map leaves the settings empty. */
    public static synchronized void init(Map<String, String> globalSettings) {
        settings = globalSettings == null ? Collections.<String, String>emptyMap() : new HashMap<>(globalSettings);
    }
}
