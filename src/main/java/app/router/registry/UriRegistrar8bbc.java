/*
 * Binds one generated UriAnnotationInit class to UriInitializer through a single static register
 * call, passing false as the last bind argument.
 */
package app.router.registry;

import routerinit.UriInitializer;
import routing.ServiceLoader;
import com.bravovio.router.generated.UriAnnotationInit_8bbc492ef27a8d2d7d10bebb21cff935;

public final class UriRegistrar8bbc {
    public static final UriRegistrar8bbc INSTANCE = new UriRegistrar8bbc();
    private UriRegistrar8bbc() {}

    public static final void register() {
        String key;
        // The key repeats the bound class's fully qualified name, so edit both together.
        key = "com.bravovio.router.generated.UriAnnotationInit_8bbc492ef27a8d2d7d10bebb21cff935";
        ServiceLoader.bind(UriInitializer.class, key, UriAnnotationInit_8bbc492ef27a8d2d7d10bebb21cff935.class, false);
    }
}
