/*
 * Exchanger that never blocks: both exchange forms ignore their argument, return the held value
 * and clear it.
 */
package app.threads;

import java.util.concurrent.Exchanger;
import java.util.concurrent.TimeUnit;

public class ValueExchanger extends Exchanger {

    private Object value;

    @Override
    public Object exchange(Object x, long timeout, TimeUnit unit) {
        return exchange(value);
    }

    @Override
    public Object exchange(Object x) {
        // The finally block clears the value after it is read, so a second call returns null.
        try {
            return value;
        } finally {
            value = null;
        }
    }
}
