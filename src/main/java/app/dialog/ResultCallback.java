/*
 * Callback contract delivering a single string result to its caller.
 */
package app.dialog;

public interface ResultCallback {
    void onResult(String item);
}
