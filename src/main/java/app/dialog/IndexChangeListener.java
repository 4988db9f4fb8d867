/*
 * Callback contract reporting a changed integer index to a listener.
 */
package app.dialog;

public interface IndexChangeListener {
    void onIndexChanged(int index);
}
