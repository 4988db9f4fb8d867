/*
 * Contract for something that can be shown or hidden and reports whether it is active and visible.
 */
package visibility;

public interface Visibility {
    void show();
    void hide();
    boolean isActive();
    boolean isVisible();
}
