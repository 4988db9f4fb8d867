/*
 * Handles one Android KeyEvent and returns a boolean result to its caller.
 */
package input.keys;

import android.view.KeyEvent;

public interface KeyEventHandler {
    boolean onKeyEvent(KeyEvent keyEvent);
}
