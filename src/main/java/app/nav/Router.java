/*
 * Router contract offering enqueue and execute, plus a per-request factory.
 */
package app.nav;

public interface Router extends Cloneable {

    void enqueue();

    RouteResult execute();

    public static interface RouterFactory {
        Router create(UriRequest request);
    }
}
