/*
 * Lets a component accept the ViewClickListener it reports clicks to.
 */
package app.comic.util2;

public interface ViewListenerHolder {
    void setViewListener(ViewClickListener listener);
}
