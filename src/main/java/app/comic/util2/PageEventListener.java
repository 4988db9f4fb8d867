/*
 * Callbacks for page scroll progress and for a page change identified by name and position.
 */
package app.comic.util2;

public interface PageEventListener {
    void onPageScroll(int positionOffset, int position, int startPosition, int positionOffsetPixels);

    void onPageChanged(String name, int position);
}
