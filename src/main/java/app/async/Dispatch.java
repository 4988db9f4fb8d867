/*
 * Wraps the given time in a Delay and submits its payload, with the callback, to the given Sender.
 */
package app.async;

import kotlin.jvm.functions.Function1;

public abstract class Dispatch {

    public static final void sendAfterDelay(Sender sender, long time, Function1 callback) {
        sender.submit(new Delay(time).getPayload(), callback);
    }
}
