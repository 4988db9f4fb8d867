/*
 * Registers a receiver for a list of actions and unregisters it without failing if it was never
 * registered.
 */
package com.sysato.comic.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

public class ReceiverUtils {

    public static void registerReceiver(Context context, BroadcastReceiver receiver,String... actions) {
        IntentFilter intentFilter = new IntentFilter();
        // A null actions array returns before registering anything.
        if (actions==null) {
            return;
        }
        for (String tmp: actions){
            intentFilter.addAction(tmp);
        }
        context.registerReceiver(receiver, intentFilter);
    }

    public static void unregisterReceiver(Context context, BroadcastReceiver receiver) {
        // unregisterReceiver throws IllegalArgumentException for a receiver not currently
        // registered; it is swallowed, so repeated calls do no harm.
        try{
            context.unregisterReceiver(receiver);
        }catch (IllegalArgumentException e){
        }
    }

}
