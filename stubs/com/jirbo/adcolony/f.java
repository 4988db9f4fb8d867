// Stand-in for the AdColony SDK's entry point, under the short name its callers use (com.jirbo.adcolony.f):
// a(activity, options, appId, zones...) configures the zones, which become "active" (ready) on the main
// looper; a zone turning active is reported to the availability listeners; nothing is fetched.
package com.jirbo.adcolony;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class f {
    static Activity activity;
    private static final Set<String> activeZones = new HashSet<>();
    private static final List<h> listeners = new ArrayList<>();

    private f() {
    }

    /** Configures the app's zones; each one turns active, and the listeners hear it. */
    public static void a(Activity activity, String options, String appId, String... zoneIds) {
        f.activity = activity;
        new Handler(Looper.getMainLooper()).post(() -> {
            for (String zone : zoneIds) {
                if (!activeZones.add(zone)) continue;
                for (h listener : new ArrayList<>(listeners)) {
                    listener.a(true, zone);
                }
            }
        });
    }

    /** Adds an availability listener. */
    public static void a(h listener) {
        listeners.add(listener);
    }

    /** Removes an availability listener. */
    public static void b(h listener) {
        listeners.remove(listener);
    }

    /** A zone's status: "active" once configured, else "loading". */
    public static String c(String zoneId) {
        return activeZones.contains(zoneId) ? "active" : "loading";
    }

    /** The activity comes back: ads show over it. */
    public static void a(Activity activity) {
        f.activity = activity;
    }

    /** The activity pauses. */
    public static void c() {
    }

    /** Ends the SDK's work for the activity. */
    public static void f() {
    }
}
