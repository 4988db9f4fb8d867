/*
 * Tracks the device battery level in a static field, fed by one shared receiver for the
 * battery-changed broadcast that callers register and unregister on a Context, and maps numeric
 * content type codes to name strings.
 */
package app.comic.util2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

public abstract class BatteryMonitor {
    private static int batteryLevel;
    private static BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without the level extra stores 0.
            setBatteryLevel(intent.getIntExtra("level", 0));
        }
    };

    static void setBatteryLevel(int level) {
        batteryLevel = level;
    }

    /**
     * Codes other than 1 to 4 and -1 fall through to "unknown".
     */
    public static String getTypeName(int type) {
        switch (type) {
            case 1:
                return "comic";

            case 2:
                return "video";

            case 3:
                return "fiction";

            case 4:
                return "sound_fiction";

            case -1:
                return "url_action";
        }

        return "unknown";
    }

    public static void register(Context context) {
        IntentFilter filter = new IntentFilter("android.intent.action.BATTERY_CHANGED");

        // API 33 and later take the flags overload of registerReceiver.
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(receiver, filter, 2);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    public static void unregister(Context context) {
        try {
            // Android throws IllegalArgumentException for a receiver that is not registered, so
            // calling this before register or twice is harmless.
            context.unregisterReceiver(receiver);
        } catch (IllegalArgumentException ignored) {
        }
    }
}
