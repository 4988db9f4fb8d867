/*
 * Callback contract receiving the string item that was clicked.
 */
package app.dialog;

public interface ItemClickListener {
    void onClick(String item);
}
