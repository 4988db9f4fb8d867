/*
 * Factory that creates a new RealRouter for each request, because each router runs once.
 */
package app.nav;

public class RouterFactoryImpl implements Router.RouterFactory {
    @Override
    public Router create(UriRequest request) {
        return new RealRouter(request);
    }
}
