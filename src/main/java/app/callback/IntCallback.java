/*
 * Callback that receives a single int value when an event fires.
 */
package app.callback;

public interface IntCallback {
    void onEvent(int value);
}
