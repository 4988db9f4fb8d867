/*
 * Tracks the device battery level by registering a broadcast receiver for battery-change intents
 * as soon as it is constructed. Each broadcast overwrites level. The receiver stays registered
 * until unregister is called on the same context.
 */
package app.player2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

public class BatteryMonitor {
    private Context context;

    private BroadcastReceiver receiver;
    /**
     * Stays 0 until the first broadcast arrives, and falls back to 0 when an intent lacks the
     * level extra.
     */
    private int level = 0;

    public BatteryMonitor(Context context) {
        this.receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                level = intent.getIntExtra("level", 0);
            }
        };
        // Both receiver and context must be set before register runs, because register uses them.
        this.context = context;
        register();
    }

    private void register() {
        IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // Android 13+ requires an explicit export flag for runtime receivers
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    public void unregister() {
        context.unregisterReceiver(receiver);
    }
}
