/*
 * Callback that receives an enabled flag from a toggle.
 */
package app.comic.util2;

public interface ToggleListener {
    void onToggle(boolean enabled);
}
