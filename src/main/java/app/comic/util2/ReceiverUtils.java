/*
 * Registers a BroadcastReceiver for a list of actions, and unregisters it without failing when it
 * was never registered.
 */
package app.comic.util2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;

public abstract class ReceiverUtils {
    public static void registerReceiver(final Context context, final BroadcastReceiver broadcastReceiver, final String... actions) {
        final IntentFilter intentFilter = new IntentFilter();
        // With null actions nothing is registered at all. An empty array still registers the
        // receiver, with an empty filter.
        if (actions != null) {
            for (final String action : actions) {
                intentFilter.addAction(action);
            }
            // API 33 and above use the overload that takes flags; RECEIVER_EXPORTED lets
            // broadcasts from other apps reach the receiver.
            if (Build.VERSION.SDK_INT >= 33) {
                context.registerReceiver(broadcastReceiver, intentFilter, Context.RECEIVER_EXPORTED);
            }
            else {
                context.registerReceiver(broadcastReceiver, intentFilter);
            }
        }
    }

    public static void unregisterReceiver(final Context context, final BroadcastReceiver broadcastReceiver) {
        // Android throws IllegalArgumentException for a receiver that is not registered. Catching
        // it makes a repeated or unmatched unregister do nothing.
        try {
            context.unregisterReceiver(broadcastReceiver);
        }
        catch (IllegalArgumentException ex) {}
    }
}
