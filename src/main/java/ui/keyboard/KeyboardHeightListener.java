/*
 * Receives each soft-keyboard height measurement along with the current orientation.
 */
package ui.keyboard;

public interface KeyboardHeightListener {
    public void onHeightChanged(int height, int orientation);
}
