/*
 * Callback contract notified with the integer index that was selected.
 */
package app.dialog;

public interface IndexSelectListener {
    void onIndexSelected(int index);
}
