/*
 * Single callback asking an implementer to reload its content.
 */
package app.comic.util2;

public interface Refreshable {
    void refresh();
}
